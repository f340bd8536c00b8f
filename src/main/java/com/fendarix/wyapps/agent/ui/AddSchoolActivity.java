/*
 * Shows a list of school names passed in by the launching intent and lets the user add schools one
 * at a time to a history of school codes kept in SharedPreferences. Tapping a row's add button
 * flies a small car image along the row, then floats a red "+1" toward the count label. Only when
 * that second animation ends is the name matched against SchoolRepository, removed from the list,
 * and its code appended to the history. A Handler then refreshes the count, writes the
 * comma-joined codes back, and closes the screen once no names remain. Each exit the code triggers
 * sets RESULT_CANCELED.
 */
package com.fendarix.wyapps.agent.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceHelper;
import unnamed.SchoolInfo;
import unnamed.SchoolRepository;
import unnamed.StringUtil;
import unnamed.ToastUtil;

/**
 * 选择驾校
 *
 */
public class AddSchoolActivity extends BaseActivity {

	public final String TAG = AddSchoolActivity.class.getSimpleName();
	//驾校名称List
	public ArrayList<String> schoolNames = new ArrayList<String>();
	// 保存最近使用的驾校
	public List<String> historySchools = new ArrayList<String>();

	public ListView listView;
	public TextView countView;

	/**
	 * Display density factor read in onCreate, used to turn 30 dp into pixels for the flying car
	 * image.
	 */
	public float density;

