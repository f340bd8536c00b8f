/*
 * Reacts to call broadcasts by looking up the caller's number among stored customers and laying a
 * customer card over the screen as a system overlay window. The card is either a half panel 55% of
 * the screen tall or a full-screen panel with answer, speaker and hang-up controls; the "isHalf"
 * preference picks which. onReceive sends outgoing-call and call-state broadcasts to
 * handleCallState or handleCallStateFull, and both call showCustomerPopup, which builds the view
 * with initHalfView or initFullView and adds it using the shared layout params. The views and call
 * flags are static, so they outlast one onReceive call and carry over from ringing to off-hook to
 * idle.
 */
package com.fendarix.wyapps.agent.receiver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.phone.internal.telephony.ITelephony;
import com.dravofen.android.util.StringUtils;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.model.CustomerRecord;
import com.fendarix.wyapps.agent.utils.CustomerLookup;
import com.fendarix.wyapps.agent.widget.CustomerPopupWindow;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.LogUtil;
import unnamed.PreferenceHelper;
import unnamed.ToastUtil;

/**
 * Shows a customer overlay window for incoming and outgoing calls.
 */

public class PhoneBootReceiver extends BroadcastReceiver {
    static final String TAG = PhoneBootReceiver.class.getSimpleName();

    static WindowManager windowManager;

    /**
     * Non-null once a card has been inflated; showCustomerPopup builds nothing while it is set, so
     * only one card exists at a time.
     */
    static View popupView;
    private static TelephonyManager telephonyManager;
    private static TextView provinceText;
    private static TextView cityText;
    private static TextView nameText;
    private static TextView numberText;
    private static TextView[] dataTexts = new TextView[7];
    private static TextView[] customerTexts = new TextView[3];
    private static ImageView[] customerImages = new ImageView[3];
    private static ImageView avatarImage;
    private static LinearLayout customerDataBody;
    private static LinearLayout studentDataBody;
    /**
     * Set when a ringing state is seen, so a later idle state with no card shown can offer the
     * add-customer popup for that number.
     */
    private static boolean wasRinging = false;
    /**
     * Picks what the answer button does: false answers the ringing call, true toggles the speaker.
     * Outgoing calls in full mode start as true.
     */
    private static boolean callAnswered = false;
    private static boolean speakerOn = false;
    private static LinearLayout answerLayout;
    private static LinearLayout hangUpLayout;
    private static ImageView answerImage;
    private static TextView answerText;
    private static Chronometer callTimer;
    private static ImageButton closeButton;
    /**
     * Voice-call volume read just before the speaker is turned on, restored by disableSpeaker.
     */
    private static int savedVolume;
    private static ITelephony telephonyService;
    private static WindowManager.LayoutParams layoutParams;
    private static String phoneNumber;
    /**
     * True while no card is being built or shown. showCustomerPopup sets it to false before the
     * customer lookup and back to true on each early return, and the idle branches read it to
     * decide between dismissing and offering the add-customer popup.
     */
    static boolean popupIdle = true;
    /**
     * Copied from the "isHalf" preference on every broadcast that gets past the enable check. It
     * selects the handler, the layout and whether the answer button is updated.
     */
    private static boolean halfScreen = true;
    /**
     * Held weakly, so these refs may be cleared; contextRef.get() is used later by the init and
     * speaker methods.
     */
    private WeakReference<Intent> intentRef;
    private WeakReference<Context> contextRef;

