/*
 * Serializable bean for one feedback record: who sent it and from where, the app, system and
 * device details, the item and content text with optional photo data, and the report time,
 * handling time and outcome. It holds no logic; each field has a plain getter and setter, and the
 * no-arg constructor leaves every field null.
 */
package unnamed;

import com.dravofen.apps.domain.DeviceType;
import com.dravofen.model.YesNoType;
import java.io.Serializable;

/**
 * 问题反馈
 */
public class Feedback implements Serializable {

	/**
	 * Null until set; nothing in this class generates it.
	 */
	private String id;

	private String userId;

	private String userType;

	private String userName;

	private String city;

	private String school;

	private String source;

	private String appVersion;

	private String systemVersion;

	private String deviceName;

	private String model;

	private String brand;

	private String item;

	private String content;

	private String photo;

	/**
	 * Typed as String, so any binary photo payload has to be text-encoded before it is stored
	 * here.
	 */
	private String photoZipData;

	/**
	 * reportTime and handleTime are plain strings; this class does not parse them or check their
	 * format or order.
	 */
	private String reportTime;

	private String handleTime;

	/**
	 * handleResult, handleTime and status are independent fields, and setting one does not update
	 * the others.
	 */
	private String handleResult;

	/**
	 * Because the class is Serializable, YesNoType and DeviceType must themselves be serializable,
	 * or writing a Feedback with either field set throws NotSerializableException.
	 */
	private YesNoType status;

	private DeviceType deviceType;

	public Feedback() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhotoZipData() {
		return photoZipData;
	}

	public void setPhotoZipData(String photoZipData) {
		this.photoZipData = photoZipData;
	}

	public String getReportTime() {
		return reportTime;
	}

	public void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}

	public String getHandleTime() {
		return handleTime;
	}

	public void setHandleTime(String handleTime) {
		this.handleTime = handleTime;
	}

	public String getHandleResult() {
		return handleResult;
	}

	public void setHandleResult(String handleResult) {
		this.handleResult = handleResult;
	}

	public YesNoType getStatus() {
		return status;
	}

	public void setStatus(YesNoType status) {
		this.status = status;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

}
