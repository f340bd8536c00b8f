/*
 * Serializable bean for one enrolment-statistics row: who it belongs to (owner, ownerType), two
 * report date strings, a sort value and two counts. It holds no logic, and every field starts null
 * and is read or written only through its getter and setter pair.
 */
package unnamed;

import java.io.Serializable;

/**
 * 招生统计
 */
public class CustomerReport implements Serializable {

	private String owner;

	private String ownerType;

	private String reportDate;

	private String reportDate2;

	private String sort;

	/**
	 * Boxed, so an unset count stays null, and unboxing an unset reportAmount or volume into an
	 * int throws NullPointerException.
	 */
	private Integer reportAmount;

	private Integer volume;

	public CustomerReport() {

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

	public String getReportDate() {
		return reportDate;
	}

	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}

	public String getReportDate2() {
		return reportDate2;
	}

	public void setReportDate2(String reportDate2) {
		this.reportDate2 = reportDate2;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public Integer getReportAmount() {
		return reportAmount;
	}

	public void setReportAmount(Integer reportAmount) {
		this.reportAmount = reportAmount;
	}

	public Integer getVolume() {
		return volume;
	}

	public void setVolume(Integer volume) {
		this.volume = volume;
	}

}
