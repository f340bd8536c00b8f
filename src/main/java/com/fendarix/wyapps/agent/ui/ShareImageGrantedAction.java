package com.fendarix.wyapps.agent.ui;

import android.os.Looper;

import com.yanzhenjie.permission.Action;

import java.util.List;

public class ShareImageGrantedAction implements Action<List<String>> {


    public final ShareImageTask task;

    public ShareImageGrantedAction(ShareImageTask task) {
        this.task = task;
    }

    @Override
    public void onAction(List<String> permissions) {
        Looper.prepare();
        task.listener.activity.url2bitmap(task.listener.imageUrl, 1);
        Looper.loop();
    }

}
