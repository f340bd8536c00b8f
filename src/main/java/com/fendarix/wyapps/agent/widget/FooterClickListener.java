package com.fendarix.wyapps.agent.widget;

import android.view.View;

/** A tap on the footer loads the next page. */
class FooterClickListener implements View.OnClickListener {
  private final XListView listView;

  FooterClickListener(XListView listView) {
    this.listView = listView;
  }

  @Override
  public void onClick(View v) {
    listView.startLoadMore();
  }
}
