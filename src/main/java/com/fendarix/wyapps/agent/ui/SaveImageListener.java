package com.fendarix.wyapps.agent.ui;

import android.view.View;
import android.widget.PopupWindow;

public class SaveImageListener implements View.OnClickListener {

    public final HeadlineNewsActivity activity;
    public final String imageUrl;
    public final PopupWindow popup;

    public SaveImageListener(HeadlineNewsActivity activity, String imageUrl, PopupWindow popup) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        activity.baseThread.getExecutor().execute(new SaveImageTask(this));
        popup.dismiss();
    }
}
