/*
 * Serializable holder for two class-hour totals and two integer state values.
 */
package unnamed;

import java.io.Serializable;

/**
 * 学时汇总
 */
public class ClassHourSummary implements Serializable {

	/**
	 * Boxed Double, so a total can stay null when absent; the int state fields default to 0
	 * instead.
	 */
	private Double totalClassHour;

	private Double totalClassHour2;

	private int stateFrom;

	private int stateTo;

	public ClassHourSummary() {

	}

	public Double getTotalClassHour() {
		return totalClassHour;
	}

	public void setTotalClassHour(Double totalClassHour) {
		this.totalClassHour = totalClassHour;
	}

	public Double getTotalClassHour2() {
		return totalClassHour2;
	}

	public void setTotalClassHour2(Double totalClassHour2) {
		this.totalClassHour2 = totalClassHour2;
	}

	public int getStateFrom() {
		return stateFrom;
	}

	public void setStateFrom(int stateFrom) {
		this.stateFrom = stateFrom;
	}

	public int getStateTo() {
		return stateTo;
	}

	public void setStateTo(int stateTo) {
		this.stateTo = stateTo;
	}

}
