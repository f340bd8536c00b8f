/*
 * Edits a student contact record that another screen stored as the application's selected item, or
 * builds a new one when nothing is selected. onCreate reads the selection and onCreateView wires
 * the form, so fillForm can copy the record into the fields. Three picker fields open
 * SelectorActivity and take the result back through onActivityResult. The two save buttons
 * validate name and phone, lock themselves and call saveCustomerData, which sends request 65. The
 * callback thread passes success to SaveResultHandler on the UI thread, which clears the form and
 * shared state and returns to the customer list; failure unlocks the buttons.
 */
package com.fendarix.wyapps.agent.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.dravofen.android.base.BaseFragment;
import com.dravofen.common.CarType;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.utils.SelectorActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ContactInfo;
import unnamed.AgentFeeModeUtil;
import unnamed.LogUtil;
import unnamed.ListResult;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.Coach;
import unnamed.StringUtil;

/**
 * Implements ResponseCallback so that RequestSender reports the save request's outcome back to
 * this fragment.
 */
public class CustomerEditFragment extends BaseFragment implements ResponseCallback {

    private TextView topText;

    /**
     * Set once in onCreate from the application's selected item; a null value means the form
     * starts empty and saveCustomerData builds a new record.
     */
    private ContactInfo customer;
    private int         index;
    private EditText    editName;
    private EditText    editPhone;
    private EditText    editRemark;

    private View view;

    private Button     yesBtn;
    private ProgressBar progressBar;
    private TextView    mSpinnerCarType;
    private TextView    mSpinnerGround;
    private TextView    mSpinnerCoach;
    private TextView    addStudent;

    /**
     * Created in onCreate on the thread that runs it, so messages posted from the network callback
     * are handled on that thread's looper.
     */
    private SaveResultHandler  myHandler;
    private AgentApplication   agentApplication;
    private final        String TAG                   = CustomerEditFragment.class.getSimpleName();

    /**
     * Single runtime permission handed to AndPermission by checkCallLogPermission.
     */
    private String[] permissionCallLogArray = {"android.permission.READ_CALL_LOG"};

