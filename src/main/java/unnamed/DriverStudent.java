/*
 * Holds one student's record for a driving-training system: registration and identity details,
 * contact data, physical-examination results, photo references, training settings and query-only
 * values, nearly all exposed through plain getters and setters. Only three accessors do more than
 * read or write a field. getBusinessList and getSummary create default objects on first use, and
 * getAge derives an age from the birth year and a current year read from a remote server's Date
 * header. The static excludeFields array and the constructor each add property names to the
 * exclusion list that readExcludePropertys builds on top of the base class's list.
 */
package unnamed;

import android.annotation.SuppressLint;

import com.dravofen.common.AgeRange;
import com.dravofen.common.CarType;
import com.dravofen.model.GenderType;
import com.dravofen.model.ImType;
import com.dravofen.model.YesNoType;
import com.dravofen.tm.base.TrainKind;
import com.dravofen.tm.base.TrainType;
import com.dravofen.tm.reg.domain.AgentBusiness;
import com.dravofen.tm.reg.domain.DriverLicenseApplyType;
import com.dravofen.tm.reg.domain.PhysicalExaminationResult;
import com.dravofen.tm.reg.domain.StudentExpired;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Because the class is Serializable, every non-transient field must hold a serializable value or
 * writing the object throws NotSerializableException; the two transient lists, businessList and
 * excludeStudentList, are left out of the stream and read back as null.
 */
public class DriverStudent extends BaseEntity implements Serializable {
    public static final String ORDER_BY_BBSJ = "BBSJ";
    /**
     * Property names that readExcludePropertys appends, in this order, to the list returned by the
     * base class. Only names are listed here: a renamed field has to be renamed in this array too,
     * or it stops being excluded. The names "summary", "totalReceivedAmount" and "totalOweFee" are
     * not in this array; the constructor adds them through addExcludeProperty instead.
     */
    private static String[] excludeFields = {"excludeStudentList", "chargeItemSumList", "businessList",
            "enterTime2", "birthday2", "birthYear2", "expiredTime2", "freezeTime2",
            "oddMakeUpDate", "evenMakeUpDate", "param1", "param2",
            "busId", "busId2", "busDate", "busDateFrom", "busDateTo", "chargeItemSumQuery"
            , "readChargeItemSumList", "readChargeItemList", "readFeeAuditProject"};
    /**
     * Transient, so it is null after deserialization; getBusinessList replaces a null with an
     * empty list.
     */
    private transient List<?> businessList;
    private TrainType type;
    private String number;
    private String name;
    private GenderType sex;
    private String phone;
    private String imNumber;
    /**
     * Many unrelated properties share the AgentFeeMode type (channel, trainTime, trainCourse,
     * regPoint, escortAddress, nationality, comeFrom, lifeArea, examSchool, receptionist and
     * others), so the type alone never tells which property a value came from.
     */
    private AgentFeeMode channel;
    private String identificationNumber;

    private DriverLicenseApplyType applyType;
    private String enterTime;
    /**
     * enterTime2, expiredTime2, freezeTime2, birthYear2 and birthday2 are in excludeFields, but
     * enterTime, expiredTime, freezeTime, birthYear and birthday are not.
     */
    private String enterTime2;
    private String expiredTime;
    private String expiredTime2;
    private YesNoType freeze;//是否冻结
    private String freezeTime;
    private String freezeTime2;
    private YesNoType guanXiHu;
    private String fingerprint;
    private ImType imType;
    private AgentFeeMode trainTime;
    private AgentFeeMode trainCourse;
    private AgentFeeMode regPoint;

    /**
     * oddMakeUpDate, evenMakeUpDate, param1 and param2 are all in excludeFields.
     */
    private String oddMakeUpDate;
    private String evenMakeUpDate;
    private String param1;
    private String param2;
    private YesNoType needEscort;
    private AgentFeeMode escortAddress;
    /**
     * The only field getAge reads from this object; null makes getAge return 0.
     */
    private Integer birthYear;
    private String birthday;
    private Integer birthYear2;
    private String birthday2;
    private AgeRange ageRange;

