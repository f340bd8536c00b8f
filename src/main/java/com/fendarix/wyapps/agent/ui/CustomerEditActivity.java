/*
 * Edits an existing customer's details, or creates a new customer, and submits them with request
 * code 65. onCreate takes the selected ContactInfo from the application object; when there is one,
 * fillForm pre-fills the form. Car type, training ground and coach are picked in SelectorActivity
 * under request codes 6, 5 and 7, and onActivityResult writes the chosen text back. Either save
 * button validates name and phone before saveCustomerData builds the ContactInfo and sends it. On
 * success the callback posts a message to SaveResultHandler, which resets shared application maps,
 * returns the form values as result 1 and finishes; on failure the buttons are re-enabled and the
 * error is shown.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.BaseFragmentActivity;
import com.dravofen.common.CarType;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.utils.SelectorActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AgentFeeModeUtil;
import unnamed.ContactInfo;
import unnamed.ListResult;
import unnamed.LogUtil;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.Coach;
import unnamed.StringUtil;

public class CustomerEditActivity extends BaseFragmentActivity implements ResponseCallback{
	
	private final String TAG = CustomerEditFragment.class.getSimpleName();
	/**
	 * Null means a new customer; when set, saveCustomerData writes the form values into this same
	 * object rather than into a new one.
	 */
	private ContactInfo customer;
	private EditText editName;
	private EditText editPhone;
	private EditText editRemark;
	private ProgressBar  progress;
	private TextView mSpinnerCarType;
	private TextView mSpinnerGround;
	private TextView mSpinnerCoach;
	private TextView addStudent;
	private Button yesBtn;
	private TextView toptext;
	private Handler handler=null;
	private AgentApplication agentApplication;
	private int index;
	/**
	 * Created on the main thread in onCreate, so messages posted from the request callback are
	 * handled there.
	 */
	private SaveResultHandler myHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_edit);
		agentApplication = (AgentApplication) getApplication();
		handler = new Handler();
		customer = agentApplication.getSelectedItem();
		myHandler = new SaveResultHandler();
		initView();
	}
	public void initView(){
		editName = (EditText) this.findViewById(R.id.fragment_customer_new_student_edit_name);
		editPhone = (EditText) this.findViewById(R.id.fragment_customer_new_student_edit_phone);
		editRemark = (EditText) this.findViewById(R.id.fragment_customer_new_student_edit03);
		progress = (ProgressBar) this.findViewById(R.id.progressbar);
		mSpinnerCarType =(TextView) this.findViewById(R.id.spinner_cartype);
		mSpinnerGround =(TextView) this.findViewById(R.id.spinner_train_ground);
		mSpinnerCoach =(TextView) this.findViewById(R.id.spinner_train_coach);
		addStudent =(TextView) this.findViewById(R.id.add_new_student);
		ImageView back = (ImageView) this.findViewById(R.id.fragment_customer_new_student_backbtn);
		yesBtn =(Button) this.findViewById(R.id.fragment_customer_new_student_yesbtn);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerEditActivity.this.finish();
			}
		});
		mSpinnerCarType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CustomerEditActivity.this, SelectorActivity.class);
				intent.putExtra("title", "选择车型");
				// Request code 6; the car type list comes from CarType.toListString.
				intent.putExtra("selectList", CarType.toListString());
				startActivityForResult(intent, 6);
			}
		});
		
		mSpinnerGround.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CustomerEditActivity.this, SelectorActivity.class);
				intent.putExtra("title", "训练场地");
				// Request code 5; unlike car type, no list is passed, only a name extra.
				intent.putExtra("name", "coachingGrid");
				startActivityForResult(intent, 5);
			}
		});
		
		mSpinnerCoach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CustomerEditActivity.this, SelectorActivity.class);
				intent.putExtra("title", "推荐教练");
				// Request code 7, with only a title extra.
				startActivityForResult(intent, 7);
			}
		});
		
		// Both save buttons check that name and phone are present, then show progress. They
		// disable both buttons until the success handler or the failure callback re-enables them.
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Name is checked before phone, so with both empty only the name message is shown
				// and nothing is sent.
				if(StringUtil.isEmpty(editName.getText())){
					Toast.makeText(CustomerEditActivity.this, "请输入新学员姓名", Toast.LENGTH_LONG).show();
					return;
				}
				
				if(StringUtil.isEmpty(editPhone.getText())){
					Toast.makeText(CustomerEditActivity.this, "请输入新学员联系电话", Toast.LENGTH_LONG).show();
					return;
				}
				progress.setVisibility(View.VISIBLE);
				yesBtn.setClickable(false);
				addStudent.setClickable(false);
				// The normal drawable stands in for a disabled look until the selector drawable is
				// restored on success or failure.
				yesBtn.setBackgroundResource(R.drawable.btn_login_search_normal);
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editName.getWindowToken(), 0); 
				saveCustomerData();
			}
		});
		
		addStudent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(StringUtil.isEmpty(editName.getText())){
					Toast.makeText(CustomerEditActivity.this, "请输入新学员姓名", Toast.LENGTH_LONG).show();
					return;
				}
				
				if(StringUtil.isEmpty(editPhone.getText())){
					Toast.makeText(CustomerEditActivity.this, "请输入新学员联系电话", Toast.LENGTH_LONG).show();
					return;
				}
				progress.setVisibility(View.VISIBLE);
				yesBtn.setClickable(false);
				addStudent.setClickable(false);
				yesBtn.setBackgroundResource(R.drawable.btn_login_search_normal);
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editPhone.getWindowToken(), 0); 
				saveCustomerData();
			}
		});
		
		// Only in edit mode; a new customer keeps the layout's own title and empty fields.
		if(customer!=null){
			fillForm();
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each selector must return result code 5 for its value to be used; any other result, such
		// as a cancel, leaves the field as it was.
		switch (requestCode) {
			case 5:{
				if(resultCode==5){
					String select = data.getStringExtra("select");
					mSpinnerGround.setText(select);
				}
				return;
			}
			case 6:{
				if(resultCode==5){
					String select = data.getStringExtra("select");
					mSpinnerCarType.setText(select);
				}
				return;
			}
			case 7:{
				if(resultCode==5){
					String select = data.getStringExtra("select");
					mSpinnerCoach.setText(select);
				}
				return;
			}
		}
	}
	public class SaveResultHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			try {
				// Only request code 65 is posted here, by onCallbackFromThread.
				if (message.what == 65){
					// For a new customer this stores null, since the new ContactInfo exists only
					// inside saveCustomerData.
					agentApplication.setSelectedItem(customer);
					progress.setVisibility(View.GONE);
					yesBtn.setClickable(true);
					addStudent.setClickable(true);
					yesBtn.setBackgroundResource(R.drawable.btn_login_pop_select_selector);
					// Replaces the application's grouped items and parameter map with fresh empty
					// maps of initial capacity 16.
					HashMap<String, List<ContactInfo>> groupedItems = new HashMap<String, List<ContactInfo>>(16);
					agentApplication.setGroupedItems(groupedItems);
					HashMap<String, String> paramMap = new HashMap<String, String>(16);
					agentApplication.setParamMap(paramMap);
					Intent intent = new Intent(CustomerEditActivity.this,CustomerInfoActivity.class);
					intent.putExtra("name", editName.getText().toString());
					intent.putExtra("phone", editPhone.getText().toString());
					intent.putExtra("remark", editRemark.getText().toString());
					intent.putExtra("carType", mSpinnerCarType.getText().toString());
					intent.putExtra("trainGround", mSpinnerGround.getText().toString());
					intent.putExtra("coach", mSpinnerCoach.getText().toString());
					// Result code 1 carries the raw text of every field, read before the activity
					// finishes.
					CustomerEditActivity.this.setResult(1, intent);
					CustomerEditActivity.this.finish();
					Toast.makeText(CustomerEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				LogUtil.error(TAG, e);
			}
		}
	}
	private void fillForm(){
		toptext=(TextView)findViewById(R.id.fragment_customer_new_student_toptext);
		toptext.setText("编辑学员资料");
		if(customer.getName()!=null){
			editName.setText(customer.getName());
		}
		if(customer.getPhone()!=null){
			editPhone.setText(customer.getPhone());
		}
		// Remark is set even when null, unlike name and phone.
		editRemark.setText(customer.getRemark());
		// If the car type or its description is empty, the field is shown blank.
		if(customer.getCarType()!=null && StringUtil.isNotEmpty(customer.getCarType().getDesc())){
			mSpinnerCarType.setText(customer.getCarType().getDesc());
		}else{
			mSpinnerCarType.setText("");
		}
		if(customer.getTrainGround()!=null){
			mSpinnerGround.setText(customer.getTrainGround().getName());
		}
		if(StringUtil.isNotEmpty(customer.getCoach())){
			mSpinnerCoach.setText(customer.getCoach().getName());
		}
	}
	private void saveCustomerData() {
		// A fresh ContactInfo is used only when there is no selected customer.
		ContactInfo contactInfo = new ContactInfo();
		if (customer != null){
			contactInfo = customer;
		}
		contactInfo.setName(editName.getText().toString());
		// Every run of non-digits is removed, so "(555) 123-4567" is sent as "5551234567".
		contactInfo.setPhone(editPhone.getText().toString().replaceAll("\\D+", ""));
		contactInfo.setRemark(editRemark.getText().toString());
		contactInfo.setCarType(CarType.getCarType(mSpinnerCarType.getText().toString()));
		// An empty ground field leaves the ground already stored on an existing customer
		// unchanged.
		if (StringUtil.isNotEmpty(mSpinnerGround.getText().toString())){
			contactInfo.setTrainGround(AgentFeeModeUtil.findTrainGround(mSpinnerGround.getText().toString()));
		}
		// Resolve the selected coach name to the matching employee
		if (StringUtil.isNotEmpty(mSpinnerCoach.getText().toString())) {
			// With no stored coach, the employee whose name matches gets a coach holding only the
			// id. With a stored coach whose name differs from the field, the match gets id and
			// name. An unchanged name, or a name no employee has, keeps the current coach.
			if (customer == null || !StringUtil.isNotEmpty(customer.getCoach())){
				String coachName = mSpinnerCoach.getText().toString();
				for (Coach employee : agentApplication.getEmployees()){
					if (coachName.equals(employee.getName())) {
						Coach coach = new Coach();
						coach.setId(employee.getId());
						contactInfo.setCoach(coach);
						break;
					}
				}
			}else if (!mSpinnerCoach.getText().toString().equals(customer.getCoach().getName())) {
				String coachName = mSpinnerCoach.getText().toString();
				for (Coach employee : agentApplication.getEmployees()){
					if (coachName.equals(employee.getName())) {
						Coach coach = new Coach();
						coach.setId(employee.getId());
						coach.setName(employee.getName());
						contactInfo.setCoach(coach);
						break;
					}
				}
			}
		}
		// Request code 65 links this send to both callbacks below.
		RequestSender.send(this, this, 65, true, contactInfo);
	}

	@Override
	public void onCallbackFromThread(int requestCode, Map<String, String> requestMap,ListResult result) {
		if (requestCode == 65) {
			// Only the request code is forwarded; the result list is not passed to the handler.
			Message msg = myHandler.obtainMessage();
			msg.what = requestCode;
			myHandler.sendMessage(msg);
		}
	}
	@Override
	public void onCallbackFromThreadWithFail(int requestCode,Map<String, String> requestMap, ResponseError error) {
		System.out.println("--------------------"+error.getMessage());
		// The form controls are restored for any failed request, but an error message appears only
		// for codes 65 and 33.
		progress.setVisibility(View.GONE);
		yesBtn.setClickable(true);
		addStudent.setClickable(true);
		yesBtn.setBackgroundResource(R.drawable.btn_login_pop_select_selector);
		switch (requestCode) {
		case 65:
			error.makeToast(this);
			break;
		case 33:
			error.makeToast(this);
			break;
		}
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
