/*
 * Starts phone-related actions. The dial and compose-SMS intents hand control to system apps,
 * while sendSmsDirectly sends text through SmsManager with no user step. The direct path splits
 * the text into parts once and sends every part to every number. Any exception thrown there is
 * reported to the caller's handler instead of being passed up.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * 打电话等手机动作。
 */
public class PhoneActions {

	/** 打开拨号盘拨打 number */
	public static void call(Context context, String number) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 打开短信界面，收信人 number（多个以逗号分隔） */
	public static void sendSms(Context context, String number) {
		// An empty body opens the compose screen with no text.
		sendSms(context, number, "");
	}

	/** 打开短信界面，收信人 numbers（多个以逗号分隔），正文 content */
	public static void sendSms(Context context, String numbers, String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + numbers));
		// sms_body is the extra key that messaging apps read for prefilled text.
		intent.putExtra("sms_body", content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 直接经 SmsManager 发送给 address（逗号分隔）的每个号码；结果以 "SMS_SENT"/"SMS_DELIVERED"
	 * 广播返回，出错时向 handler 发一条 what=0、"msg" 为说明的消息。
	 */
	public static void sendSmsDirectly(Context context, Handler handler, String address, String content) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// Both pending intents use request code 0 and fixed actions, so every call shares the
			// same two broadcasts.
			PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE);
			PendingIntent delivered = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE);
			ArrayList<String> parts = smsManager.divideMessage(content);
			// Splits on both the ASCII and the full-width comma, so "123, 456，789" yields three
			// numbers after trimming; empty pieces from doubled commas are skipped.
			for (String number : address.split("[,，]")) {
				number = number.trim();
				if (number.length() == 0) {
					continue;
				}
				for (String part : parts) {
					smsManager.sendTextMessage(number, null, part, sent, delivered);
				}
			}
		} catch (Exception e) {
			// what=0 marks the failure, and the text under key msg carries the exception message
			// after a fixed prefix.
			Message msg = handler.obtainMessage(0);
			Bundle data = new Bundle();
			data.putString("msg", "短信发送失败：" + e.getMessage());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