    /**
     * Lazily created by getSummary and named in the constructor's exclusion call, so it is
     * excluded even though excludeFields does not list it.
     */
    private ClassHourSummary summary;

    private TrainMode trainMode;

    private String height;

    private AgentFeeMode nationality;

    private String remark;

    private YesNoType insure;

    private String insureTime;

    private String metEffectiveDate;
    /**
     * Backs the overridden getExcludeIds and setExcludeIds, and has no default, so getExcludeIds
     * returns null until setExcludeIds is called.
     */
    private List<String> excludeIds;

    private AgentFeeMode comeFrom;

    private AgentFeeMode identificationType;

    private String identificationAddress;

    private String contactAddress;

    private String lifeAddress;

    private String postCode;

    private String mail;

    private AgentFeeMode lifeArea;

    private String truthfulDeclaration1;
    private String truthfulDeclaration2;

    /**
     * Boxed Float, so an unset vision value is null rather than 0; unboxing it without a null
     * check throws NullPointerException.
     */
    private Float leftVision;

    private Float rightVision;

    private YesNoType leftVisionIsCorrection;

    private YesNoType rightVisionIsCorrection;

    private PhysicalExaminationResult colorVision;

    private String medicalHospital;

    private AgentBusiness medicalExaminationTable;

    private PhysicalExaminationResult leftLowerLimb;

    private PhysicalExaminationResult leftUpperLimb;

    private PhysicalExaminationResult rightLowerLimb;

    private PhysicalExaminationResult rightUpperLimb;

    private PhysicalExaminationResult trunkNeck;

    private PhysicalExaminationResult leftHearing;

    private PhysicalExaminationResult rightHearing;

    private YesNoType isCard;

    private String trcNumber;

    private AgentFeeMode coachingGrid;

    /**
     * Boxed Integer; null means the limit was never set, which is different from a limit of 0.
     */
    private Integer trainTimeUpLimit;

    private String trainRecordNumber;

    private AgentFeeMode examSchool;

    private AgentFeeMode examEscortAddress;

    private String examinationDate;

    private String effectiveDate;

    private AgentFeeMode receptionist;

    // Current year from the server's date (shifted to UTC+8), falling back to the local clock.
    @SuppressLint("SimpleDateFormat")
    public Integer getAge() {
        // Returns 0 at once, without opening any connection, when birthYear is null.
        if (this.getBirthYear() == null) {
            return 0;
        }
        // Until the try block finishes, year holds the class's simple name, which the catch
        // block uses as the log tag.
        String year = DriverStudent.class.getSimpleName();
        // Starts at the device clock's current time. The catch block formats this value unless
        // setTimeInMillis has already replaced it with the shifted server time.
        GregorianCalendar calendar = new GregorianCalendar();
        // A new formatter is built on every call, so concurrent calls never share SimpleDateFormat
        // state.
        DateFormat df = new SimpleDateFormat("yyyy");
        try {
            // Every call opens a new connection and blocks until the response headers arrive. On
            // Android, a call from the main thread throws NetworkOnMainThreadException, which the
            // catch below absorbs, so the result then comes from the local clock.
            URL url = new URL("https://time.example/webDateServlet.action");
            URLConnection uc = url.openConnection();
            uc.connect();
            // 28800 * 1000 is 28,800,000 ms, which is eight hours; it fits in an int and widens to
            // long when added to getDate's long value. Example: a server time of 17:30 UTC on the
            // last day of a year becomes 01:30 the next day, so the GMT formatter below yields the
            // next year.
            calendar.setTimeInMillis(uc.getDate() + 28800 * 1000);
            ((HttpURLConnection) uc).disconnect();
            // Formatting in GMT keeps the eight-hour shift as the only offset; in the device's
            // zone, that zone's own offset would be added on top.
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            year = df.format(calendar.getTime());
        } catch (Exception e) {
            // Logs with the class's simple name as the tag, because year has not yet been
            // overwritten when any step of the try block fails.
            LogUtil.error(year, e);
            // The fallback formatter uses the device's default time zone. It formats whatever
            // calendar holds: the device time, or the shifted server time if the failure came
            // after setTimeInMillis.
            df = new SimpleDateFormat("yyyy", Locale.CHINA);
            year = df.format(calendar.getTime());
        }
        // Uses the year alone, so the result is the same on every day of the year. If the
        // formatted year parses to Y and birthYear is B, the age is Y minus B, whether or not the
        // birthday has passed. Integer.valueOf throws NumberFormatException if the formatted
        // string is not numeric.
        return Integer.valueOf(year) - this.getBirthYear();
    }

