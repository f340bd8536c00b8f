/*
 * Handles one incoming message in a fixed order. First it stores the message and a sender summary
 * through ContactsManager. Then it appends the message to the static list held by
 * ShowMessageActivity, doing the add while holding the list's own lock. Finally it either opens
 * that activity at once or posts a notification that opens it on tap. A single fixed notification
 * id means a new message replaces the previous notification rather than adding another.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dravofen.message.domain.Message;
import com.fendarix.wyapps.agent.domain.MessageSender;
import com.fendarix.wyapps.agent.push.ShowMessageActivity;

/**
 * 推送来的新消息：存入本地会话（未读数加一），排进 ShowMessageActivity 的队列，并发一条通知，点开即看。
 */
public class MessageNotifier {

	public static final String CHANNEL_ID = "messages";
	public static final int NOTIFICATION_ID = 4130;

	/**
	 * @param showNow true 时不等点通知，直接打开消息界面
	 */
	public static void show(Context context, Message message, boolean showNow) {
		ContactsManager manager = ContactsManager.getInstance(context);
		manager.saveMessage(message, message.getSenderId());
		// The sender record copies the message's sender, time, target, company and content, so the
		// stored sender carries the newest content and time.
		MessageSender sender = new MessageSender();
		sender.setSenderId(message.getSenderId());
		sender.setSenderName(message.getSenderName());
		sender.setSenderTime(message.getSendTime());
		sender.setUserId(message.getTarget());
		sender.setCompanyId(message.getCompanyId());
		sender.setLastContent(message.getContent());
		manager.saveSender(sender, false);

		synchronized (ShowMessageActivity.messageList) {
			ShowMessageActivity.messageList.add(message);
		}

		Intent intent = new Intent(context, ShowMessageActivity.class);
		// NEW_TASK is needed because the context may be a service or another non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// When showing at once, the message is still stored and queued, but no notification is
		// posted.
		if (showNow) {
			context.startActivity(intent);
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8.0 and later require a channel; creating one that already exists again is
		// harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent and refreshes it;
		// newer Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The badge number is the queue size, for example 3 when three messages are queued; a
		// blank sender name falls back to a generic title.
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(StringUtil.isNotBlank(message.getSenderName()) ? message.getSenderName() : "新消息")
				.setContentText(message.getContent())
				.setNumber(ShowMessageActivity.messageList.size())
				.setContentIntent(pending)
				.setAutoCancel(true);
		nm.notify(NOTIFICATION_ID, builder.build());
	}
}