    /**
     * On API 23 and above the call-log permission is requested at runtime, and AddContactsActivity
     * opens only once it is granted. Below API 23 permissions are granted at install time, so the
     * activity opens at once.
     */
    private void checkCallLogPermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(context)
                    .runtime()
                    .permission(permissionCallLogArray)
                    .rationale(new Rationale<List<String>>() {
                        // AndPermission calls this before asking the system; the request goes
                        // ahead only if the user taps the confirm view, and taking it back happens
                        // only through the cancel view, because touches outside the dialog are
                        // disabled.
                        @Override
                        public void showRationale(Context context,
                                                  List<String> permissions,
                                                  final RequestExecutor executor) {
                            // 使用Dialog说明申请权限的用途，询问用户是否授权
                            final AlertDialog dialog = new AlertDialog.Builder(context).create();
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View convertView = inflater.inflate(R.layout.float_window_apply, null);
                            TextView sureApply = (TextView) convertView.findViewById(R.id.float_window_sure);
                            TextView cancelApply = (TextView) convertView.findViewById(R.id.float_window_cancel);
                            TextView textApply = (TextView) convertView.findViewById(R.id.float_window_text);
                            String text = "应用将申请以下权限用于用于快速报备新学员\n[读取手机通话记录]";
                            textApply.setText(text);
                            sureApply.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    executor.execute();//请求权限
                                    dialog.dismiss();
                                }
                            });
                            cancelApply.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    executor.cancel();//放弃授权
                                    dialog.dismiss();
                                }
                            });
                            // Dialog width is 85% of the screen width, for example a
                            // 1080-pixel-wide display gives (int)(1080 * 0.85) = 918 pixels.
                            WindowManager wm = getActivity().getWindowManager();
                            DisplayMetrics dm = new DisplayMetrics();
                            wm.getDefaultDisplay().getMetrics(dm);
                            int width = dm.widthPixels;
                            // The window attributes and custom layout are applied after show(), so
                            // they replace the window content the dialog installs when it is first
                            // shown.
                            dialog.show();
                            dialog.setCanceledOnTouchOutside(false);
                            Window dialogWindow = dialog.getWindow();
                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.width = (int) (width * 0.85);
                            dialogWindow.setAttributes(lp);
                            dialogWindow.setContentView(convertView);
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Intent intent = new Intent(getActivity(), AddContactsActivity.class);
                            CustomerEditFragment.this.startActivity(intent);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // Action for user declined.
                            try {
                                // The try only guards the toast; a failure is logged, and neither
                                // the permission result nor the screen is changed.
                                Toast.makeText(context, "批量报备需要获取通话记录权限!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                LogUtil.error(TAG, e);
                            }
                        }
                    })
                    .start();
        } else {
            Intent intent = new Intent(getActivity(), AddContactsActivity.class);
            CustomerEditFragment.this.startActivity(intent);
        }


    }

    /**
     * Only called from onCreateView once the views exist and customer is non-null. Name and phone
     * keep their empty default when the record has none, the remark is always copied, and the car
     * type field is explicitly blanked when the record has no type.
     */
    private void fillForm() {
        topText = (TextView) view.findViewById(R.id.fragment_customer_new_student_toptext);
        topText.setText("编辑学员资料");
        if (customer.getName() != null) {
            editName.setText(customer.getName());
        }
        if (customer.getPhone() != null) {
            editPhone.setText(customer.getPhone());
        }
        editRemark.setText(customer.getRemark());
        if (customer.getCarType() != null) {
            mSpinnerCarType.setText(customer.getCarType().getName());
        } else {
            mSpinnerCarType.setText("");
        }
        if (customer.getTrainGround() != null) {
            mSpinnerGround.setText(customer.getTrainGround().getName());
        }
        if (StringUtil.isNotEmpty(customer.getCoach())) {
            mSpinnerCoach.setText(customer.getCoach().getName());
        }
    }

    public static boolean isChinaPhoneLegal(String str) {
        if (TextUtils.isEmpty(str)) {
            //str值为null或""时返回false
            return false;
        }
        // Matches exactly eleven digits starting with 1, for example "13812345678" passes while
        // "1381234567" (ten digits) and "+8613812345678" fail. The check runs on the raw field
        // text, so a number typed with spaces fails here even though saving would strip them.
        return str.matches("^(1)\\d{10}$");
    }

    /**
     * Stores the index in the arguments bundle; the fragment's own setup reads the selection from
     * the application, not from this bundle.
     */
    public static CustomerEditFragment newInstance(int index) {
        CustomerEditFragment fragment = new CustomerEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the form back into a record and sends save request 65 to RequestSender; the outcome
     * arrives later in onCallbackFromThread or onCallbackFromThreadWithFail.
     */
    private void saveCustomerData() {
        ContactInfo contactInfo = new ContactInfo();
        if (customer != null) {
            // When editing, the fields are written into the object that onCreate got from
            // getSelectedItem rather than into a fresh record.
            contactInfo = customer;
        }
        contactInfo.setName(editName.getText().toString());
        // Every run of non-digits is removed before sending, so "138-1234-5678" is sent as
        // "13812345678".
        contactInfo.setPhone(editPhone.getText().toString().replaceAll("\\D+", ""));
        contactInfo.setRemark(editRemark.getText().toString());
        contactInfo.setCarType(CarType.getCarType(mSpinnerCarType.getText().toString()));
        // A blank ground field leaves the record's existing training ground unchanged instead of
        // clearing it.
        if (StringUtil.isNotBlank(mSpinnerGround.getText().toString())) {
            contactInfo.setTrainGround(
                    AgentFeeModeUtil.findTrainGround(mSpinnerGround.getText().toString()));
        }
        // The coach is resolved by exact name match against the application's employee list; the
        // first match gives a new Coach that carries only the id. If no name matches, the record's
        // previous coach stays as it was.
        if (StringUtil.isNotBlank(mSpinnerCoach.getText().toString())) {
            String coachName = mSpinnerCoach.getText().toString();
            for (Coach employee : agentApplication.getEmployees()) {
                if (coachName.equals(employee.getName())) {
                    Coach coach = new Coach();
                    coach.setId(employee.getId());
                    contactInfo.setCoach(coach);
                    break;
                }
            }
        }
        // 65：保存学员请求
        RequestSender.send(getActivity(), this,
                65,
                true, contactInfo);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picker uses its own request code (5 ground, 6 car type, 7 coach) and reports
        // success with result code 5; the chosen text arrives in the "select" extra and is shown
        // as is, to be parsed again in saveCustomerData.
        if (requestCode == 5 && resultCode == 5) {
            String select = data.getStringExtra("select");
            mSpinnerGround.setText(select);
        } else if (requestCode == 6 && resultCode == 5) {
            String select = data.getStringExtra("select");
            mSpinnerCarType.setText(select);
        } else if (requestCode == 7 && resultCode == 5) {
            String select = data.getStringExtra("select");
            mSpinnerCoach.setText(select);
        }

    }

    /**
     * Only request 65 is forwarded, as a bare message whose what is the command; the param map and
     * result are not passed to the handler.
     */
    @Override
    public void onCallbackFromThread(int command, Map<String, String> param, ListResult result) {
        Message message;
        switch (command) {
            case 65:
                message = myHandler.obtainMessage();
                message.what = command;
                myHandler.sendMessage(message);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCallbackFromThreadWithFail(int command, Map<String, String> param, ResponseError error) {
        System.out.println("--------------------" + error.getMessage());
        // Every failed command unlocks the buttons and restores the save button's background, but
        // only commands 33 and 65 show the error toast.
        progressBar.setVisibility(View.GONE);
        yesBtn.setClickable(true);
        addStudent.setClickable(true);
        yesBtn.setBackgroundResource(R.drawable.btn_login_pop_select_selector);
        switch (command) {
            case 33:
                error.makeToast(getActivity());
                break;
            case 65:
                error.makeToast(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Non-static inner handler, so it reaches the fragment's views, activity and application
     * object directly.
     */
    public class SaveResultHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            // While the fragment is hidden the message is dropped entirely, including unlocking
            // the save buttons.
            if (isHidden()) {
                return;
            }

            // Any exception in the reset sequence is logged and the remaining steps are skipped.
            try {
                if (message.what == 65) {
                    progressBar.setVisibility(View.GONE);
                    yesBtn.setClickable(true);
                    addStudent.setClickable(true);
                    yesBtn.setBackgroundResource(R.drawable.btn_login_pop_select_selector);
                    Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_LONG).show();
                    // All form fields are blanked so that the next visit to this screen starts
                    // empty.
                    editName.setText("");
                    editPhone.setText("");
                    editRemark.setText("");
                    mSpinnerCarType.setText("");
                    mSpinnerGround.setText("");
                    mSpinnerCoach.setText("");
                    // The bottom tab bar lives in the host activity's window, not in this
                    // fragment's view, so it is looked up through the activity window.
                    Window w = getActivity().getWindow();
                    ImageView customerImg = (ImageView) w
                            .findViewById(R.id.customer_btnModule01_img);
                    ImageView addImg = (ImageView) w
                            .findViewById(R.id.customer_btnModule02_img);
                    ImageView settingImg = (ImageView) w
                            .findViewById(R.id.customer_btnModule03_img);
                    ImageView statisticsImg = (ImageView) w
                            .findViewById(R.id.customer_btnModule04_img);
                    TextView customerText = (TextView) w
                            .findViewById(R.id.customer_btnModule01_tv);
                    TextView addText = (TextView) w
                            .findViewById(R.id.customer_btnModule02_tv);
                    TextView settingText = (TextView) w
                            .findViewById(R.id.customer_btnModule03_tv);
                    TextView statisticsText = (TextView) w
                            .findViewById(R.id.customer_btnModule04_tv);
                    // The first tab gets its clicked icon and orange text while the other three
                    // get normal icons and grey text, matching the customer list that is shown
                    // below.
                    customerImg.setBackgroundResource(R.drawable.customer_module_click);
                    addImg.setBackgroundResource(R.drawable.add_module_normal);
                    settingImg.setBackgroundResource(R.drawable.ad_module_normal);
                    statisticsImg.setBackgroundResource(R.drawable.recruit_normal);
                    customerText.setTextColor(Color.parseColor("#FFA413"));
                    addText.setTextColor(Color.parseColor("#A0A0A0"));
                    settingText.setTextColor(Color.parseColor("#A0A0A0"));
                    statisticsText.setTextColor(Color.parseColor("#A0A0A0"));
                    // The selection, grouped list and parameter map held by the application are
                    // reset to null and empty maps, so the list screen starts fresh and a later
                    // edit screen gets no stale record.
                    agentApplication.setSelectedItem(null);
                    HashMap<String, List<ContactInfo>> groupedItems = new HashMap<>(16);
                    agentApplication.setGroupedItems(groupedItems);
                    HashMap<String, String> paramMap = new HashMap<>(16);
                    agentApplication.setParamMap(paramMap);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // One pop is requested per back-stack entry before the list fragment replaces
                    // the container's contents.
                    for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                        fm.popBackStack();
                    }
                    CustomerListGroupFragment customerListGroupFragment = CustomerListGroupFragment
                            .newInstance();
                    fm.beginTransaction()
                            .replace(R.id.customer_fragment_container,
                                    customerListGroupFragment)
                            .commit();

                }
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            }
        }
    }

    /**
     * Runs before onCreateView, so customer, agentApplication and myHandler are ready before any
     * listener or fillForm uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selection is read once. When it is null, fillForm is skipped and saving builds a new
        // ContactInfo.
        agentApplication = (AgentApplication) getActivity().getApplication();
        customer = agentApplication.getSelectedItem();
        myHandler = new SaveResultHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is bound here, and each listener set below depends on them.
        view = inflater.inflate(R.layout.fragment_customer_edit, container, false);
        editName = (EditText) view.findViewById(R.id.fragment_customer_new_student_edit_name);
        editPhone = (EditText) view.findViewById(R.id.fragment_customer_new_student_edit_phone);
        editRemark = (EditText) view.findViewById(R.id.fragment_customer_new_student_edit03);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        mSpinnerCarType = (TextView) view.findViewById(R.id.spinner_cartype);
        mSpinnerGround = (TextView) view.findViewById(R.id.spinner_train_ground);
        mSpinnerCoach = (TextView) view.findViewById(R.id.spinner_train_coach);
        addStudent = (TextView) view.findViewById(R.id.add_new_student);

        // The car-type picker receives its choices from CarType.toListString and an empty name;
        // its result returns under request code 6.
        mSpinnerCarType.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent = new Intent(getActivity(), SelectorActivity.class);
               intent.putExtra("title", "选择车型");
               intent.putExtra("selectList", CarType.toListString());
               intent.putExtra("name", "");
               startActivityForResult(intent, 6);
           }
       });

        // The ground picker receives no list, only the name "coachingGrid"; its result returns
        // under request code 5.
        mSpinnerGround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectorActivity.class);
                intent.putExtra("title", "训练场地");
                intent.putExtra("name", "coachingGrid");
                startActivityForResult(intent, 5);
            }
        });
        // The coach picker receives only a title; its result returns under request code 7.
        mSpinnerCoach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectorActivity.class);
                intent.putExtra("title", "推荐教练");
                startActivityForResult(intent, 7);
            }
        });

        ImageView contactsButton = (ImageView) view.findViewById(R.id.fragment_customer_new_student_contacts_btn);
        yesBtn = (Button) view.findViewById(R.id.fragment_customer_new_student_yesbtn);
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the host activity as the context for both the permission request and its
                // rationale dialog.
                checkCallLogPermission(getActivity()); //请求打开通话记录授权
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order (name present, phone present, phone format), and only the
                // first failing check shows a toast.
                if (StringUtil.isEmpty(editName.getText())) {
                    Toast.makeText(getActivity(), "请输入新学员姓名", Toast.LENGTH_LONG).show();
                } else if (StringUtil.isEmpty(editPhone.getText())) {
                    Toast.makeText(getActivity(), "请输入新学员联系电话", Toast.LENGTH_LONG).show();
                } else if (!isChinaPhoneLegal(editPhone.getText().toString())) {
                    Toast.makeText(getActivity(), "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // Both save buttons stay locked until SaveResultHandler or the failure callback
                    // unlocks them, so they cannot send the request twice.
                    yesBtn.setClickable(false);
                    addStudent.setClickable(false);
                    yesBtn.setBackgroundResource(R.drawable.btn_login_search_normal);
                    // The keyboard is hidden using the name field's window token before the
                    // request is sent.
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editName.getWindowToken(), 0);
                    saveCustomerData();
                }
            }
        });
        addStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same checks and save as the save button, and the same lock while the request
                // runs.
                if (StringUtil.isEmpty(editName.getText())) {
                    Toast.makeText(getActivity(), "请输入新学员姓名", Toast.LENGTH_LONG).show();
                } else if (StringUtil.isEmpty(editPhone.getText())) {
                    Toast.makeText(getActivity(), "请输入新学员联系电话", Toast.LENGTH_LONG).show();
                } else if (!isChinaPhoneLegal(editPhone.getText().toString())) {
                    Toast.makeText(getActivity(), "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    yesBtn.setClickable(false);
                    addStudent.setClickable(false);
                    yesBtn.setBackgroundResource(R.drawable.btn_login_search_normal);
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Uses the phone field's window token to hide the keyboard; both fields share
                    // the fragment's window, so either token works.
                    imm.hideSoftInputFromWindow(editPhone.getWindowToken(), 0);
                    saveCustomerData();
                }
            }
        });
        // Prefill only when a record was selected; otherwise the form stays blank for a new
        // student.
        if (customer != null) {
            fillForm();
        }
        return view;
    }
}
