/*
 * Polls for messages about once an hour and shows each one as a notification. startService
 * launches the service if the given action is not already running. onStartCommand then starts a
 * loop on the TaskExecutor thread; the loop sleeps an hour and sends request 4130 with this
 * service as the callback. A successful reply reaches onCallbackFromThread, which passes the
 * messages to myHandler one per second. myHandler shows them through MessageNotifier, and the
 * volatile polling flag is shared between the loop and onDestroy.
 */
package com.fendarix.wyapps.agent.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dravofen.android.base.AppContext;

import java.util.List;
import java.util.Map;

import unnamed.LogUtil;
import unnamed.MessageNotifier;
import unnamed.ListResult;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.TaskExecutor;

public class GetMessageService extends Service implements ResponseCallback {

	public static final String TAG = GetMessageService.class.getSimpleName();
	public static final String ACTION = "com.fendarix.wyapps.agent.service.GetMessageService";
	private TaskExecutor baseThread = new TaskExecutor();
	/** Whether this service's polling loop runs; cleared when the service is destroyed. */
	private volatile boolean polling;

	private static Intent mIntent;
	private static Context mContext;

	/**
	 * Checks whether the service is running by the action argument, not by ACTION. It starts the
	 * service with an intent carrying both ACTION and this app's package, so only this app's
	 * service matches. The context and intent are kept in static fields, and any exception is
	 * logged and swallowed.
	 */
	public static void startService(Context context, String action) {
		try {
			if (!AppContext.isServiceRunning(context, action)) {
				mContext = context;
				mIntent = new Intent();
				mIntent.setAction(ACTION);
				mIntent.setPackage(context.getPackageName());
				context.startService(mIntent);
			}
		} catch (Exception e) {
			LogUtil.error(TAG, e);
		}
	}

	/**
	 * Failures are ignored, so a failed poll just waits for the next hour.
	 */
	@Override
	public void onCallbackFromThreadWithFail(int requestType, Map<String, String> param, ResponseError error) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCallbackFromThread(int requestType, Map<String, String> param, ListResult result) {
		if (requestType == 4130) {
			final List<com.dravofen.message.domain.Message> list = (List<com.dravofen.message.domain.Message>) result.getItems();
			// Delivery runs on the executor so that the one-second pauses do not block the thread
			// that delivered the callback.
			baseThread.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					try {
						for (com.dravofen.message.domain.Message message : list) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							// The value 4 selects the case in myHandler that shows the message.
							bundle.putInt("msg", 4);
							msg.obj = message;
							msg.setData(bundle);
							myHandler.sendMessage(msg);
							// Spaces notifications one second apart; an interrupt or any other
							// exception drops the rest of the list.
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						LogUtil.error(TAG, e);
					}
				}
			});
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start command starts the loop, which runs until the service is destroyed.
		// The first request goes out only after the first hour's sleep, and an interrupt ends the
		// loop through the catch.
		if (polling) {
			return super.onStartCommand(intent, flags, startId);
		}
		polling = true;
		baseThread.getExecutor().execute(new Runnable() {
			public void run() {
				try {
					// 每小时检查一次提醒事件
					while (polling) {
						Thread.sleep(1 * 60 * 60 * 1000);
						if (polling) {
							RequestSender.send(null, GetMessageService.this, 4130);
						}
					}
				} catch (Exception e) {
					LogUtil.error(TAG, e);
				}
			}
		});
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		polling = false;
		super.onDestroy();
	}

	/**
	 * Created without a looper argument, so it handles messages on the thread that constructed the
	 * service; a bundle without the key "msg" reads 0 and is ignored.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.getData().getInt("msg")) {
				case 4:
					com.dravofen.message.domain.Message message = (com.dravofen.message.domain.Message) msg.obj;
					MessageNotifier.show(GetMessageService.this, message, false);
					break;
			}
		}
	};
}
