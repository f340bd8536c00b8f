/*
 * The handler runs on the main looper but only hands the download to the service's executor.
 * download pages through requestStudentInfo, keeps customers that have a phone, and replaces the
 * school's local records in one call once every page has arrived. stopSelf is then posted back to
 * the main thread, whether or not the download succeeded.
 */
package com.fendarix.wyapps.agent.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.CallbackResult;
import com.fendarix.wyapps.agent.utils.CustomerLookup;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogUtil;

/**
 * 来电通数据下载：消息 100 时在后台分页取本校全部客户，存入来电通本地库，取完（或失败）后停止服务。
 */
public class StudentInfoHandler extends Handler {

	private final LoadStudentInfoForPhoneService service;

	public StudentInfoHandler(LoadStudentInfoForPhoneService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 100) {
			return;
		}
		LoadStudentInfoForPhoneService.executor.execute(new Runnable() {
			@Override
			public void run() {
				download();
			}
		});
	}

	void download() {
		// Read once, so the records are stored under the school that was current when the download
		// began.
		String schoolKey = AppContext.companyId;
		List<String[]> records = new ArrayList<String[]>();
		try {
			service.pageOffset = 0;
			CallbackResult<String> result;
			// Ends on an empty page or once the offset reaches the total: with pageSize 50 and
			// total 120, pages start at 0, 50 and 100, and the loop stops at 150.
			do {
				result = service.requestStudentInfo(null, service.pageSize, service.pageOffset);
				for (String item : result.getItems()) {
					JSONObject customer = JSON.parseObject(item);
					if (customer.getString("phone") == null) {
						continue;
					}
					// 来电窗口读取的字段：姓名、报备时间、最近联系时间、备注
					JSONObject info = new JSONObject();
					info.put("name", valueOf(customer.getString("name")));
					info.put("createDate", valueOf(customer.getString("createTime")));
					info.put("conactTime", valueOf(customer.getString("contactTime")));
					info.put("remark", valueOf(customer.getString("remark")));
					records.add(new String[] { customer.getString("phone"), info.toJSONString() });
				}
				service.pageOffset += service.pageSize;
			} while (!result.getItems().isEmpty() && service.pageOffset < result.getTotal());
			// This call is inside the try, so a failure on any page stores nothing from this run.
			CustomerLookup.getInstance(service).replaceSchool(schoolKey, records);
		} catch (Exception e) {
			LogUtil.error(LoadStudentInfoForPhoneService.TAG, e);
		}
		post(new Runnable() {
			@Override
			public void run() {
				service.stopSelf();
			}
		});
	}

	/**
	 * Missing fields become empty strings, so each key is still written into the stored JSON.
	 */
	private static String valueOf(String s) {
		return s == null ? "" : s;
	}
}
