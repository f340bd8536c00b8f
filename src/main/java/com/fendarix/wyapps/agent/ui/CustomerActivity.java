/*
 * Holds the main screen: a fragment container on top and four tab buttons below. Each tap calls
 * showTab, which recolours every tab's icon and label and swaps in that tab's fragment. onCreate
 * also starts the message service and the caller-ID data service. Results of requests the activity
 * starts itself are handed on to every fragment it holds.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravofen.android.base.BaseFragmentActivity;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.service.LoadStudentInfoForPhoneService;

/**
 * 主界面：上方是当前模块的碎片，下方四个模块——客户、报名、设置、招生统计。
 */
public class CustomerActivity extends BaseFragmentActivity {

	/**
	 * The five arrays are parallel and indexed by tab number, so they must keep the same length
	 * and order. Adding a tab means adding one entry to each array and a case in createFragment.
	 */
	private static final int[] TAB_IDS = { R.id.customer_btnModule01, R.id.customer_btnModule02,
			R.id.customer_btnModule03, R.id.customer_btnModule04 };
	private static final int[] IMG_IDS = { R.id.customer_btnModule01_img, R.id.customer_btnModule02_img,
			R.id.customer_btnModule03_img, R.id.customer_btnModule04_img };
	private static final int[] TEXT_IDS = { R.id.customer_btnModule01_tv, R.id.customer_btnModule02_tv,
			R.id.customer_btnModule03_tv, R.id.customer_btnModule04_tv };
	private static final int[] SELECTED = { R.drawable.customer_module_click, R.drawable.add_module_click,
			R.drawable.ad_module_click, R.drawable.recruit_click };
	private static final int[] NORMAL = { R.drawable.customer_module_normal, R.drawable.add_module_normal,
			R.drawable.ad_module_normal, R.drawable.recruit_normal };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int tab = i;
			findViewById(TAB_IDS[i]).setOnClickListener(v -> showTab(tab));
		}
		// On a recreate the fragment manager restores the current fragment, so tab 0 is forced
		// only on a fresh start.
		if (savedInstanceState == null) {
			showTab(0);
		}
		// services the main screen starts: new messages, and the customers' numbers for caller ID
		com.fendarix.wyapps.agent.service.GetMessageService.startService(this, com.fendarix.wyapps.agent.service.GetMessageService.ACTION);
		LoadStudentInfoForPhoneService.startIfNotRunning(this, LoadStudentInfoForPhoneService.SERVICE_NAME);
	}

	/** 切换到第 tab 个模块（从 0 起） */
	public void showTab(int tab) {
		// Every tab is repainted on each switch: the chosen tab gets its SELECTED icon and orange
		// text, and the rest get NORMAL and grey.
		for (int i = 0; i < TAB_IDS.length; i++) {
			((ImageView) findViewById(IMG_IDS[i])).setBackgroundResource(i == tab ? SELECTED[i] : NORMAL[i]);
			((TextView) findViewById(TEXT_IDS[i])).setTextColor(Color.parseColor(i == tab ? "#FFA413" : "#A0A0A0"));
		}
		// replace drops whatever fragment the container held, and each switch builds a new
		// fragment, so a tab's state is not kept between switches.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.customer_fragment_container, createFragment(tab)).commit();
	}

	private Fragment createFragment(int tab) {
		switch (tab) {
		// tab 0 (customers) and tab 1 (report a customer)
		case 0:
			return CustomerListGroupFragment.newInstance();
		case 1:
			return CustomerEditFragment.newInstance(1);
		// tab 2 (settings)
		case 2:
			return SettingFragment.newInstance("2");
		// tab 3 (enrolment statistics)
		case 3:
			return CustomerRankGroupFragment.newInstance();
		// Any index outside 0..3 gets an empty Fragment instead of failing.
		default:
			return new Fragment();
		}
	}

	/** 碎片用界面自身发起的请求，其结果也交给碎片 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes with zero upper 16 bits belong to requests started by the activity itself. For
		// example, code 1 shifted right by 16 is 0, so its result goes to every fragment.
		if ((requestCode >> 16) == 0) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
