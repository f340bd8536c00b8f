/*
 * Collects the text of a complaint or suggestion, stamps it with a time and the device's IPv4
 * address, and submits it as an insert request. onCreate starts a background fetch that reads the
 * Date header of a fixed HTTPS site into networkTime, and sets leaveDate to the local time as a
 * fallback. A submit click builds a Notice from the text box and the two checkboxes, which act as
 * a radio pair. It takes the time from networkTime once that has arrived, fills the address via
 * getIp and sends request 4113. The reply arrives in onCallbackFromThread or
 * onCallbackFromThreadWithFail, which hide the progress bar; on success the screen closes with
 * result code 2.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.widget.NoEmoJiEditText;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import unnamed.DateUtils;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.Notice;
import unnamed.ResponseError;
import unnamed.MessageUtil;
import unnamed.TaskExecutor;
import unnamed.ListResult;
import unnamed.ResponseCallback;
import unnamed.RequestSender;

public class LeaveAddActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

	private final String TAG = LeaveAddActivity.class.getSimpleName();
	private NoEmoJiEditText text;
	private RelativeLayout complaint, suggest;
	private CheckBox complaintCk, suggestCk;
	private TaskExecutor baseThread = new TaskExecutor();
	/**
	 * Written by the background fetch thread and read on the UI thread when submitting, hence
	 * volatile. It stays 0 if the fetch fails or the response has no Date header, because
	 * URLConnection.getDate returns 0 in that case.
	 */
	private volatile long networkTime;
	/**
	 * Last address found by getIp; it keeps its old value when neither mobile data nor Wi-Fi is
	 * connected.
	 */
	private String ip;
	/**
	 * Text sent as the notice's leave date; when it comes from networkTime it has the yyyy-MM-dd
	 * HH:mm:ss form.
	 */
	private String leaveDate;
	private ProgressBar mProgress;

	public static String dateToString(Date date, String format) {
		// A new formatter is built on each call; it formats in the device's default time zone.
		return new SimpleDateFormat(format).format(date);
	}

	public static String intToIp(int ip) {

		// Reads the int low byte first, so the lowest byte becomes the first octet: for example
		// 0x0100A8C0 gives 192.168.0.1. The top shift is masked too, so a negative int still
		// yields an octet from 0 to 255.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);

	}

	public static Date longToDate(long lo, String format) throws ParseException {
		Date d = new Date(lo);
		// Formats the time and parses it back, so the result drops whatever the pattern does not
		// show. With a seconds pattern, a time 1500 ms after a whole second comes back as that
		// whole second.
		return stringToDate(dateToString(d, format), format);
	}

	public static String longToString(long currentTime, String formatType) throws ParseException {
		// Passes through longToDate and then formats again; any ParseException comes from the
		// parse step inside longToDate.
		Date date = longToDate(currentTime, formatType); // long类型转成Date类型
		return dateToString(date, formatType); // date类型转成String
	}

	public static Date stringToDate(String strTime, String formatType) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(formatType);
		return formatter.parse(strTime);
	}

	public void getIp(Notice notice) {
		// Mobile data is checked before Wi-Fi, so when both report connected the address comes
		// from the interface scan. When neither is connected, the notice gets no address.
		ConnectivityManager conn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobileNetwork = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetwork = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		/** 网络为移动网络 **/
		if (mobileNetwork != null && mobileNetwork.isConnected()) {
			// For mobile data the address is found by scanning the network interfaces rather than
			// asking the Wi-Fi service.
			ip = getLocalIpAddress();
			notice.setIp(ip);

			/** 网络为wifi **/
		} else if (wifiNetwork != null && wifiNetwork.isConnected()) {
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();

			// The Wi-Fi service reports the address as an int, which intToIp turns into dotted
			// form.
			ip = intToIp(ipAddress);
			notice.setIp(ip);
		}
	}

	/**
	 * Returns the first non-loopback IPv4 address of the first interface that has one, in
	 * enumeration order. It returns an empty string when no interface has such an address or when
	 * the scan throws.
	 */
	public String getLocalIpAddress() {
		try {
			String ipaddress = "";
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
						ipaddress = ip.getHostAddress().toString();
						// This only leaves the address loop; the check below then ends the
						// interface loop as well.
						break;
					}
				}
				if (!TextUtils.isEmpty(ipaddress)) {
					return ipaddress;
				}
			}
			return ipaddress;
		} catch (Exception e) {
		}
		return "";
	}

	@Override
	public void onCallbackFromThread(int outRequestCode, Map<String, String> params, ListResult result) {
		// Only the insert request this screen sends is handled here.
		if (outRequestCode != 4113) {
			return;
		}
		// The reply text is the first item of the result. A reply starting with OK counts as
		// success; anything else is shown to the user as it is.
		String reply = (String) result.getItems().get(0);
		if (reply.length() >= 2 && "OK".equals(reply.substring(0, 2))) {
			Toast.makeText(LeaveAddActivity.this, "保存成功！", Toast.LENGTH_LONG).show();
			// Result code 2 makes LeaveWordActivity reload its list from the first row.
			setResult(2);
			finish();
		} else {
			MessageUtil.show(LeaveAddActivity.this, reply);
		}
		mProgress.setVisibility(View.GONE);

	}

	@Override
	public void onCallbackFromThreadWithFail(int outRequestCode, Map<String, String> params, ResponseError error) {
		// Falls back to a generic failure text when the error or its message is missing.
		String msgInfo = error != null && StringUtil.isNotEmpty(error.getMessage()) ? error.getMessage() : "操作失败";
		ToastUtil.show(LeaveAddActivity.this, msgInfo);
		mProgress.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View arg0) {
		// A click on a CheckBox toggles it before this runs. Forcing the clicked box back to true
		// and clearing the other leaves exactly one checked, even when the clicked box was already
		// checked.
		switch (arg0.getId()) {
			case R.id.complaint_ck:
				complaintCk.setChecked(true);
				suggestCk.setChecked(false);
				break;
			case R.id.suggest_ck:
				complaintCk.setChecked(false);
				suggestCk.setChecked(true);
				break;
			// Tapping either row works the same as tapping its checkbox.
			case R.id.complaint_layout:
				complaintCk.setChecked(true);
				suggestCk.setChecked(false);
				break;
			case R.id.suggest_layout:
				complaintCk.setChecked(false);
				suggestCk.setChecked(true);
				break;
			// Both submit buttons validate, build and send the notice in the same way.
			case R.id.sure:
				if(StringUtil.isEmpty(text.getText().toString())){
					MessageUtil.show(this, "请输入内容");
					return;
				}
				mProgress.setVisibility(View.VISIBLE);
				try {
					Notice notice = new Notice();
					notice.setContent(text.getText().toString());
					// If both boxes were checked, SUGGEST would win because it is set last.
					if (complaintCk.isChecked()) {
						notice.setType("COMPLAINT");
					}
					if (suggestCk.isChecked()) {
						notice.setType("SUGGEST");
					}
					// networkTime is filled by the fetch started in onCreate and holds 0 until
					// that finishes; until then leaveDate keeps the time taken in onCreate.
					if (networkTime != 0) {
						leaveDate = LeaveAddActivity.longToString(networkTime, "yyyy-MM-dd HH:mm:ss");
					}
					notice.setLeaveDate(leaveDate);
					// Fills the notice's address from whichever connection is currently active.
					getIp(notice);
					Map<String, String> params = new HashMap<String, String>();
					// The insert action tells the server what to do; request code 4113 is the code
					// onCallbackFromThread checks for.
					params.put("action", "insert");
					RequestSender.send(this, this, 4113, false, notice, params);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			case R.id.leave_add_yes_btn:
				if(StringUtil.isEmpty(text.getText().toString())){
					MessageUtil.show(this, "请输入内容");
					return;
				}
				mProgress.setVisibility(View.VISIBLE);
				try {
					Notice notice = new Notice();
					notice.setContent(text.getText().toString());
					if (complaintCk.isChecked()) {
						notice.setType("COMPLAINT");
					}
					if (suggestCk.isChecked()) {
						notice.setType("SUGGEST");
					}
					if (networkTime != 0) {
						leaveDate = LeaveAddActivity.longToString(networkTime, "yyyy-MM-dd HH:mm:ss");
					}
					notice.setLeaveDate(leaveDate);
					getIp(notice);
					Map<String, String> params = new HashMap<String, String>();
					params.put("action", "insert");
					RequestSender.send(this, this, 4113, false, notice, params);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_leave_add);
		/**--------获取时间----**/
		baseThread.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					URL urlD = new URL("https://www.baidu.com");
					URLConnection mURLConnection = urlD.openConnection();
					mURLConnection.connect();
					networkTime = mURLConnection.getDate();
				} catch (Exception e) {

					e.printStackTrace();
				}

			}

		});
		// On first creation leaveDate is empty and gets the current time; submitting overwrites it once
		// the network time has come.
		if (StringUtil.isEmpty(leaveDate)) {
			leaveDate = DateUtils.getCurrentTime();// 获取当前时间
		}

		findViewById(R.id.problem_add_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LeaveAddActivity.this.finish();
			}
		});

		text = (NoEmoJiEditText) findViewById(R.id.text_edit);
		complaint = (RelativeLayout) findViewById(R.id.complaint_layout);
		suggest = (RelativeLayout) findViewById(R.id.suggest_layout);
		complaintCk = (CheckBox) findViewById(R.id.complaint_ck);
		suggestCk = (CheckBox) findViewById(R.id.suggest_ck);
		mProgress=(ProgressBar) findViewById(R.id.progressBar);
		findViewById(R.id.sure).setOnClickListener(this);
		findViewById(R.id.leave_add_yes_btn).setOnClickListener(this);
		// Marks complaint as the default type before any click.
		complaintCk.setChecked(true);
		complaintCk.setOnClickListener(this);
		suggestCk.setOnClickListener(this);
		complaint.setOnClickListener(this);
		suggest.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

}
