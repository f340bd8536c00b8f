/*
 * Footer for a pull-to-load list that inflates a footer layout and keeps its content view and
 * progress bar. XListView reads and writes the content view's bottom margin as the pull distance
 * while dragging. hide and show collapse and restore the content's height.
 */
package com.fendarix.wyapps.agent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * footer view of XListView for loading more
 *
 */
import com.fendarix.wyapps.agent.R;

public class XListViewFooter extends LinearLayout {
  private Context context;

  private View contentView;
  private View progressBar;

  public XListViewFooter(Context context) {
    super(context);
    initView(context);
  }

  /**
   * @param context
   * @param attrs
   */
  public XListViewFooter(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  /**
   * set footer view state
   * @param state
   */
  public void setState(int state) {
    // Every state, whether 0, 1, 2 or any other value, leaves the progress bar visible.
    progressBar.setVisibility(View.VISIBLE);
    if (state != 1 && state != 2) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  public void setBottomMargin(int height) {
    // Negative values are ignored, so a drag that would push the margin below 0 keeps the last
    // value.
    if (height >= 0) {
      // The cast requires the content view's parent in the footer layout to be a LinearLayout.
      LayoutParams lp = (LayoutParams)contentView
        .getLayoutParams();
      lp.bottomMargin = height;
      contentView.setLayoutParams(lp);
    }
  }

  public int getBottomMargin() {
    LayoutParams lp = (LayoutParams)contentView
      .getLayoutParams();
    return lp.bottomMargin;
  }

  public void hide() {
    LayoutParams lp = (LayoutParams) contentView
      .getLayoutParams();
    // Height 0 collapses the content, but its bottom margin still applies.
    lp.height = 0;
    contentView.setLayoutParams(lp);
  }

  public void show() {
    LayoutParams lp = (LayoutParams) contentView
      .getLayoutParams();
    lp.height = LayoutParams.WRAP_CONTENT;
    contentView.setLayoutParams(lp);
  }

  private void initView(Context context) {
    this.context = context;
    // Inflated with no parent, so the layout parameters are set explicitly after addView.
    LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context)
      .inflate(R.layout.xlistview_footer, null);
    addView(moreView);
    moreView.setLayoutParams(new LayoutParams(
      LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    contentView = moreView
      .findViewById(R.id.xlistview_footer_content);
    progressBar = moreView
      .findViewById(R.id.xlistview_footer_progressbar);
  }

}
