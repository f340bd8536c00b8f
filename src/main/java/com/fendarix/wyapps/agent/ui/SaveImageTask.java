/*
 * Starts saving a long-pressed image. From API 23 it starts a runtime storage permission request
 * on the main thread, and the granted action then downloads on the worker pool. Below API 23 it
 * runs on a pool thread and downloads directly with type 0.
 */
package com.fendarix.wyapps.agent.ui;

import android.os.Build;
import android.os.Looper;

import com.yanzhenjie.permission.AndPermission;

public class SaveImageTask implements Runnable {

    public SaveImageTask(final SaveImageListener listener) {
        this.listener = listener;
    }

    public final SaveImageListener listener;

    @Override
    public void run() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // 下面开始真正申请动态权限
            AndPermission.with(listener.activity)
                    .runtime()
                    .permission(listener.activity.permissionArray)
                    .rationale(new SaveImageRationaleDialog(this))
                    .onGranted(new SaveImageGrantedAction(this))
                    .onDenied(new SaveImageDeniedAction(this))
                    .start();
        }else{
            // Pool threads start without a Looper; the check skips prepare when the thread already
            // has one, since a second prepare throws.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            listener.activity.url2bitmap(listener.imageUrl, 0);
            // The loop ends once the messages already queued are handled, freeing the pool thread
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

}
