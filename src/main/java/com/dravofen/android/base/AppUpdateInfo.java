/*
 * A serializable bean describing an available app update, with a pull parser that fills it from an
 * XML stream. Parsing creates the bean when an element named android starts. Child elements for
 * version code, version name, apk URL and update log are then matched case-insensitively and
 * copied in. Size, check code and the force flag are not read from XML and change only through
 * their setters.
 */
package com.dravofen.android.base;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppUpdateInfo implements Serializable{
	private int versionCode;
	private String versionName;
	private String apkUrl;
	private long apkSize;
	private String apkCheckCode;      //  apk的校验码
	private boolean forceUpdate;      //  强制软件更新标志
	private String updateLog;
	
	public AppUpdateInfo() {
		
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getApkUrl() {
		return apkUrl;
	}
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
	public String getUpdateLog() {
		return updateLog;
	}
	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}
	
	
	/**
	 * 解析InputStream  中的XML数据
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static AppUpdateInfo parse(InputStream is) throws IOException {
		// Stays null if no android element is found, and null is then returned to the caller.
		AppUpdateInfo versionBean = null;
		
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8"); 
			int type = parser.getEventType();
			while(type != XmlPullParser.END_DOCUMENT) {
				// Non-tag events give a null name, which the literal-first equalsIgnoreCase calls
				// handle.
				String tagName = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					// A later android element replaces the bean, dropping fields read under the
					// earlier one.
					if ("android".equalsIgnoreCase(tagName)) {
						versionBean = new AppUpdateInfo();
					} else if(versionBean != null){
						if ("versionCode".equalsIgnoreCase(tagName)) {
							// Passes 0 as the fallback value for the version-code text.
							int versionCode = com.dravofen.android.util.CommonUtils.toInt(parser.nextText(), 0);
							versionBean.setVersionCode(versionCode);
						} else if ("versionName".equalsIgnoreCase(tagName)) {
							versionBean.setVersionName(parser.nextText());
						} else if ("apkUrl".equalsIgnoreCase(tagName)) {
							versionBean.setApkUrl(parser.nextText());
						} else if("updateLog".equalsIgnoreCase(tagName)){
							versionBean.setUpdateLog(parser.nextText());
						}
					}
					break;
				}
				type = parser.next();	
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}finally{
			// Closes the caller's stream on every path. An IOException from reading or closing
			// propagates.
			is.close();
		}
		return versionBean;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public long getApkSize() {
		return apkSize;
	}

	public void setApkSize(long apkSize) {
		this.apkSize = apkSize;
	}

	public String getApkCheckCode() {
		return apkCheckCode;
	}

	public void setApkCheckCode(String apkCheckCode) {
		this.apkCheckCode = apkCheckCode;
	}
}