    private boolean canUse;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            //各种关于电话状态的操作放这里
            contextRef = new WeakReference<>(context);
            intentRef = new WeakReference<>(intent);
            // The action splits outgoing-call broadcasts from call-state changes; any other action
            // falls through to the call-state switch.
            String action = intentRef.get().getAction();
            final SharedPreferences preferences = PreferenceHelper.getPreferences(context);
            // Defaults to true, so a missing preference leaves the feature on; false stops before
            // any state or view is touched.
            canUse = preferences.getBoolean("phoneIsCanUse", true);
            if (!canUse){ //如果不需要开启程序，则直接退出
                return;
            }
            halfScreen = preferences.getBoolean("isHalf", true);
            // Fetched again on every broadcast and stored in the static field that the init
            // methods and answerCall also read.
            telephonyManager = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);
            if (halfScreen){
                handleCallState(context, intent, action);
            }else {
                handleCallStateFull(context,intent,action);
            }
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
    }

    /**
     * 处理来电、去电结束时，小窗口
     */
    void handleCallState(Context context, Intent intent, String action) {
            // Outgoing calls show the card at once with the dialled number; the card has no answer
            // controls in half mode.
            if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) { //outgoing call
                phoneNumber = intentRef.get().getStringExtra("android.intent.extra.PHONE_NUMBER");
                showCustomerPopup(context, phoneNumber);
            } else { //may be incoming call
                // The broadcast's action is not checked beyond this point; the current call state
                // read from TelephonyManager decides the branch.
                switch (telephonyManager.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING: //incoming
                        phoneNumber = intentRef.get().getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        wasRinging = true;
                        showCustomerPopup(context, phoneNumber);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // do nothing
                        break;
                    case TelephonyManager.CALL_STATE_IDLE: //call ended
                        // A card is up, so reset the flags now and leave removal of the card to
                        // the task, which runs after 1000 ms on the thread that handled this
                        // broadcast.
                        if (!popupIdle) { //dismiss popup later
                            new Handler().postDelayed(new HangUpResetTask(this), 1000);
                            wasRinging = false;
                            callAnswered = false;
                        } else {
                            // finish up with straggler call this state
                            if (wasRinging && StringUtils.isNotEmpty(phoneNumber) && phoneNumber.length() >= 7) {
                                try {
                                    CustomerPopupWindow.showAddCustomerPopup(context, phoneNumber);
                                } catch (Exception ex) {
                                    LogUtil.error(TAG, ex);
                                }
                            }
                        }
                        break;
                }
            }
    }

        /**
         * 处理来电、去电时，全屏操作
         */
    void handleCallStateFull(Context context, Intent intent, String action) {
        if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) { //outgoing call
            phoneNumber = intentRef.get().getStringExtra("android.intent.extra.PHONE_NUMBER");
            // Set before the card is built so updateAnswerButton shows the speaker toggle instead
            // of an answer button, since an outgoing call needs no answering.
            callAnswered = true;
            showCustomerPopup(context, phoneNumber);
            // Only when a card was actually built; with popupIdle still true the answer views may
            // be null or belong to an earlier card.
            if (!popupIdle) {
                answerImage.setImageResource(R.drawable.speaker_open);
                answerText.setText("免提");
                answerLayout.setBackgroundResource(R.drawable.speaker_background);
            }
        } else { //may be incoming call
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING: //incoming
                    phoneNumber = intentRef.get().getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    callAnswered = false;
                    wasRinging = true;
                    showCustomerPopup(context, phoneNumber);
                    if (!popupIdle) {
                        // The timer stays hidden until the call goes off-hook.
                        callTimer.setVisibility(View.INVISIBLE);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //answered call
                    if (!popupIdle && callTimer != null) {
                        callTimer.setVisibility(View.VISIBLE);
                        // Counting starts from the moment the off-hook state arrives, so the
                        // display reads elapsed talk time from zero.
                        callTimer.setBase(SystemClock.elapsedRealtime());
                        callTimer.start();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE: //call ended
                    if (!popupIdle) { //dismiss popup later
                        if (callTimer != null) {
                            // Stops the display at the call's end; removing the card is left to
                            // the delayed task.
                            callTimer.stop();
                        }
                        new Handler().postDelayed(new SpeakerResetTask(this), 1000);
                        wasRinging = false;
                        callAnswered = false;
                    } else {
                        // finish up with straggler call this state
                        if (wasRinging && StringUtils.isNotEmpty(phoneNumber) && phoneNumber.length() >= 7) {
                            try {
                                CustomerPopupWindow.showAddCustomerPopup(context, phoneNumber);
                            } catch (Exception ex) {
                                LogUtil.error(TAG, ex);
                            }
                        }
                    }
                    break;
            }
        }
    }

    void showCustomerPopup(Context context, String phoneNumber) {
        try {
            // Broadcasts that arrive while a card exists, such as a second ringing state, change
            // nothing here.
            if (popupView == null) {
                // The toast only warns; the length check below still ends the call with popupIdle
                // reset.
                if (contextRef != null && contextRef.get() != null && StringUtils.isEmpty(phoneNumber)) {
                    ToastUtil.show(contextRef.get(), "无法取得来电号码！");
                }
                if (StringUtils.isEmpty(phoneNumber) || phoneNumber.length() < 7) {
                    popupIdle = true;//条件不符，需要重置该值
                    return;
                }
                // Only this parameter copy loses its spaces; it is the number shown on the card.
                phoneNumber = phoneNumber.replace(" ", "");
                CustomerLookup customerLookup = CustomerLookup.getInstance(context);
                // Cleared before the lookup so that the early returns below each put it back to
                // true; the flag stays false only once a view is built.
                popupIdle = false;
                // the lookup uses the number as it was received
                CustomerRecord customerRecord = customerLookup.findByPhone(PhoneBootReceiver.phoneNumber);
                if (customerRecord == null) {
                    popupIdle = true;//条件不符，需要重置该值
                    return;
                }
                String infoStr = customerRecord.getInfoJson();
                if (StringUtils.isEmpty(infoStr)) {
                    popupIdle = true;
                    return;
                }
                // Either init method replaces popupView and the static view fields. initFullView
                // has no try block of its own, so its exceptions reach the catch at the end of
                // this method.
                if (halfScreen){
                    initHalfView(context);
                }else {
                    initFullView(context);
                }
                studentDataBody.setVisibility(View.GONE);
                customerDataBody.setVisibility(View.VISIBLE);
                JSONObject jsonInfo = new JSONObject(infoStr);
                // The customer's school key selects a comma-separated preference value whose third
                // item is shown as the title.
                String agentSchool = customerRecord.getSchoolKey();
                // 设置标题显示
                String[] allLocations = AppPreferences.getPreferences(context).getString(agentSchool, "未知驾校").split(",");
                if (allLocations.length < 3) {
                    allLocations = Arrays.copyOf(allLocations, 3);
                }
                if (allLocations[2] == null) {
                    allLocations[2] = "未知驾校";
                }
                if (jsonInfo != null) {
                    cityText.setText(allLocations[2]);
                    avatarImage.setBackgroundResource(R.drawable.default_photo);
                    // getString throws if a key is missing from the JSON. The outer catch logs it,
                    // the view is then not added, and popupIdle stays false.
                    nameText.setText(jsonInfo.getString("name"));
                    numberText.setText(phoneNumber);

                    customerTexts[0].setText("报备时间：" + jsonInfo.getString("createDate"));
                    customerTexts[1].setText("最近联系时间：" + jsonInfo.getString("conactTime"));
                    customerTexts[2].setText("备注：" + jsonInfo.getString("remark"));
                    //对半模式下，不显示接听和挂断按钮，取消该操作。
                    if (!halfScreen){
                        // Only the full layout binds answerImage, answerText and answerLayout; the
                        // half layout leaves them untouched.
                        updateAnswerButton();
                    }
                    if (popupView != null) {
                        // adding the overlay may fail; the failure is only printed
                        try {
                            windowManager.addView(popupView, layoutParams);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
    }

    /**
     * Returns the larger of the display's height and width.
     */
    @SuppressWarnings("deprecation")
    private static int getScreenHeight(Context context) {
        // Both orientations return the longer side, so the half panel's height does not change
        // when the device is rotated.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        // Display.getSize exists from API 13; older releases read the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return getMaxDisplayDimension(display);
        } else {
            return (display.getHeight() > display.getWidth()) ? display.getHeight() : display.getWidth();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static int getMaxDisplayDimension(Display display) {
        Point size = new Point();
        display.getSize(size);
        // Example: a 1080×1920 display returns 1920 in either orientation.
        return (size.y > size.x) ? size.y : size.x;
    }

    private static WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams lParams = new WindowManager.LayoutParams();
        // A system window type, so the overlay draws above the dialer and the lock screen (from
        // Android 8 the application overlay type). Height is left unset; initHalfView and
        // initFullView set it.
        lParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // Full width, pinned to the top-left by the TOP gravity and the zero offsets.
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.x = 0;
        lParams.y = 0;

        lParams.format = PixelFormat.RGBA_8888;
        lParams.gravity = Gravity.TOP;
        // The window never takes focus, so keys and input method stay with the app below, while
        // touches outside the card pass through to it.
        lParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL //not lose the focus of activities.
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED //锁屏时也显示
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON //唤醒屏幕
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD; //关闭原始锁屏
        // Requests portrait while the overlay is shown.
        lParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        return lParams;
    }
    /**
     * 初始化Half窗口 及相关事件
     */
    void initHalfView(Context context){
        try {
            //init ui elements
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);
            }
            if (windowManager == null) {
                windowManager = (WindowManager) contextRef.get().getSystemService(Context.WINDOW_SERVICE);
            }
            if (layoutParams == null) {
                layoutParams = createLayoutParams();
            }

            // Multiplying before dividing keeps integer precision: 1920 * 55 / 100 = 1056 pixels
            // tall.
            int screen_h = getScreenHeight(context) * 55 / 100;
            layoutParams.height = screen_h;
            LayoutInflater layoutInflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Assigning popupView here is what makes showCustomerPopup skip later broadcasts until
            // something clears it.
            popupView = layoutInflater.inflate(R.layout.view_phone_half_ui, null);
            customerDataBody = (LinearLayout) popupView.findViewById(R.id.customer_data_body);
            studentDataBody = (LinearLayout) popupView.findViewById(R.id.student_data_body);
            provinceText = (TextView) popupView.findViewById(R.id.phone_title_province);
            cityText = (TextView) popupView.findViewById(R.id.phone_title_city);
            nameText = (TextView) popupView.findViewById(R.id.phone_ui_student_name);
            numberText = (TextView) popupView.findViewById(R.id.phone_ui_number);
            customerTexts[0] = (TextView) popupView.findViewById(R.id.customer_ui_data_text1);
            customerTexts[1] = (TextView) popupView.findViewById(R.id.customer_ui_data_text2);
            customerTexts[2] = (TextView) popupView.findViewById(R.id.customer_ui_data_text3);
            customerImages[0] = (ImageView) popupView.findViewById(R.id.phone_ui_data_img01);
            customerImages[1] = (ImageView) popupView.findViewById(R.id.phone_ui_data_img02);
            customerImages[2] = (ImageView) popupView.findViewById(R.id.phone_ui_data_img03);
            dataTexts[0] = (TextView) popupView.findViewById(R.id.phone_ui_data_text1);
            dataTexts[1] = (TextView) popupView.findViewById(R.id.phone_ui_data_text2);
            dataTexts[2] = (TextView) popupView.findViewById(R.id.phone_ui_data_text3);
            dataTexts[3] = (TextView) popupView.findViewById(R.id.phone_ui_data_text4);
            dataTexts[4] = (TextView) popupView.findViewById(R.id.phone_ui_data_text5);
            dataTexts[5] = (TextView) popupView.findViewById(R.id.phone_ui_data_text7);
            dataTexts[6] = (TextView) popupView.findViewById(R.id.phone_ui_data_text8);
            avatarImage = (ImageView) popupView.findViewById(R.id.phone_ui_student_img);
            closeButton = (ImageButton) popupView.findViewById(R.id.phone_ui_close);
            // The listener is built with this receiver instance.
            closeButton.setOnClickListener(new HalfCloseListener(this));
        }catch (Exception e){
            LogUtil.error(TAG,e);
        }
    }

    /**
     * 初始化window窗口 及相关控件事件
     */
    private void initFullView(Context context){
        //init ui elements
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) contextRef.get().getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (windowManager == null) {
            windowManager = (WindowManager) contextRef.get().getSystemService(Context.WINDOW_SERVICE);
        }
        if (layoutParams == null) {
            layoutParams = createLayoutParams();
        }

        // Full mode covers the whole screen height, unlike the 55% half panel.
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        LayoutInflater layoutInflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.view_phone_ui, null);
        customerDataBody = (LinearLayout) popupView.findViewById(R.id.customer_data_body);
        studentDataBody = (LinearLayout) popupView.findViewById(R.id.student_data_body);
        provinceText = (TextView) popupView.findViewById(R.id.phone_title_province);
        cityText = (TextView) popupView.findViewById(R.id.phone_title_city);
        nameText = (TextView) popupView.findViewById(R.id.phone_ui_student_name);
        numberText = (TextView) popupView.findViewById(R.id.phone_ui_number);
        customerTexts[0] = (TextView) popupView.findViewById(R.id.customer_ui_data_text1);
        customerTexts[1] = (TextView) popupView.findViewById(R.id.customer_ui_data_text2);
        customerTexts[2] = (TextView) popupView.findViewById(R.id.customer_ui_data_text3);
        customerImages[0] = (ImageView) popupView.findViewById(R.id.phone_ui_data_img01);
        customerImages[1] = (ImageView) popupView.findViewById(R.id.phone_ui_data_img02);
        customerImages[2] = (ImageView) popupView.findViewById(R.id.phone_ui_data_img03);
        dataTexts[0] = (TextView) popupView.findViewById(R.id.phone_ui_data_text1);
        dataTexts[1] = (TextView) popupView.findViewById(R.id.phone_ui_data_text2);
        dataTexts[2] = (TextView) popupView.findViewById(R.id.phone_ui_data_text3);
        dataTexts[3] = (TextView) popupView.findViewById(R.id.phone_ui_data_text4);
        dataTexts[4] = (TextView) popupView.findViewById(R.id.phone_ui_data_text5);
        dataTexts[5] = (TextView) popupView.findViewById(R.id.phone_ui_data_text7);
        dataTexts[6] = (TextView) popupView.findViewById(R.id.phone_ui_data_text8);
        closeButton = (ImageButton) popupView.findViewById(R.id.phone_ui_close);
        closeButton.setOnClickListener(new FullCloseListener(this));
        avatarImage = (ImageView) popupView.findViewById(R.id.phone_ui_student_img);
        callTimer = (Chronometer) popupView.findViewById(R.id.time);
        answerLayout = (LinearLayout) popupView.findViewById(R.id.phone_ui_answer);
        // The answer button always starts as "answer"; updateAnswerButton switches it to the
        // speaker toggle for outgoing calls.
        answerLayout.setVisibility(View.VISIBLE);
        hangUpLayout = (LinearLayout) popupView.findViewById(R.id.phone_ui_hang_up);
        answerImage = (ImageView) popupView.findViewById(R.id.phone_ui_answer_img);
        answerImage.setImageResource(R.drawable.answer_icon);
        answerText = (TextView) popupView.findViewById(R.id.phone_ui_answer_text);
        answerText.setText("接听");
        // The answer and hang-up buttons each get their own instance, told apart in onClick by
        // view id.
        answerLayout.setOnClickListener(new CallButtonListener());
        hangUpLayout.setOnClickListener(new CallButtonListener());
    }
    /**
     * button click listener for answer / hang up button
     */
    class CallButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.phone_ui_answer: /* answer button */
                        // The same button first answers a ringing call and afterwards switches
                        // between speaker and earpiece.
                        if (!callAnswered) {
                            //answer incoming call
                            answerCall();
                        } else {
                            //toggle speaker
                            if (!speakerOn) {
                                enableSpeaker();
                            } else {
                                disableSpeaker();
                            }
                        }
                        break;
                    case R.id.phone_ui_hang_up: /* hang up button */
                        //hang up
                        endCall();
                        break;
                }
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            }
        }
    }

    /**
     * Matches the button's icon, label and background to callAnswered: speaker toggle once the
     * call is answered, answer button before.
     */
    void updateAnswerButton() {
        if (callAnswered) {
            answerImage.setImageResource(R.drawable.speaker_open);
            answerText.setText("免提");
            answerLayout.setBackgroundResource(R.drawable.speaker_background);
        } else {
            answerImage.setImageResource(R.drawable.answer_icon);
            answerText.setText("接听");
            answerLayout.setBackgroundResource(R.drawable.answer_selector);
        }
    }

    void answerCall() {
        try {
            // getITelephony is a hidden TelephonyManager method, reached by reflection; the result
            // is stored but answering goes through the headset-key broadcasts below.
            Method method = TelephonyManager.class.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            telephonyService = (ITelephony) method.invoke(telephonyManager);
            pressHeadsetButtons(contextRef.get());
            // Set only if reflection and the broadcasts did not throw; otherwise the button stays
            // an answer button and the exception is logged.
            callAnswered = true;
            updateAnswerButton();
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
    }

    /**
     * Ends the active call through the hidden telephony binder obtained by reflection; any
     * failure, such as the method being absent, is only logged.
     */
    void endCall() {
        try {
            Method method = TelephonyManager.class.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            telephonyService = (ITelephony) method.invoke(telephonyManager);
            telephonyService.endCall();
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
    }

    // answers the ringing call by simulating headset hook presses
    private synchronized void pressHeadsetButtons(Context ctx) {
        try {
            // Every broadcast below reaches only receivers that hold this permission.
            String permission = "android.permission.CALL_PRIVILEGED";
            Intent keyDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
            // A headset-hook key down then up, the same press a wired headset button sends to pick
            // up a ringing call.
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
            keyDown.putExtra(Intent.EXTRA_KEY_EVENT, keyEventDown);
            ctx.sendOrderedBroadcast(keyDown, permission);

            Intent keyUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
            KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
            keyUp.putExtra(Intent.EXTRA_KEY_EVENT, keyEventUp);
            ctx.sendOrderedBroadcast(keyUp, permission);

            // Despite the variable name, "state" 1 announces a headset as plugged in, and the
            // later "state" 0 announces its removal. The flag limits delivery to receivers
            // registered at runtime.
            Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetUnPluggedintent.putExtra("state", 1);
            headSetUnPluggedintent.putExtra("microphone", 1);
            headSetUnPluggedintent.putExtra("name", "Headset");
            ctx.sendOrderedBroadcast(headSetUnPluggedintent, permission);

            // Press Button
            Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_HEADSETHOOK));
            ctx.sendOrderedBroadcast(buttonDown, permission);
            // Press Button Up
            Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
            buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                    KeyEvent.KEYCODE_HEADSETHOOK));
            ctx.sendOrderedBroadcast(buttonUp, permission);

            headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
            headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetUnPluggedintent.putExtra("state", 0);
            headSetUnPluggedintent.putExtra("microphone", 1);
            headSetUnPluggedintent.putExtra("name", "Headset");
            ctx.sendOrderedBroadcast(headSetUnPluggedintent, permission);
        } catch (Exception e) {
            // The fallback sends the plug, press and unplug sequence without the initial press.
            try {
                Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
                headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                headSetUnPluggedintent.putExtra("state", 1);
                headSetUnPluggedintent.putExtra("microphone", 1);
                headSetUnPluggedintent.putExtra("name", "Headset");
                String permission = "android.permission.CALL_PRIVILEGED";
                ctx.sendOrderedBroadcast(headSetUnPluggedintent, permission);
                Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
                buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_HEADSETHOOK));
                ctx.sendOrderedBroadcast(buttonDown, permission);
                Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK));
                ctx.sendOrderedBroadcast(buttonUp, permission);

                headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
                headSetUnPluggedintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
                headSetUnPluggedintent.putExtra("state", 0);
                headSetUnPluggedintent.putExtra("microphone", 1);
                headSetUnPluggedintent.putExtra("name", "Headset");
                ctx.sendOrderedBroadcast(headSetUnPluggedintent, permission);
            } catch (Exception e1) {
                // The last resort is a single key-up with no permission requirement.
                Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
                buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_HEADSETHOOK));
                ctx.sendOrderedBroadcast(buttonUp, null);
            }
        }
    }

    void enableSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) contextRef.get().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Enters in-call mode before reading the volume so the saved value is the
                // voice-call stream's current level.
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

                // The switch to the speaker and the jump to maximum volume happen only when the
                // speaker was off; the button and flag update either way.
                if (!audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager
                            .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                }
            }
            speakerOn = true;
            answerImage.setImageResource(R.drawable.speaker_close);
            answerText.setText("听筒");
            answerLayout.setBackgroundResource(R.drawable.answer_selector);
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
    }

    void disableSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) contextRef.get().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Returns the audio mode to normal before restoring the earpiece.
                audioManager.setMode(AudioManager.MODE_NORMAL);

                // Levels below 3 are restored as the maximum instead. Example: a saved 2 with a
                // maximum of 5 restores 5, and a savedVolume still at its default 0 (speaker never
                // enabled) also restores the maximum.
                if (savedVolume < 3) {
                    savedVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                }
                // The saved volume is written back only when the speaker was actually on.
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
                }
            }
            // Updated even when no AudioManager was available, so the button can disagree with the
            // real audio route.
            speakerOn = false;
            answerImage.setImageResource(R.drawable.speaker_open);
            answerText.setText("免提");
            answerLayout.setBackgroundResource(R.drawable.speaker_background);
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
    }
}
