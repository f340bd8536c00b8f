package com.fendarix.wyapps.agent.ui;

import android.os.Looper;

import com.yanzhenjie.permission.Action;

import java.util.List;

public class SaveImageGrantedAction implements Action<List<String>> {


    public final SaveImageTask task;

    public SaveImageGrantedAction(SaveImageTask task) {
        this.task = task;
    }

    @Override
    public void onAction(List<String> permissions) {
        Looper.prepare();
        task.listener.activity.url2bitmap(task.listener.imageUrl, 0);
        Looper.loop();
    }

}