    /**
     * Stored independently: getAge neither reads nor updates ageRange.
     */
    public AgeRange getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(AgeRange ageRange) {
        this.ageRange = ageRange;
    }

    /**
     * Plain accessor for agentPhoto; the field is declared below the accessors, which Java allows.
     */
    public AgentBusiness getAgentPhoto() {
        return agentPhoto;
    }

    public void setAgentPhoto(AgentBusiness agentPhoto) {
        this.agentPhoto = agentPhoto;
    }

    private AgentBusiness agentPhoto;

    public CarType getApplyAllowDriveCarType() {
        return applyAllowDriveCarType;
    }

    public void setApplyAllowDriveCarType(CarType applyAllowDriveCarType) {
        this.applyAllowDriveCarType = applyAllowDriveCarType;
    }

    /**
     * applyAllowDriveCarType and nowAllowDriveCarType are separate fields with no shown rule
     * linking them.
     */
    private CarType applyAllowDriveCarType;
    private CarType nowAllowDriveCarType;

    public DriverLicenseApplyType getApplyType() {
        return applyType;
    }

    public void setApplyType(DriverLicenseApplyType applyType) {
        this.applyType = applyType;
    }

    public Integer getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(Integer birthYear) {
        this.birthYear = birthYear;
    }

    public Integer getBirthYear2() {
        return birthYear2;
    }

