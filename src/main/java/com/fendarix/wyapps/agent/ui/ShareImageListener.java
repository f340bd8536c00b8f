/*
 * Click handler for the share button of the image popup: it starts a ShareImageTask for its image
 * address and then dismisses the popup.
 */
package com.fendarix.wyapps.agent.ui;

import android.os.Build;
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
        // The permission request starts on the main thread, where its rationale dialog is built
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            new ShareImageTask(this).run();
        } else {
            // Below API 23 the task downloads the image itself, so it goes to the worker pool
            // instead of running on the main thread.
            activity.baseThread.getExecutor().execute(new ShareImageTask(this));
        }
        // Dismissed right away in both branches; the task keeps its own reference to this listener
        // and its address.
        popup.dismiss();
    }
}
