/*
 * Runs a task about once a minute while the service lives. A start command posts refreshTask to
 * emptyHandler with a 60-second delay. Each run logs in debug mode, sends message 1 to
 * refreshHandler and posts itself again, and onDestroy removes the pending post to end the cycle.
 * START_STICKY asks the system to recreate the service if it is killed.
 */
package com.fendarix.wyapps.agent.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dravofen.android.base.AppContext;

import unnamed.LogUtil;

public class NotificationService extends Service
{
	public Context context = this;

	public static final String TAG = NotificationService.class.getSimpleName();
	public NotificationManager notificationManager;

	public final int intervalMillis = 60 * 1000;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		if (AppContext.debugMode)
		{
			LogUtil.info(TAG, "启动pull消息服务");
		}
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		if (AppContext.debugMode)
		{
			LogUtil.info(TAG, "销毁pull消息服务");
		}
		emptyHandler.removeCallbacks(refreshTask);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		emptyHandler.postDelayed(refreshTask, intervalMillis);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The base implementation calls onStart, which posts the first run and sets
		// notificationManager, so the call below runs only if that field is still null.
		super.onStartCommand(intent, flags, startId);
		if (notificationManager == null)
		{
			onStart(intent, startId);
		}
		return START_STICKY;
	}

	public Handler emptyHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

		}
	};

	public Handler refreshHandler = new Handler()
	{
		public void handleMessage(final Message msg)
		{
			switch (msg.what)
			{
				case 0:
					break;
				case 1:
					break;
			}
		}
	};

	public Runnable refreshTask = new Runnable()
	{
		@Override
		public void run()
		{
			if (AppContext.debugMode)
			{
				LogUtil.info(TAG, "NotificationService运行了.....");
			}

			refreshHandler.sendEmptyMessage(1);
			// Removing pending posts before reposting folds the extra posts from repeated start
			// commands into a single schedule.
			emptyHandler.removeCallbacks(refreshTask);
			emptyHandler.postDelayed(refreshTask, intervalMillis);
		}
	};
}
