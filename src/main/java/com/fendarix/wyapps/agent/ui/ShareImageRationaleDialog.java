/*
 * Shows the explanation dialog AndPermission asks for before it requests storage access for
 * sharing, since sharing first saves the image locally. Its confirm and cancel buttons resume or
 * cancel the request through the given executor. The dialog uses a custom layout set to 85% of the
 * screen width, and its height wraps its content.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendarix.wyapps.agent.R;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class ShareImageRationaleDialog implements Rationale<List<String>> {

    public final ShareImageTask task;

    public ShareImageRationaleDialog(ShareImageTask task) {
        this.task = task;
    }

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // create() returns an AlertDialog with no content yet; the custom view is put into its
        // window after show.
        final Dialog dialog =  new AlertDialog.Builder(context).create();
        View rootView = LayoutInflater.from(context).inflate(R.layout.float_window_apply, null);
        TextView sure = (TextView) rootView.findViewById(R.id.float_window_sure);
        TextView cancel = (TextView) rootView.findViewById(R.id.float_window_cancel);
        TextView mText = (TextView) rootView.findViewById(R.id.float_window_text);
        mText.setText("应用将申请以下权限用于分享图片之前的保存\n[存储空间的访问权限]");

        sure.setOnClickListener(new ShareImageConfirmClick(this, executor, dialog));
        cancel.setOnClickListener(new ShareImageCancelClick(this, executor, dialog));


        WindowManager wm = task.listener.activity.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // show() comes first because an AlertDialog installs its own content the first time it is
        // shown, which would replace a view set earlier; touches outside the dialog do not close
        // it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // On a 1080-pixel-wide screen this gives 1080 × 0.85 = 918 pixels, truncated by the int
        // cast.
        lp.width = (int) (width*0.85);
        window.setAttributes(lp);
        window.setContentView(rootView);
    }

}
