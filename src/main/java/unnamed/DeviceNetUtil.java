/*
 * Static device and network helpers. refreshNetworkInfo, also reached through preload, writes the
 * local IPv4 address, interface MAC and active network type into the shared static fields
 * ipAddress, deviceMac and ipDetail of AppContext. The other methods are stateless lookups on
 * Build, Settings.Secure and system services, plus keyboard and size helpers.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dravofen.android.base.AppContext;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 设备与网络信息：网络是否可用、本机 IP 与网卡地址、设备标识、尺寸换算。
 */
public class DeviceNetUtil {

	/**
	 * A digit's value is its index here, 0-9 then a-z then A-Z, which caps convertRadix at base
	 * 62.
	 */
	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/** 预先取一次本机网络信息 */
	public static void preload(Context context) {
		refreshNetworkInfo(context);
	}

	/** 设备型号、品牌与系统版本 */
	public static Map<String, String> getDeviceInfo(Context context) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("model", Build.MODEL);
		info.put("brand", Build.BRAND);
		info.put("release", Build.VERSION.RELEASE);
		return info;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 设备标识：没有 Android ID 时用型号 */
	public static String getDeviceId(Context context) {
		String id = getAndroidId(context);
		// Falls back to the model name when Settings.Secure has no Android ID, so in that case
		// devices of the same model get the same result.
		return StringUtil.isNotEmpty(id) ? id : Build.MODEL;
	}

	/** 把 from 进制的数字串转成 to 进制（最多 62 进制） */
	public static String convertRadix(String number, int from, int to) {
		// Example: "100" from 10 to 16 gives remainder 4 and then 6, which read back reversed is
		// "64"; an input of zero skips the loop and returns "0".
		BigInteger value = new BigInteger(number, from);
		BigInteger radix = BigInteger.valueOf(to);
		StringBuilder sb = new StringBuilder();
		// Digits come out least significant first, which is why the builder is reversed at the
		// end.
		while (value.signum() > 0) {
			BigInteger[] qr = value.divideAndRemainder(radix);
			sb.append(DIGITS.charAt(qr[1].intValue()));
			value = qr[0];
		}
		return sb.length() == 0 ? "0" : sb.reverse().toString();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 取本机 IP（ipAddress）、网络类型（ipDetail）与网卡地址（deviceMac） */
	public static void refreshNetworkInfo(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Loopback interfaces and interfaces that are down are skipped.
				if (ni.isLoopback() || !ni.isUp()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Four address bytes means IPv4. Every match overwrites ipAddress, so the last
					// IPv4 address in the enumeration wins, and deviceMac keeps its old value when
					// the interface reports no hardware address.
					if (address.getAddress().length == 4) {
						AppContext.ipAddress = address.getHostAddress();
						byte[] mac = ni.getHardwareAddress();
						if (mac != null) {
							StringBuilder sb = new StringBuilder();
							for (byte b : mac) {
								// b & 0xff widens the signed byte to 0-255, so a byte of -1 prints
								// as "ff"; colons go between octets only.
								sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
							}
							AppContext.deviceMac = sb.toString();
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged, and the network type below is still refreshed.
			LogUtil.error("DeviceNetUtil", e);
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// An empty string, not null, when there is no active network.
		AppContext.ipDetail = info == null ? "" : info.getTypeName();
	}

	public static boolean hasPermissions(Context context, String[] permissions) {
		// An empty permissions array returns true.
		for (String permission : permissions) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static int dpToPx(Context context, float dp) {
		return DisplayUtil.dp2px(context, dp);
	}

	/** 收起软键盘 */
	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 让 editText 取得焦点并弹出软键盘 */
	public static void showKeyboard(Activity activity, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 放开不再用的列表 */
	public static void trimList(java.util.List<?> list) {
		if (list != null) {
			// Clears in place, so every other reference to the same list also sees it empty.
			list.clear();
		}
	}
}
