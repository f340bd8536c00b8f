/*
 * Runs when storage permission is refused for saving and tells the user by toast to turn it on in
 * the app's permission settings. It reaches the activity through task.listener, and a failure to
 * show the toast is logged under the activity's tag.
 */
package com.fendarix.wyapps.agent.ui;

import android.widget.Toast;

import com.yanzhenjie.permission.Action;

import java.util.List;

import unnamed.LogUtil;

public class SaveImageDeniedAction implements Action<List<String>> {

    public final SaveImageTask task;

    public SaveImageDeniedAction(SaveImageTask task) {
        this.task = task;
    }

    @Override
    public void onAction(List<String> permissions) {
        try {
            //如果权限被拒绝，直接给提示
            Toast.makeText(task.listener.activity, "设置-权限管理中打开存储权限才能使用这个功能!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtil.error(task.listener.activity.TAG, e);
        }
    }
}
