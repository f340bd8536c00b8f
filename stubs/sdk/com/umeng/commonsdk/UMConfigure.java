/*
 * Stand-in for the Umeng common SDK, which can't be had here: only the members the app calls.
 * preInit records the app key and channel and sends nothing anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

	private static String appKey;
	private static String channel;

	public static void preInit(Context context, String key, String channelName) {
		appKey = key;
		channel = channelName;
	}
}
