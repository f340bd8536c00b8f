/*
 * Finds installed app stores and opens another app's details page in one of them, falling back to
 * a web page.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;

/**
 * 打开应用商店下载另一个应用。
 */
public class AppMarketUtil {

	/** 本机能打开 market:// 的应用商店包名 */
	public static ArrayList<String> getMarketList(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		// The details URI only has to be resolvable; every activity that handles it is counted as
		// a store.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=android.browser"));
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
			list.add(info.activityInfo.packageName);
		}
		return list;
	}

	/** 本机的华为应用市场（有就一项） */
	public static ArrayList<String> getHuaweiMarketList(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		for (String pkg : getMarketList(context)) {
			if ("com.huawei.appmarket".equals(pkg)) {
				list.add(pkg);
			}
		}
		return list;
	}

	/** 在指定商店打开 appPkg 的详情页，失败时用浏览器打开 url */
	public static void openMarketWithPackage(Context context, String appPkg, String marketPkg, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
		// A null marketPkg leaves the choice among all stores to the system.
		if (marketPkg != null) {
			intent.setPackage(marketPkg);
		}
		// NEW_TASK lets a non-Activity context start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(browser);
		}
	}

	public static void openMarket(Context context, String appPkg, String url) {
		openMarketWithPackage(context, appPkg, null, url);
	}
}
