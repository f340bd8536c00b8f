/*
 * Confirm button of the share-image permission dialog: execute resumes the pending request, which
 * goes on to the system prompt and then to ShareImageGrantedAction or ShareImageDeniedAction; the
 * dialog closes at once.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.Dialog;
import android.view.View;

import com.yanzhenjie.permission.RequestExecutor;

public class ShareImageConfirmClick implements View.OnClickListener {

    public final ShareImageRationaleDialog rationale;
    public final RequestExecutor executor;
    public final Dialog dialog;

    public ShareImageConfirmClick(ShareImageRationaleDialog rationale, RequestExecutor executor, Dialog dialog) {
        this.rationale = rationale;
        this.executor = executor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        //同意执行申请权限,继续走执行申请权限回调
        executor.execute();
        dialog.dismiss();
    }
}
