/*
 * Pull-to-refresh header whose visible height is set by the owning list as the user drags. The
 * inflated content sits in a container, and that container's layout height is the visible height.
 * setState swaps the hint text and the progress spinner for the pull, release and refreshing
 * states.
 */
package com.fendarix.wyapps.agent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendarix.wyapps.agent.R;

/**
 * Header of XListView. Its visible height grows while pulling down; state 0 = pull, 1 = release,
 * 2 = refreshing.
 */
public class XListViewHeader extends LinearLayout {
  private LinearLayout container;
  private TextView hintView;
  private ProgressBar progressBar;
  private int state = 0;

  public XListViewHeader(Context context) {
    super(context);
    initView(context);
  }

  public XListViewHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    // The header starts with height 0.
    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
    container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
    addView(container, lp);
    // These lookups work on this view because the inflated container has just been added as its
    // child.
    hintView = findViewById(R.id.xlistview_header_hint_textview);
    progressBar = findViewById(R.id.xlistview_header_progressbar);
  }

  public void setState(int state) {
    // A repeated call with the same state changes nothing, so callers can call this on every drag
    // step.
    if (state == this.state) {
      return;
    }
    // The spinner shows only while refreshing (2); INVISIBLE still keeps its layout space.
    progressBar.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
    if (state == 1) {
      hintView.setText("松开刷新数据");
    } else if (state == 2) {
      hintView.setText("正在加载...");
    } else {
      hintView.setText("下拉刷新");
    }
    this.state = state;
  }

  public void setVisiableHeight(int height) {
    // Negative heights clamp to 0, so the header collapses fully instead of failing on a negative
    // layout height.
    if (height < 0) {
      height = 0;
    }
    LayoutParams lp = (LayoutParams) container.getLayoutParams();
    lp.height = height;
    container.setLayoutParams(lp);
  }

  public int getVisiableHeight() {
    return container.getLayoutParams().height;
  }
}