    public void setBirthYear2(Integer birthYear2) {
        this.birthYear2 = birthYear2;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday2() {
        return birthday2;
    }

    public void setBirthday2(String birthday2) {
        this.birthday2 = birthday2;
    }

    public String getBusDate() {
        return busDate;
    }

    public void setBusDate(String busDate) {
        this.busDate = busDate;
    }

    public String getBusDateFrom() {
        return busDateFrom;
    }

    public void setBusDateFrom(String busDateFrom) {
        this.busDateFrom = busDateFrom;
    }

    public String getBusDateTo() {
        return busDateTo;
    }

    public void setBusDateTo(String busDateTo) {
        this.busDateTo = busDateTo;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public String getBusId2() {
        return busId2;
    }

    public void setBusId2(String busId2) {
        this.busId2 = busId2;
    }

    public List<?> getBusinessList() {
        // Lazily creates an empty list, so this getter never returns null, even after
        // deserialization or after setBusinessList(null); later calls return that same list
        // instance.
        if (businessList == null) {
            businessList = new ArrayList<Object>();
        }
        // The return type is List<?>, so callers cannot add elements other than null without a
        // cast.
        return businessList;
    }

    /**
     * A null passed here is replaced by a new empty list on the next getBusinessList call.
     */
    public void setBusinessList(List<?> businessList) {
        this.businessList = businessList;
    }

    public AgentFeeMode getChannel() {
        return channel;
    }

    public void setChannel(AgentFeeMode channel) {
        this.channel = channel;
    }

    public AgentFeeMode getCoachingGrid() {
        return coachingGrid;
    }

    public void setCoachingGrid(AgentFeeMode coachingGrid) {
        this.coachingGrid = coachingGrid;
    }

    public PhysicalExaminationResult getColorVision() {
        return colorVision;
    }

    public void setColorVision(PhysicalExaminationResult colorVision) {
        this.colorVision = colorVision;
    }

    public AgentFeeMode getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(AgentFeeMode comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getDriverLicenseApplyPhoto() {
        return driverLicenseApplyPhoto;
    }

    public void setDriverLicenseApplyPhoto(String driverLicenseApplyPhoto) {
        this.driverLicenseApplyPhoto = driverLicenseApplyPhoto;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(String enterTime) {
        this.enterTime = enterTime;
    }

    public String getEnterTime2() {
        return enterTime2;
    }

    public void setEnterTime2(String enterTime2) {
        this.enterTime2 = enterTime2;
    }

    public AgentFeeMode getEscortAddress() {
        return escortAddress;
    }

    public void setEscortAddress(AgentFeeMode escortAddress) {
        this.escortAddress = escortAddress;
    }

    public String getEvenMakeUpDate() {
        return evenMakeUpDate;
    }

    public void setEvenMakeUpDate(String evenMakeUpDate) {
        this.evenMakeUpDate = evenMakeUpDate;
    }

    public AgentFeeMode getExamEscortAddress() {
        return examEscortAddress;
    }

    public void setExamEscortAddress(AgentFeeMode examEscortAddress) {
        this.examEscortAddress = examEscortAddress;
    }

    public AgentFeeMode getExamSchool() {
        return examSchool;
    }

    public void setExamSchool(AgentFeeMode examSchool) {
        this.examSchool = examSchool;
    }

    public String getExaminationDate() {
        return examinationDate;
    }

    public void setExaminationDate(String examinationDate) {
        this.examinationDate = examinationDate;
    }

    /**
     * Overrides the base accessor and returns only this class's own excludeIds field.
     */
    @Override
    public List<String> getExcludeIds() {
        return excludeIds;
    }

    /**
     * Writes only this class's field; the base class's version of the setter is not called.
     */
    @Override
    public void setExcludeIds(List<String> excludeIds) {
        this.excludeIds = excludeIds;
    }

    /**
     * Unlike businessList, this transient list has no lazy default, so it can be null, for example
     * after deserialization.
     */
    public List<DriverStudent> getExcludeStudentList() {
        return excludeStudentList;
    }

    public void setExcludeStudentList(List<DriverStudent> excludeStudentList) {
        this.excludeStudentList = excludeStudentList;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getExpiredTime2() {
        return expiredTime2;
    }

    public void setExpiredTime2(String expiredTime2) {
        this.expiredTime2 = expiredTime2;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public YesNoType getFreeze() {
        return freeze;
    }

    public void setFreeze(YesNoType freeze) {
        this.freeze = freeze;
    }

    public String getFreezeTime() {
        return freezeTime;
    }

    public void setFreezeTime(String freezeTime) {
        this.freezeTime = freezeTime;
    }

    public String getFreezeTime2() {
        return freezeTime2;
    }

    public void setFreezeTime2(String freezeTime2) {
        this.freezeTime2 = freezeTime2;
    }

    public YesNoType getGuanXiHu() {
        return guanXiHu;
    }

    public void setGuanXiHu(YesNoType guanXiHu) {
        this.guanXiHu = guanXiHu;
    }

    public String getHealthFormPhoto() {
        return healthFormPhoto;
    }

    public void setHealthFormPhoto(String healthFormPhoto) {
        this.healthFormPhoto = healthFormPhoto;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getIdPhoto() {
        return idPhoto;
    }

    public void setIdPhoto(String idPhoto) {
        this.idPhoto = idPhoto;
    }

    public String getIdentificationAddress() {
        return identificationAddress;
    }

    public void setIdentificationAddress(String identificationAddress) {
        this.identificationAddress = identificationAddress;
    }

    public String getIdentificationNumber() {
        return identificationNumber;
    }

    public void setIdentificationNumber(String identificationNumber) {
        this.identificationNumber = identificationNumber;
    }

    public AgentFeeMode getIdentificationType() {
        return identificationType;
    }

    public void setIdentificationType(AgentFeeMode identificationType) {
        this.identificationType = identificationType;
    }

    public String getIdentityPhoto() {
        return identityPhoto;
    }

    public void setIdentityPhoto(String identityPhoto) {
        this.identityPhoto = identityPhoto;
    }

    public String getImNumber() {
        return imNumber;
    }

    public void setImNumber(String imNumber) {
        this.imNumber = imNumber;
    }

    public ImType getImType() {
        return imType;
    }

    public void setImType(ImType imType) {
        this.imType = imType;
    }

    public YesNoType getInsure() {
        return insure;
    }

    public void setInsure(YesNoType insure) {
        this.insure = insure;
    }

    public String getInsureTime() {
        return insureTime;
    }

    public void setInsureTime(String insureTime) {
        this.insureTime = insureTime;
    }

    public YesNoType getIsCard() {
        return isCard;
    }

    public void setIsCard(YesNoType isCard) {
        this.isCard = isCard;
    }

    /**
     * Holds a StudentExpired value; nothing in this class derives it from expiredTime.
     */
    public StudentExpired getIsExpired() {
        return isExpired;
    }

    public void setIsExpired(StudentExpired isExpired) {
        this.isExpired = isExpired;
    }

    public TrainKind getKind() {
        return kind;
    }

    public void setKind(TrainKind kind) {
        this.kind = kind;
    }

    public PhysicalExaminationResult getLeftHearing() {
        return leftHearing;
    }

    public void setLeftHearing(PhysicalExaminationResult leftHearing) {
        this.leftHearing = leftHearing;
    }

    public PhysicalExaminationResult getLeftLowerLimb() {
        return leftLowerLimb;
    }

    public void setLeftLowerLimb(PhysicalExaminationResult leftLowerLimb) {
        this.leftLowerLimb = leftLowerLimb;
    }

    public PhysicalExaminationResult getLeftUpperLimb() {
        return leftUpperLimb;
    }

    public void setLeftUpperLimb(PhysicalExaminationResult leftUpperLimb) {
        this.leftUpperLimb = leftUpperLimb;
    }

    public Float getLeftVision() {
        return leftVision;
    }

    public void setLeftVision(Float leftVision) {
        this.leftVision = leftVision;
    }

    public YesNoType getLeftVisionIsCorrection() {
        return leftVisionIsCorrection;
    }

    public void setLeftVisionIsCorrection(YesNoType leftVisionIsCorrection) {
        this.leftVisionIsCorrection = leftVisionIsCorrection;
    }

    public String getLifeAddress() {
        return lifeAddress;
    }

    public void setLifeAddress(String lifeAddress) {
        this.lifeAddress = lifeAddress;
    }

    public AgentFeeMode getLifeArea() {
        return lifeArea;
    }

    public void setLifeArea(AgentFeeMode lifeArea) {
        this.lifeArea = lifeArea;
    }

    public YesNoType getLocalCity() {
        return localCity;
    }

    public void setLocalCity(YesNoType localCity) {
        this.localCity = localCity;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public AgentBusiness getMedicalExaminationTable() {
        return medicalExaminationTable;
    }

    public void setMedicalExaminationTable(AgentBusiness medicalExaminationTable) {
        this.medicalExaminationTable = medicalExaminationTable;
    }

    public String getMedicalHospital() {
        return medicalHospital;
    }

    public void setMedicalHospital(String medicalHospital) {
        this.medicalHospital = medicalHospital;
    }

    public String getMetEffectiveDate() {
        return metEffectiveDate;
    }

    public void setMetEffectiveDate(String metEffectiveDate) {
        this.metEffectiveDate = metEffectiveDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AgentFeeMode getNationality() {
        return nationality;
    }

    public void setNationality(AgentFeeMode nationality) {
        this.nationality = nationality;
    }

    public YesNoType getNeedEscort() {
        return needEscort;
    }

    public void setNeedEscort(YesNoType needEscort) {
        this.needEscort = needEscort;
    }

    public CarType getNowAllowDriveCarType() {
        return nowAllowDriveCarType;
    }

    public void setNowAllowDriveCarType(CarType nowAllowDriveCarType) {
        this.nowAllowDriveCarType = nowAllowDriveCarType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOddMakeUpDate() {
        return oddMakeUpDate;
    }

    public void setOddMakeUpDate(String oddMakeUpDate) {
        this.oddMakeUpDate = oddMakeUpDate;
    }

    /**
     * Overrides the base getter and reads this class's own operateTime field.
     */
    @Override
    public String getOperateTime() {
        return operateTime;
    }

    @Override
    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    /**
     * Overrides the base getter and reads this class's own operator field; the matching setter
     * below writes only that field.
     */
    @Override
    public String getOperator() {
        return operator;
    }

    @Override
    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    /**
     * Primitive flag that defaults to false; it is named in excludeFields together with the other
     * two read flags.
     */
    public boolean isReadChargeItemList() {
        return readChargeItemList;
    }

    public void setReadChargeItemList(boolean readChargeItemList) {
        this.readChargeItemList = readChargeItemList;
    }

    public boolean isReadChargeItemSumList() {
        return readChargeItemSumList;
    }

    public void setReadChargeItemSumList(boolean readChargeItemSumList) {
        this.readChargeItemSumList = readChargeItemSumList;
    }

    public boolean isReadFeeAuditProject() {
        return readFeeAuditProject;
    }

    public void setReadFeeAuditProject(boolean readFeeAuditProject) {
        this.readFeeAuditProject = readFeeAuditProject;
    }

    public AgentFeeMode getReceptionist() {
        return receptionist;
    }

    public void setReceptionist(AgentFeeMode receptionist) {
        this.receptionist = receptionist;
    }

    public String getReceptionistName() {
        return receptionistName;
    }

    public void setReceptionistName(String receptionistName) {
        this.receptionistName = receptionistName;
    }

    public AgentFeeMode getRegPoint() {
        return regPoint;
    }

    public void setRegPoint(AgentFeeMode regPoint) {
        this.regPoint = regPoint;
    }

    public String getRegisterApplyPhoto() {
        return registerApplyPhoto;
    }

    public void setRegisterApplyPhoto(String registerApplyPhoto) {
        this.registerApplyPhoto = registerApplyPhoto;
    }

    public String getRegisterSitePhoto() {
        return registerSitePhoto;
    }

    public void setRegisterSitePhoto(String registerSitePhoto) {
        this.registerSitePhoto = registerSitePhoto;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getResidencePermitPhoto() {
        return residencePermitPhoto;
    }

    public void setResidencePermitPhoto(String residencePermitPhoto) {
        this.residencePermitPhoto = residencePermitPhoto;
    }

    public PhysicalExaminationResult getRightHearing() {
        return rightHearing;
    }

    public void setRightHearing(PhysicalExaminationResult rightHearing) {
        this.rightHearing = rightHearing;
    }

    public PhysicalExaminationResult getRightLowerLimb() {
        return rightLowerLimb;
    }

    public void setRightLowerLimb(PhysicalExaminationResult rightLowerLimb) {
        this.rightLowerLimb = rightLowerLimb;
    }

    public PhysicalExaminationResult getRightUpperLimb() {
        return rightUpperLimb;
    }

    public void setRightUpperLimb(PhysicalExaminationResult rightUpperLimb) {
        this.rightUpperLimb = rightUpperLimb;
    }

    public Float getRightVision() {
        return rightVision;
    }

    public void setRightVision(Float rightVision) {
        this.rightVision = rightVision;
    }

    public YesNoType getRightVisionIsCorrection() {
        return rightVisionIsCorrection;
    }

    public void setRightVisionIsCorrection(YesNoType rightVisionIsCorrection) {
        this.rightVisionIsCorrection = rightVisionIsCorrection;
    }

    public GenderType getSex() {
        return sex;
    }

    public void setSex(GenderType sex) {
        this.sex = sex;
    }

    public ClassHourSummary getSummary() {
        // Creates the summary on first access and sets both total class-hour values to -1 instead
        // of leaving them at their defaults. Later calls return the same instance until setSummary
        // replaces it.
        if (summary == null) {
            summary = new ClassHourSummary();
            summary.setTotalClassHour(-1d);
            summary.setTotalClassHour2(-1d);
        }
        return summary;
    }

    /**
     * Passing null makes the next getSummary call build a fresh summary with both totals at -1.
     */
    public void setSummary(ClassHourSummary summary) {
        this.summary = summary;
    }

    public AgentBusiness getTempResidenceCertificate() {
        return tempResidenceCertificate;
    }

    public void setTempResidenceCertificate(AgentBusiness tempResidenceCertificate) {
        this.tempResidenceCertificate = tempResidenceCertificate;
    }

    public AgentFeeMode getTrainCourse() {
        return trainCourse;
    }

    public void setTrainCourse(AgentFeeMode trainCourse) {
        this.trainCourse = trainCourse;
    }

    public TrainMode getTrainMode() {
        return trainMode;
    }

    public void setTrainMode(TrainMode trainMode) {
        this.trainMode = trainMode;
    }

    public String getTrainRecordNumber() {
        return trainRecordNumber;
    }

    public void setTrainRecordNumber(String trainRecordNumber) {
        this.trainRecordNumber = trainRecordNumber;
    }

    public AgentFeeMode getTrainTime() {
        return trainTime;
    }

    public void setTrainTime(AgentFeeMode trainTime) {
        this.trainTime = trainTime;
    }

    public Integer getTrainTimeUpLimit() {
        return trainTimeUpLimit;
    }

    public void setTrainTimeUpLimit(Integer trainTimeUpLimit) {
        this.trainTimeUpLimit = trainTimeUpLimit;
    }

    public String getTrcNumber() {
        return trcNumber;
    }

    public void setTrcNumber(String trcNumber) {
        this.trcNumber = trcNumber;
    }

    public PhysicalExaminationResult getTrunkNeck() {
        return trunkNeck;
    }

    public void setTrunkNeck(PhysicalExaminationResult trunkNeck) {
        this.trunkNeck = trunkNeck;
    }

    public String getTruthfulDeclaration1() {
        return truthfulDeclaration1;
    }

    public void setTruthfulDeclaration1(String truthfulDeclaration1) {
        this.truthfulDeclaration1 = truthfulDeclaration1;
    }

    public String getTruthfulDeclaration2() {
        return truthfulDeclaration2;
    }

    public void setTruthfulDeclaration2(String truthfulDeclaration2) {
        this.truthfulDeclaration2 = truthfulDeclaration2;
    }

    public TrainType getType() {
        return type;
    }

    public void setType(TrainType type) {
        this.type = type;
    }

    /**
     * The photo-related fields here are plain Strings, while agentPhoto and
     * tempResidenceCertificate hold AgentBusiness objects.
     */
    private String driverLicenseApplyPhoto;

    private String healthFormPhoto;

    private String idPhoto;

    private String identityPhoto;

    private String photo;

    private String receptionistName;

    private String registerApplyPhoto;

    private String registerSitePhoto;

    private String residencePermitPhoto;

    /**
     * Transient list of students of this same type; it is in excludeFields and is never filled in
     * this class.
     */
    private transient List<DriverStudent> excludeStudentList;

    private TrainKind kind;

    private StudentExpired isExpired;

    private YesNoType localCity;

    /**
     * busId, busId2, busDate, busDateFrom and busDateTo are all in excludeFields.
     */
    private String busId;

    private String busId2;

    private String busDate;

    private String busDateFrom;

    private String busDateTo;

    /**
     * The three boolean read flags default to false and are settable only through their setters.
     */
    private boolean readChargeItemSumList;

    private boolean readChargeItemList;

    private boolean readFeeAuditProject;

    /**
     * Backing fields for the overridden operator and operateTime accessors above.
     */
    private String operator;
    private String operateTime;

    @Override
    public List<String> readExcludePropertys() {
        // Adds directly to the list the base method returns; whether that list is new on each call
        // or shared is decided by the base class.
        List<String> excludePropertys = super.readExcludePropertys();
        // Appends every name in excludeFields in array order without checking for names already
        // present, so the list grows by the array's length on each call.
        for (int i = 0; i < excludeFields.length; i++) {
            excludePropertys.add(DriverStudent.excludeFields[i]);
        }
        return excludePropertys;
    }

    private AgentBusiness tempResidenceCertificate;

    /**
     * Each new instance registers three names through addExcludeProperty; of these, only "summary"
     * names a field declared in this class.
     */
    public DriverStudent() {
        // Construction is the only place these three names are added, so they are in place before
        // any getter or setter is called.
        this.addExcludeProperty("summary");
        this.addExcludeProperty("totalReceivedAmount");
        this.addExcludeProperty("totalOweFee");
    }

}
