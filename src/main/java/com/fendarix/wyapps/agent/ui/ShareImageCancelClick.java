/*
 * Cancel button of the share-image permission dialog: it cancels the pending permission request,
 * so no system prompt follows, and then closes the dialog.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.Dialog;
import android.view.View;

import com.yanzhenjie.permission.RequestExecutor;

public class ShareImageCancelClick implements View.OnClickListener {

    public final ShareImageRationaleDialog rationale;
    public final RequestExecutor executor;
    public final Dialog dialog;

    public ShareImageCancelClick(ShareImageRationaleDialog rationale, RequestExecutor executor, Dialog dialog) {
        this.rationale = rationale;
        this.executor = executor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        //取消申请权限
        executor.cancel();
        dialog.dismiss();
    }

}
