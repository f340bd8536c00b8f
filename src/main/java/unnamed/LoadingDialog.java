/*
 * Wraps a ProgressDialog that shows a fixed message and cannot be cancelled by the user. show
 * skips display while the given activity is finishing, and dismiss acts only while the dialog is
 * showing.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的提示框。
 */
public class LoadingDialog {

	private final ProgressDialog dialog;
	private final Activity activity;

	public LoadingDialog(Context context, String message, Activity activity) {
		this.activity = activity;
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
	}

	public void show() {
		// With a null activity there is nothing to check, so the dialog always shows.
		if (activity == null || !activity.isFinishing()) {
			dialog.show();
		}
	}

	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
