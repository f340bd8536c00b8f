package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打电话等手机动作。
 */
public class PhoneActions {

	/** 打开拨号盘拨打 number */
	public static void call(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