	public SchoolListAdapter adapter;
	/**
	 * Assigned in initView and written by the handler, so handler messages must not arrive before
	 * initView has run.
	 */
	public SharedPreferences preferences;
	/**
	 * Reused buffer that receives countView's window position at the end of each car flight; the
	 * "+1" animation travels to it.
	 */
	public int[] location;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_school);
		if(schoolNames == null){
			schoolNames = new ArrayList<String>();
		}
		if(historySchools == null){
			historySchools = new ArrayList<String>();
		}
		location = new int[2];
		// The "searchSchoolNames" extra must be present, because ArrayList.addAll throws
		// NullPointerException on a null collection.
		schoolNames.addAll(getIntent().getStringArrayListExtra("searchSchoolNames"));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		initView();
	}

	@SuppressLint("HandlerLeak")
	/**
	 * 选择了1个驾校触发的动作
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			countView.setText("" + historySchools.size());
			String schoolCodes = joinCodes(historySchools);
			preferences.edit().putString("HistorySchoolCode",schoolCodes).commit();
			if(schoolNames.size() == 0){
				setResult(RESULT_CANCELED);
				AddSchoolActivity.this.finish();
			}
		}
	};

	public final void initView(){
		listView = (ListView) findViewById(R.id.add_school_listview);
		countView = (TextView) findViewById(R.id.add_school_count);
		ImageView backBtn = (ImageView)findViewById((R.id.school_image));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		adapter = new SchoolListAdapter();
		listView.setAdapter(adapter);
		preferences = PreferenceHelper.getPreferences(this);
		String hisSchoolCode = preferences.getString("HistorySchoolCode", "");
		// The stored format is what joinCodes builds, so "A1,B2" splits into A1 and B2; pieces
		// that fail StringUtil.isNotEmpty are dropped, and a code containing a comma would not
		// survive the round trip.
		String codes[] = hisSchoolCode.split(",");
		// Clearing first makes the list mirror only what is stored.
		historySchools.clear();
		for (String code : codes) {
			if(StringUtil.isNotEmpty(code)){
				historySchools.add(code);
			}
		}
		countView.setText("" + historySchools.size());

	}

	public class SchoolListAdapter extends BaseAdapter{
		/**
		 * A single shared field that each getView call overwrites; only the binding inside one
		 * call relies on it.
		 */
		public ViewHolder holder = null;

		@Override
		public int getCount() {
			return schoolNames.size();
		}

		@Override
		public Object getItem(int position) {
			return schoolNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AddSchoolActivity.this).inflate(R.layout.listview_add_school, null);
				holder.nameView = (TextView)convertView.findViewById(R.id.listview_addschool_name);
				holder.addButton = (Button)convertView.findViewById(R.id.listview_addschool_add);
				holder.carImage = (ImageView)convertView.findViewById(R.id.listview_addschool_car);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
				// A recycled row may carry a button switched to the click drawable by an earlier
				// tap, so the selector is restored here; setOnClickListener below marks the button
				// clickable again.
				holder.addButton.setBackground(ContextCompat.getDrawable(AddSchoolActivity.this, R.drawable.btn_login_pop_delete_selector));
			}
			holder.nameView.setText(schoolNames.get(position));
			// Tagging the button with its row's car image lets the click code find the start image
			// from the clicked view alone.
			holder.addButton.setTag(holder.carImage) ;
			holder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabling the button blocks repeat taps on this row while its animation
					// runs.
					v.setClickable(false);
					v.setBackground(ContextCompat.getDrawable(AddSchoolActivity.this, R.drawable.btn_login_pop_delete_click));
					ImageView carImage = (ImageView) v.getTag();
					int carLocation[] = new int[2];
					carImage.getLocationInWindow(carLocation);
					int buttonLocation[] = new int[2];
					v.getLocationInWindow(buttonLocation);
					ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
					ImageView view = new ImageView(AddSchoolActivity.this);
					// For example, density 2.0 gives a 60 by 60 pixel image.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (30 *
							density), (int) (30 *
							density));

					params.leftMargin = carLocation[0];
					params.rightMargin = carLocation[1];
					view.setLayoutParams(params);
					view.setImageDrawable(ContextCompat.getDrawable(AddSchoolActivity.this, R.drawable.add_school_car));
					// Added to the window's decor view so it can be drawn outside the list row's
					// bounds.
					decorView.addView(view);
					// The name is read at click time from the position this row was bound to.
					startFlyAnimation(view, buttonLocation, carLocation, schoolNames.get(position));

				}
			});

			return convertView;
		}
	}

	public class ViewHolder{
		public TextView nameView = null;
		public Button addButton = null;
		public ImageView carImage = null;
	}

	public final void startFlyAnimation(final View view, int[] start, final int[] target, final String schoolName){
		// Moves horizontally from the button's x to the car's x while staying at the car's y; the
		// button's y is not used.
		TranslateAnimation anim = new TranslateAnimation(start[0], target[0], target[1],
				target[1]);
		anim.setDuration(500);
		anim.setInterpolator(new LinearInterpolator());
		view.setAnimation(anim);
		anim.startNow();
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				// Read at animation end, so it reflects where the label sits in the window at that
				// moment.
				countView.getLocationInWindow(location);
				ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
				TextView plusOneView = new TextView(AddSchoolActivity.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = target[0];
				params.rightMargin = target[1];
				plusOneView.setLayoutParams(params);
				plusOneView.setText("+1");
				plusOneView.setTextColor(ContextCompat.getColor(AddSchoolActivity.this, R.color.red));
				decorView.addView(plusOneView);
				TranslateAnimation anim = new TranslateAnimation(target[0],location[0], target[1],
						location[1]);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(0);
				// A pivot of 0,0 relative to itself grows the text from its top-left corner,
				// doubling its size while it travels.
				ScaleAnimation sAnim = new ScaleAnimation(1, 2, 1, 2,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
				sAnim.setDuration(800);
				// false lets each child keep its own interpolator; setDuration(800) on the set
				// applies to both children, including the translate that set none.
				AnimationSet animationSet = new AnimationSet(false);
				animationSet.setFillAfter(false);
				animationSet.addAnimation(sAnim);
				animationSet.addAnimation(anim);
				animationSet.setDuration(800);
				plusOneView.startAnimation(animationSet);
				animationSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Every SchoolInfo with the tapped name is processed: the first removes
						// the name, and a later match succeeds only if schoolNames still holds
						// another copy, otherwise the failure toast shows.
						List<SchoolInfo> schools = SchoolRepository.getSchools(AddSchoolActivity.this);
						for(SchoolInfo school : schools){
							if(schoolName.equals(school.getSchoolName())){
								if(schoolNames.remove(schoolName)){
									historySchools.add(school.getSchoolCode());
									//驾校选择记录中添加选择的驾校
									adapter.notifyDataSetChanged();
									//修改SharedPreferences中的驾校记录
									handler.sendEmptyMessage(0);
								} else{
									ToastUtil.show(AddSchoolActivity.this, "添加失败！");
								}
							}
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}
		});
	}

	/**
	 * Same cancel behaviour as the header image; the View parameter gives it a click-callback
	 * signature.
	 */
	public void addSchoolBackBtn(View view){
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 将历史记录List中的所有驾校编号逗号分隔成1个字符串
	 */
	public final String joinCodes(List<String> schools){
		// For example, ["A1","B2"] builds "A1,B2," and the trailing comma is deleted to give
		// "A1,B2"; a null or empty list gives an empty string.
		StringBuffer buffer = new StringBuffer();
		if(schools != null && schools.size() >0){
			for(String code : schools){
				buffer.append(code).append(",");
			}
			buffer.deleteCharAt(buffer.length()-1);
		}
		return buffer.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key cancels and finishes; because every key returns false and super is never
		// called, other keys get no default handling from this method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			AddSchoolActivity.this.finish();
		}
		return false;
	}
}
