/*
 * Carries one page of records plus three counts, all set by whoever parses a reply; nothing here
 * checks that the counts agree with the size of items.
 */
package com.dravofen.android.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次请求的结果：本页的记录和记录总数。
 */
public class CallbackResult<T> {

	/**
	 * Starts as an empty list, so getItems returns non-null unless setItems is given null.
	 */
	private List<T> items = new ArrayList<T>();
	private int total;
	private int pageTotal;
	private int remaining;

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}

	public int getRemaining() {
		return remaining;
	}

	public void setRemaining(int remaining) {
		this.remaining = remaining;
	}
}
