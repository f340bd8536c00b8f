package com.fendarix.wyapps.agent.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView under the name its list screens use, with their listener names and the
 * load-more switches they call.
 */
public class XaListView extends XListView {

  public XaListView(Context context) {
    super(context);
  }

  public XaListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public XaListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /** Pull up / tap the footer loads the next page. */
  public void enableLoadMore() {
    setPullLoadEnable(true);
  }

  /** No more pages: the footer is collapsed. */
  public void disableLoadMore() {
    setPullLoadEnable(false);
  }

  /** Back to the start state: nothing refreshing or loading. */
  public void setupView() {
    stopRefresh();
    stopLoadMore();
  }

  public void initFooter() {
    setupView();
  }

  public void initList() {
    setupView();
  }

  public interface XListViewListener extends OnXListViewListener {
  }

  public interface XaListViewListener extends OnXListViewListener {
  }

  public interface IXListViewListener extends OnXListViewListener {
  }
}
