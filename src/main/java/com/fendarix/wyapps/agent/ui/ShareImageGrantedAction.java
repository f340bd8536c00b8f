package com.fendarix.wyapps.agent.ui;

import com.yanzhenjie.permission.Action;

import java.util.List;

public class ShareImageGrantedAction implements Action<List<String>> {


    public final ShareImageTask task;

    public ShareImageGrantedAction(ShareImageTask task) {
        this.task = task;
    }

    @Override
    public void onAction(List<String> permissions) {
        // AndPermission answers on the main thread: fetch the image on the worker thread
        task.listener.activity.baseThread.getExecutor().execute(() -> task.listener.activity.url2bitmap(task.listener.imageUrl, 1));
    }

}
