/*
 * Shows one customer record, taken from the application's selected item, and lets the user go
 * back, edit, delete or extend it, or call or text the customer. onCreateView inflates the layout,
 * reads the selected ContactInfo from AgentApplication, binds the views and then calls initView.
 * initView wires the buttons and fills the header, and initCustomerInfo fills the labelled detail
 * rows. Delete and extension requests go out through RequestSender with this fragment as the
 * callback, so the results come back to onCallbackFromThread or onCallbackFromThreadWithFail.
 */
package com.fendarix.wyapps.agent.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseFragment;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.widget.MyScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ContactInfo;
import unnamed.ImageLoader;
import unnamed.Md5Util;
import unnamed.ListResult;
import unnamed.PhoneActions;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.StringUtil;
import unnamed.ToastUtil;

/**
 * Acts as the ResponseCallback for every request it sends, so each result must be told apart by
 * its request code inside the callback methods.
 */
public class CustomerInfoFragment extends BaseFragment implements ResponseCallback{
	private View view;
	private final String TAG = CustomerInfoFragment.class.getSimpleName();
	
	private TextView name;
	private TextView phone;
	private ImageView photo;
	private ImageView sex;
	private TextView coachText;
	private TextView traingroundText;
	private TextView remarkText;
	private Button editBtn;
	private TextView deleteBtn;
	private Button callbtn;
	private Button smsbtn;
	private ImageView backBtn;
	private ContactInfo customer;
	private AgentApplication agentApplication;
	private RelativeLayout delay;
	private RelativeLayout mCustomer;//需要隐藏的布局
	private MyScrollView myScrollView;//有回调的scrollview
	private RelativeLayout mHide;//隐藏在里面的布局
	
