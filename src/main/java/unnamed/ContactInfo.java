/*
 * Serializable record of a reported customer carrying contact details, dates kept as strings,
 * dictionary choices, the assigned coach, status flags and an attached student record. It only
 * holds values: no field is checked or derived here, and each getter returns exactly what its
 * setter stored.
 */
package unnamed;

import com.dravofen.common.CarType;
import com.dravofen.common.IdentityType;
import com.dravofen.model.GenderType;
import com.dravofen.model.YesNoType;
import com.dravofen.tm.base.TrainType;
import com.dravofen.tm.crm.domain.CustomerStatus;
import java.io.Serializable;

/**
 * 报备客户
 */
public class ContactInfo implements Serializable {

	private String id;

	private String name;

	private String phone;

	private String remark;

	/**
	 * Owner and ownerType are free strings; nothing here ties them to a fixed set of values.
	 */
	private String owner;

	private String ownerType;

	/**
	 * Dates and times are unparsed strings, so their format is up to whoever fills them.
	 */
	private String createTime;

	/**
	 * A second string value beside createTime; regDate and regDate2 follow the same pattern.
	 */
	private String createTime2;

	private String regDate;

	private String regDate2;

	private String nextTime;

	private CarType carType;

	private TrainType trainType;

	/**
	 * Dictionary items; trainGround can hold an entry from the training-ground group, as returned
	 * by AgentFeeModeUtil.findTrainGround.
	 */
	private AgentFeeMode trainGround;

	private Coach coach;

	private CustomerStatus status;

	/**
	 * YesNoType rather than boolean, so an unset flag stays null instead of defaulting to false.
	 */
	private YesNoType expired;

	private AgentFeeMode agentFeeProcessMode;

	private YesNoType agentFeeSettle;

	private IdentityType source;

	private YesNoType existMultipleRecord;

	private GenderType sex;

	/**
	 * Nested student record; serializing this object serializes it too, as with coach and the
	 * other object fields.
	 */
	private DriverStudent student;

	/**
	 * Primitive, so it reads false when never set, unlike the YesNoType flags.
	 */
	private boolean dueExpire;

	public ContactInfo() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime2() {
		return createTime2;
	}

	public void setCreateTime2(String createTime2) {
		this.createTime2 = createTime2;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getRegDate2() {
		return regDate2;
	}

	public void setRegDate2(String regDate2) {
		this.regDate2 = regDate2;
	}

	public String getNextTime() {
		return nextTime;
	}

	public void setNextTime(String nextTime) {
		this.nextTime = nextTime;
	}

	public CarType getCarType() {
		return carType;
	}

	public void setCarType(CarType carType) {
		this.carType = carType;
	}

	public TrainType getTrainType() {
		return trainType;
	}

	public void setTrainType(TrainType trainType) {
		this.trainType = trainType;
	}

	public AgentFeeMode getTrainGround() {
		return trainGround;
	}

	public void setTrainGround(AgentFeeMode trainGround) {
		this.trainGround = trainGround;
	}

	public Coach getCoach() {
		return coach;
	}

	public void setCoach(Coach coach) {
		this.coach = coach;
	}

	public CustomerStatus getStatus() {
		return status;
	}

	public void setStatus(CustomerStatus status) {
		this.status = status;
	}

	public YesNoType getExpired() {
		return expired;
	}

	public void setExpired(YesNoType expired) {
		this.expired = expired;
	}

	public AgentFeeMode getAgentFeeProcessMode() {
		return agentFeeProcessMode;
	}

	public void setAgentFeeProcessMode(AgentFeeMode agentFeeProcessMode) {
		this.agentFeeProcessMode = agentFeeProcessMode;
	}

	public YesNoType getAgentFeeSettle() {
		return agentFeeSettle;
	}

	public void setAgentFeeSettle(YesNoType agentFeeSettle) {
		this.agentFeeSettle = agentFeeSettle;
	}

	public IdentityType getSource() {
		return source;
	}

	public void setSource(IdentityType source) {
		this.source = source;
	}

	public YesNoType getExistMultipleRecord() {
		return existMultipleRecord;
	}

	public void setExistMultipleRecord(YesNoType existMultipleRecord) {
		this.existMultipleRecord = existMultipleRecord;
	}

	public GenderType getSex() {
		return sex;
	}

	public void setSex(GenderType sex) {
		this.sex = sex;
	}

	public DriverStudent getStudent() {
		return student;
	}

	public void setStudent(DriverStudent student) {
		this.student = student;
	}

	public boolean getDueExpire() {
		return dueExpire;
	}

	public void setDueExpire(boolean dueExpire) {
		this.dueExpire = dueExpire;
	}

}
