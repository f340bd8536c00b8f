package com.fendarix.wyapps.agent.ui;

import android.view.View;
import android.widget.PopupWindow;

public class ShareImageListener implements View.OnClickListener {

    public final HeadlineNewsActivity activity;
    public final String imageUrl;
    public final PopupWindow popup;

    public ShareImageListener(HeadlineNewsActivity activity, String imageUrl, PopupWindow popup) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        activity.baseThread.getExecutor().execute(new ShareImageTask(this));
        popup.dismiss();
    }
}
