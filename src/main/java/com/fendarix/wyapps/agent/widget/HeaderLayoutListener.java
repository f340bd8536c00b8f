package com.fendarix.wyapps.agent.widget;

import android.view.ViewTreeObserver;

/** Reads the header content's height once it is laid out: the pull distance that triggers a refresh. */
class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private final XListView listView;

  HeaderLayoutListener(XListView listView) {
    this.listView = listView;
  }

  @Override
  public void onGlobalLayout() {
    listView.headerHeight = listView.headerContent.getHeight();
    listView.headerContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