	/**
	 * Fills each detail row as a tag/value pair: the tag label is set in code, and the value comes
	 * from the customer. Requires customer to be non-null, so initView calls it only inside its
	 * null check.
	 */
	private void initCustomerInfo(View view){
		//推荐教练
		TextView coachTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_coach);
		coachText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_coach);
		coachTag.setText("推荐教练");
		// Each row writes an explicit empty string when the source object is null, so the view
		// never keeps whatever text the layout defines.
		if(customer.getCoach() != null){
			coachText.setText(customer.getCoach().getName());
		}else{
			coachText.setText("");
		}
		
		//申请车型
		TextView cartypeTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_cartype);
		TextView cartypeText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_cartype);
		TextView applyTypeTag = (TextView) view.findViewById(R.id.fragment_customer_bao_bei_info_tag_apply_type);
		TextView applyTypeText = (TextView) view.findViewById(R.id.fragment_customer_bao_bei_info_text_apply_type);
		cartypeTag.setText("申请车型");
		if(customer.getCarType() != null){
			cartypeText.setText(customer.getCarType().getDesc());
		}else{
			cartypeText.setText("");
		}
		
		// The business-type row always gets its label and an empty value; nothing from the
		// customer is read for it.
		applyTypeTag.setText("业务种类");
		applyTypeText.setText("");
		//培训场地
		TextView trainTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_trainground);
		traingroundText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_trainground);
		trainTag.setText("训练场地");
		if(customer.getTrainGround() != null){
			traingroundText.setText(customer.getTrainGround().getName());
		}else{
			traingroundText.setText("");
		}
		
		//培训类型
		TextView trainTypeTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_traintype);
		TextView trainTypeText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_traintype);
		trainTypeTag.setText("培训类型");
		if(customer.getTrainType() != null){
			trainTypeText.setText(customer.getTrainType().getDesc());
		}else{
			trainTypeText.setText("");
		}
		
		//备注
		TextView remarkTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_remark);
		remarkText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_remark);
		remarkTag.setText("备注");
		if(customer.getRemark() != null){
			remarkText.setText(customer.getRemark());
		}else{
			remarkText.setText("");
		}
		
		//代理费结算方式
		TextView feeModeTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_agentFeeMode);
		TextView feeModeText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_agentFeeMode);
		feeModeTag.setText("代理费结算方式");
		if(customer.getAgentFeeProcessMode() != null){
			feeModeText.setText(customer.getAgentFeeProcessMode().getName());
		}else{
			feeModeText.setText("");
		}
		
		//代理费是否结算
		TextView feeSettleTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_AgentFeeSettle);
		TextView feeSettleText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_AgentFeeSettle);
		feeSettleTag.setText("代理费是否结算");
		if(customer.getAgentFeeSettle() != null){
			feeSettleText.setText(customer.getAgentFeeSettle().getDesc());
		}else{
			feeSettleText.setText("");
		}
		
		//学员来源
		TextView sourceTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_source);
		TextView sourceText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_source);
		sourceTag.setText("来源方式");
		if(customer.getSource() != null){
			sourceText.setText(customer.getSource().getDesc());
		}else{
			sourceText.setText("");
		}
		
		//客户状态
		TextView statusTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_status);
		TextView statusText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_status);
		statusTag.setText("客户状态");
		if(customer.getStatus() != null){
			statusText.setText(customer.getStatus().getDesc());
		}else{
			statusText.setText("");
		}
		
		
		//报名渠道
		TextView channelTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_channel);
		TextView channelText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_channel);
		channelTag.setText("报名渠道");
		// Channel and comeFrom sit on the nested student, so both the student and the field must
		// be non-null before the name is read.
		if(customer.getStudent() != null && customer.getStudent().getChannel() != null){
			channelText.setText(customer.getStudent().getChannel().getName());
		}else{
			channelText.setText("");
		}
		
		//多人报备
		TextView multiTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_ExistMultipleRecord);
		TextView multiText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_ExistMultipleRecord);
		multiTag.setText("多人报备");
		if(customer.getExistMultipleRecord() != null){
			multiText.setText(customer.getExistMultipleRecord().getDesc());
		}else{
			multiText.setText("");
		}
		//拥有者
		TextView ownerTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_owner);
		TextView ownerText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_owner);
		ownerTag.setText("拥有者");
		if(customer.getOwner() != null){
			ownerText.setText(customer.getOwner());
		}else{
			ownerText.setText("");
		}
		
		//学员来自
		TextView comeFromTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_comeFrom);
		TextView comeFromText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_comeFrom);
		comeFromTag.setText("学员来自");
		if(customer.getStudent() != null && customer.getStudent().getComeFrom() != null){
			comeFromText.setText(customer.getStudent().getComeFrom().getName());
		}else{
			comeFromText.setText("");
		}
		
		//首次联系时间
		TextView createTimeTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_CreateTime);
		TextView createTimeText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_CreateTime);
		createTimeTag.setText("首次联系时间");
		if(customer.getCreateTime() != null){
			createTimeText.setText(customer.getCreateTime());
		}else{
			createTimeText.setText("");
		}
		
		//下次跟进时间
		TextView nextTimeTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_nextTime);
		TextView nextTimeText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_nextTime);
		nextTimeTag.setText("下次跟进时间");
		if(customer.getNextTime() != null){
			nextTimeText.setText(customer.getNextTime());
		}else{
			nextTimeText.setText("");
		}
		
		//报名时间
		TextView regDateTag = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_tag_regDate);
		TextView regDateText = (TextView) view.findViewById(R.id.fragment_customer_baobei_info_text_regDate);
		regDateTag.setText("报名时间");
		if(customer.getRegDate() != null){
			regDateText.setText(customer.getRegDate());
		}else{
			regDateText.setText("");
		}
	}
	
	/**
	 * Must run after onCreateView has bound every view field, because it dereferences them without
	 * checks. Listeners are registered even when customer is null; only the extension row and the
	 * data filling are guarded.
	 */
	private void initView() {
		// The extension row is made visible and clickable only for a non-null customer whose
		// getDueExpire() is true; otherwise its visibility is left as the layout sets it.
		if (customer != null && customer.getDueExpire()){
			delay.setVisibility(View.VISIBLE);
			delay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends request code 68 with the customer; the answer arrives in
					// onCallbackFromThread under the same code.
					RequestSender.send(getActivity(), CustomerInfoFragment.this,
							68, true, customer);
				}
			});
		}
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the shared selection before leaving, so a later screen does not reuse
				// this customer.
				agentApplication.setSelectedItem(null);
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		editBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the edit screen with request code 1, passing the title text under the key
				// "top"; the customer itself is not put in the intent.
				Intent intent = new Intent(getActivity(), CustomerEditActivity.class);
				Bundle bd=new Bundle();
				bd.putString("top", "编辑学员资料");
				intent.putExtras(bd);
				startActivityForResult(intent, 1);
			}
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 1041 carries the customer; the success branch for this code resets
				// the shared list state.
				RequestSender.send(getActivity(), CustomerInfoFragment.this,
						1041, true, customer);
			}
		});
		
		callbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneActions.call(getActivity(), customer.getPhone());
			}
		});
		smsbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneActions.sendSms(getActivity(), customer.getPhone());
			}
		});
		// The header is filled only for a non-null customer; a null name or phone leaves that
		// field with its layout text.
		if(customer != null){
			if(customer.getName() != null){
				name.setText(customer.getName());
			}
			if(customer.getPhone() != null){
				phone.setText(customer.getPhone());
			}
			if(customer.getStudent() != null && StringUtil.isNotEmpty(customer.getStudent().getPhoto())){
				// The photo field is a path relative to the server, so it is joined onto
				// AppContext.getServerAddress() to form the full URL.
				String path = AppContext.getServerAddress() + customer.getStudent().getPhoto();
				// The view is tagged with the MD5 of the full URL before the asynchronous load
				// starts.
				photo.setTag(Md5Util.md5(path));
				ImageLoader.load(getActivity(), photo, path,
						new ImageLoader.Callback() {
							@Override
							@SuppressLint("NewApi")
							public void onLoaded(Drawable drawable, String imgKey) {
								// The callback may fire after the load completes, so it checks for
								// both a view and a drawable before setting the image.
								if (photo != null && drawable != null) {
									photo.setImageDrawable(drawable);
								}
							}
						});
			}
			// A sex code of 1 selects the male icon; any other code, including unknown ones, shows
			// the female icon.
			if(customer.getSex().getCode() == 1){
				sex.setBackgroundResource(R.drawable.sex_male);
			}else{
				sex.setBackgroundResource(R.drawable.sex_female);
			}
			// Passes the root view stored in onCreateView, which is already set because
			// onCreateView assigns it before calling initView.
			initCustomerInfo(view);
		}
	}

	/**
	 * The arguments bundle is left empty; the customer reaches the fragment through
	 * AgentApplication's selected item instead.
	 */
	public static CustomerInfoFragment newInstance() {
		CustomerInfoFragment fragment = new CustomerInfoFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_customer_baobei_info, container, false); 
		agentApplication=(AgentApplication) getActivity().getApplication();
		// Depends on another screen having stored the selection before this fragment is created; a
		// null here leaves the header and details unfilled.
		customer = agentApplication.getSelectedItem();
		name=(TextView) view.findViewById(R.id.fragment_customer_baobei_info_nametext);
		phone=(TextView) view.findViewById(R.id.fragment_customer_baobei_info_phonetext);
		photo=(ImageView) view.findViewById(R.id.fragment_customer_baobei_info_photoimg);
		sex=(ImageView) view.findViewById(R.id.fragment_customer_baobei_info_seximg);
		callbtn=(Button) view.findViewById(R.id.fragment_customer_baobei_info_callbtn);
		smsbtn=(Button) view.findViewById(R.id.fragment_customer_baobei_info_smsbtn);
		backBtn=(ImageView) view.findViewById(R.id.fragment_customer_baobei_info_backbtn);
		editBtn=(Button) view.findViewById(R.id.fragment_customer_baobei_info_editbtn);
		deleteBtn=(TextView) view.findViewById(R.id.fragment_customer_baobei_info_deleteBtn);
		delay = (RelativeLayout) view.findViewById(R.id.fragment_customer_baobei_yanqi_img);
		mCustomer = (RelativeLayout) view.findViewById(R.id.customer_barr); //需要隐藏的布局
		myScrollView = (MyScrollView) view.findViewById(R.id.customer_scrollview);//有回调的scrollview
		mHide = (RelativeLayout) view.findViewById(R.id.customer_hide); //隐藏在里面的布局
		
		//使用scrollview的回调，来实现是否显示需要隐藏的部分
		myScrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
			
			@Override
			public void onScrollChanged(MyScrollView scrollView,int x, int y, int oldx, int oldy) {
				// The header bar appears once the scroll offset passes the height of the inner
				// block. For example, if mHide is 200 px tall, y = 250 shows it, while y = 200
				// hides it because the comparison is strict.
				if(y > mHide.getHeight()){
					mCustomer.setVisibility(View.VISIBLE);
				}else{
					mCustomer.setVisibility(View.GONE);
				}
				
			}
		});
		
		
		// Called last, after every findViewById above, since it relies on those fields.
		initView();
		return view;
	}

	@Override
	public void onCallbackFromThread(int requestCode,
									 Map<String, String> parameters, ListResult result) {
		// Codes other than 1041 and 68 are ignored.
		switch (requestCode) {
			//删除
			case 1041:{
				agentApplication.setSelectedItem(null);
				// Replaces the shared grouped items and parameter map with new empty maps of
				// initial capacity 16, so the list screen starts with no cached groups or filters.
				HashMap<String, List<ContactInfo>> groupInfo = new HashMap<String, List<ContactInfo>>(16);
				agentApplication.setGroupedItems(groupInfo);
				HashMap<String, String> paramMap = new HashMap<String, String>(16);
				agentApplication.setParamMap(paramMap);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// popBackStack only queues a pop, so the count stays fixed while this loop runs
				// and one pop is queued for each entry, emptying the whole stack.
				for(int i = 0; i < fm.getBackStackEntryCount(); i++){
					fm.popBackStack();
				}
				CustomerListGroupFragment fragment = CustomerListGroupFragment.newInstance();
				fm.beginTransaction().replace(R.id.customer_fragment_container, fragment).commit();
				ToastUtil.show(getActivity(), "删除成功");
			}
				break;
			//延期
			case 68:{
				// Uses the same back-stack reset and list replacement as the delete case but
				// leaves the selected item, groups and parameter map untouched.
				FragmentManager fm = getActivity().getSupportFragmentManager();
				for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
					fm.popBackStack();
				}
				CustomerListGroupFragment fragment = CustomerListGroupFragment.newInstance();
				fm.beginTransaction().replace(R.id.customer_fragment_container, fragment).commit();
				// Takes the first result item's string form and drops its first three characters
				// before showing the rest as the new due time.
				String dueTime = result.getItems().get(0).toString().substring(3);
				ToastUtil.show(getActivity(), "延期成功，到期时间：" + dueTime);
			}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCallbackFromThreadWithFail(int requestCode,
			Map<String, String> parameters, ResponseError error) {
		// Falls back to the generic failure text unless the error carries a non-empty message. For
		// example, a null error or one with an empty message shows the default text, while a
		// message such as "timeout" is shown as-is.
		String msg="操作失败";
		if(error!=null&&StringUtil.isNotEmpty(error.getMessage())){
			msg=error.getMessage();
		}
		ToastUtil.show(getActivity(), msg);
	}
}
