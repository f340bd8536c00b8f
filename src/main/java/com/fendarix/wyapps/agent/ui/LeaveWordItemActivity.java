/*
 * Shows one feedback entry, passed in through the intent as a Notice, and lets its owner edit the
 * text and type while it is still open. onCreate starts a background read of server time, loads
 * the Notice, then builds the views; initView reads every field from report, so it must come
 * after. A save stamps the entry with a leave date from serverTime when known, fills in the device
 * IPv4 address, and sends request 4113, whose reply decides whether the screen closes. Images in
 * the reply text open full screen, GIFs in a WebView and others in a zoomable view.
 */
package com.fendarix.wyapps.agent.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.photoview.PhotoView;
import com.fendarix.wyapps.agent.richtext.RichText;
import com.fendarix.wyapps.agent.widget.MyScrollView;
import com.fendarix.wyapps.agent.widget.NoEmoJiEditText;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DateUtils;
import unnamed.StringUtil;
import unnamed.ToastUtil;
import unnamed.ImageLoader2;
import unnamed.Notice;
import unnamed.ResponseError;
import unnamed.MessageUtil;
import unnamed.TaskExecutor;
import unnamed.ListResult;
import unnamed.ResponseCallback;
import unnamed.RequestSender;

public class LeaveWordItemActivity extends BaseActivity implements View.OnClickListener,ResponseCallback {
    private final String TAG = LeaveWordItemActivity.class.getSimpleName();
    private LinearLayout show,hide, reply,itemLayout, replyLayout;
    private RelativeLayout suggest, complaint,showImg;
    private CheckBox complaintCheckBox, suggestCheckBox;
    private NoEmoJiEditText text;
    private ProgressBar mProgress;
    private TextView content, contentText,itemDate,replyDate;
    private RichText replyText;
    private Notice report;
    private MyScrollView myScrool,replyScrool;
    /**
     * Leave date string sent with the update; filled in onCreate and overwritten on each save once
     * serverTime is known.
     */
    private String leaveDate;
    /**
     * Written by ServerTimeTask on a worker thread and read on the UI thread at save time, hence
     * volatile; zero means no server time has arrived yet.
     */
    private volatile long serverTime;

    /**
     * Builds a new SimpleDateFormat per call, with the default locale and time zone, so calls
     * never share formatter state.
     */
    public static String dateToString(Date time, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(time);
    }

    /**
     * Mobile data is checked before Wi-Fi. If neither is connected, notice.setIp is never called and
     * the ip field keeps its old value.
     */
    public void getIp(Notice notice) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Both branches also store the address in the activity's ip field as well as in the
        // Notice.
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            //判断当前网络是否已经连接
            notice.setIp(ip = getLocalIpAddress());
        } else if (wifiNetwork != null && wifiNetwork.isConnected()) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo gives the address as an int with the first octet in the lowest byte;
            // intToIp unpacks it in that order.
            String ipAddress = intToIp(wifiInfo.getIpAddress());
            notice.setIp(ip = ipAddress);

        }
    }

    /**
     * Goes through longToDate first, so any precision finer than the pattern is dropped; with the
     * seconds pattern used on save, milliseconds vanish. ParseException comes only from parsing
     * the formatted text back with the same pattern.
     */
    public static String longToString(long currentTime, String formatType) throws ParseException {
        Date date = longToDate(currentTime, formatType); // long类型转成Date类型
        return dateToString(date, formatType); // date类型转成String
    }

    /**
     * Formats and reparses the instant in the default time zone, truncating it to the pattern's
     * precision; for example, a value 1500 ms past a whole second comes back as that whole second
     * under a seconds pattern.
     */
    public static Date longToDate(long currentTime, String formatType)
            throws ParseException {
        Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
        String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
        return stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
    }

    /**
     * Text that does not match the pattern throws ParseException.
     */
    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        return formatter.parse(strTime);
    }

    /**
     * Returns the first IPv4 address that is not loopback, in interface order, or an empty string
     * if none exists or the lookup throws.
     */
    public String getLocalIpAddress() {
        String ipAddr = "";//ip地址
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface item = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = item.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress ip = enumIpAddr.nextElement();
                    //如果此 InetAddress 为环回地址，则返回 true；否则返回 false
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        ipAddr = ip.getHostAddress().toString();
                        // Leaves this interface's address loop; the check below then returns at
                        // once instead of moving on to the next interface.
                        break;
                    }
                }
                if (!TextUtils.isEmpty(ipAddr)) {
                    return ipAddr;
                }
            }
        } catch (Exception ex) {
        }
        return ipAddr;
    }


    /**
     * Reads the int low byte first: 0x0100A8C0 gives 192.168.0.1. Each shift is masked with 0xFF,
     * so the sign bits that >> copies in for negative values never reach the output.
     */
    public static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * Worker pool that runs ServerTimeTask off the UI thread.
     */
    private TaskExecutor baseThread = new TaskExecutor();

    /**
     * Reads report throughout, so it must run after onCreate has loaded it from the intent.
     */
    private void initView() {
        findViewById(R.id.problem_add_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView sure = (TextView) findViewById(R.id.sure);
        Button yesButton = (Button) findViewById(R.id.leave_add_yes_btn);
        sure.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        show = (LinearLayout) findViewById(R.id.content_layout);
        hide = (LinearLayout) findViewById(R.id.content_layout_hide);
        reply = (LinearLayout) findViewById(R.id.reply_layout);
        complaint = (RelativeLayout) findViewById(R.id.complaint_layout);
        suggest = (RelativeLayout) findViewById(R.id.suggest_layout);
        complaintCheckBox = (CheckBox) findViewById(R.id.complaint_ck);
        suggestCheckBox = (CheckBox) findViewById(R.id.suggest_ck);
        text = (NoEmoJiEditText) findViewById(R.id.content_edit);
        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        contentText = (TextView) findViewById(R.id.content_text);
        replyText = (RichText) findViewById(R.id.reply_text);
        replyLayout =(LinearLayout) findViewById(R.id.reply_date_layout);
        itemLayout= (LinearLayout) findViewById(R.id.item_date_layout);
        itemDate= (TextView) findViewById(R.id.item_date);
        replyDate= (TextView) findViewById(R.id.reply_date);
        myScrool=(MyScrollView)findViewById(R.id.my_scroll);
        replyScrool=(MyScrollView)findViewById(R.id.reply_scroll);
        showImg= (RelativeLayout) findViewById(R.id.show_img);
        img=(PhotoView) findViewById(R.id.img);
        imgWeb=(WebView)findViewById(R.id.img_web);
        TextView name=(TextView)findViewById(R.id.name);

        // Touching the outer scroll view lets the reply scroll view's parent intercept touches
        // again, undoing what the rich text listener below sets.
        myScrool.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                replyScrool.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        //解决内容（ScrollView）嵌套富文本（ScrollView）滑动卡顿问题
        replyText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Stops the parent from taking over the gesture so the rich text inside
                // replyScrool gets the scroll; returning false lets the view handle the event as
                // usual.
                replyScrool.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // The type string picks which box starts checked; any other or null type leaves both
        // unchecked.
        if ("SUGGEST".equals(report.getType())) {
            complaintCheckBox.setChecked(false);
            suggestCheckBox.setChecked(true);
        } else if ("COMPLAINT".equals(report.getType())) {
            complaintCheckBox.setChecked(true);
            suggestCheckBox.setChecked(false);
        } else {
            complaintCheckBox.setChecked(false);
            suggestCheckBox.setChecked(false);
        }

        // Multi-line without horizontal scrolling, so long feedback wraps inside the edit box.
        text.setSingleLine(false);
        text.setHorizontallyScrolling(false);
        text.setText(report.getContent());
        contentText.setText(report.getContent());
        itemDate.setText(report.getLeaveDate());
        if(StringUtil.isNotEmpty(report.getReplyDate())){
            replyDate.setText(report.getReplyDate());
        }
        // Status 1 shows the read-only view: text label, reply area and reply date, with no save
        // controls and the type boxes made unclickable. Any other status shows the editor and save
        // controls, and attaches click listeners to the boxes and their rows so they behave as a
        // radio pair.
        if (report.getStatus().equals(1)) {
            hide.setVisibility(View.VISIBLE);
            reply.setVisibility(View.VISIBLE);
            show.setVisibility(View.GONE);
            sure.setVisibility(View.GONE);
            yesButton.setVisibility(View.GONE);
            complaintCheckBox.setClickable(false);
            suggestCheckBox.setClickable(false);
            replyLayout.setVisibility(View.VISIBLE);
        } else {
            hide.setVisibility(View.GONE);
            reply.setVisibility(View.GONE);
            show.setVisibility(View.VISIBLE);
            sure.setVisibility(View.VISIBLE);
            yesButton.setVisibility(View.VISIBLE);
            complaintCheckBox.setOnClickListener(this);
            suggestCheckBox.setOnClickListener(this);
            complaint.setOnClickListener(this);
            suggest.setOnClickListener(this);
            replyLayout.setVisibility(View.GONE);
        }
        // Reply images become clickable only when there is reply content to render.
        if(StringUtil.isNotEmpty(report.getReplyContent())){
            replyText.setRichText(report.getReplyContent());
            replyText.setOnRichTextImageClickListener(new RichText.OnRichTextImageClickListener() {
                @Override
                public void onImageClick(List<String> urlList, int position) {
                    String imgUrl=urlList.get(position);
                    // Any URL containing gif anywhere goes to the WebView, which can play the
                    // animation; the URL is HTML-encoded before going into the img src. This
                    // branch uses the URL as given, while the other one prefixes the server
                    // address.
                    if(imgUrl.contains("gif")) {
                        //是GIF图片，使用WebView显示
                        showImg.setVisibility(View.VISIBLE);
                        img.setVisibility(View.GONE);
                        imgWeb.setVisibility(View.VISIBLE);
                        String url = "<HTML><Div align=\"center\" margin=\"20px\"><IMG src=\"" +TextUtils.htmlEncode(urlList.get(position)) + "\" margin=\"20px\"/></Div>";
                        initWebView(url);
                    }else{
                        //普通图，直接用ImageLoad 加载
                        ImageLoader2.with(LeaveWordItemActivity.this).load(AppContext.getServerAddress()+urlList.get(position)).into(img);
                        showImg.setVisibility(View.VISIBLE);
                        imgWeb.setVisibility(View.GONE);
                        img.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // The overlay, the image and any touch on the GIF WebView each hide the viewer; the
        // WebView listener returns false so the page still receives the touch.
        showImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //处于展示大图时，点击关闭
                showImg.setVisibility(View.GONE);
            }
        });
        imgWeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showImg.setVisibility(View.GONE);
                return false;
            }
        });
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImg.setVisibility(View.GONE);
            }
        });
    }

    private PhotoView img;//普通图片
    private WebView imgWeb;//gif图片
    /**
     * Shows the generated HTML at text zoom 200 in a single column; with no base URL the img src
     * must load as written. JavaScript is on and a JsBridge is exposed to the page as
     * window.android.
     */
    public void initWebView(String html){
        WebSettings settings =imgWeb.getSettings();
        settings.setLoadWithOverviewMode(true);
        imgWeb.setVerticalScrollBarEnabled(false);//是滚动条隐藏
        imgWeb.setHorizontalScrollBarEnabled(false);//是否显示横向滚动条来指示当前的滚动位置
        /**
         * 设置文本的缩放倍数，默认为 100
         */
        settings.setTextZoom(200);
        // 设置启动可以弹出更多的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        imgWeb.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link loads stay inside this WebView instead of going to
        // another app.
        imgWeb.setWebViewClient(new WebViewClient());
        //获取到了Javascript调用过来的参数
        imgWeb.addJavascriptInterface(new JsBridge(getApplication()), "android");

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //在一列显示所有的内容
        //加载标准数据
        imgWeb.loadDataWithBaseURL(null,html,"text/html","utf-8",null);
    }
    public class JsBridge {
        public Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void returnAndroid(String result) {
            // Empty results are ignored; any other text is shown as a short toast.
            if (result.isEmpty() || "".equals(result)) {
                return;
            }

            Toast.makeText(getApplication(), result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set by getIp together with the Notice's ip.
     */
    private String ip;
    @Override
    public void onClick(View v) {
        // Both save controls run the same steps; the type boxes and their rows keep at most one
        // box checked.
        switch (v.getId()) {
            case R.id.leave_add_yes_btn://保存
                // Empty text is rejected before any other check.
                if (StringUtil.isEmpty(text.getText().toString())) {
                    MessageUtil.show(this, "请输入内容");
                } else {
                    // Only the user who owns the entry may save it.
                    if(!report.getUserId().equals(AppContext.userId)){
                        MessageUtil.show(this,"不是同个人不能进行保存");
                    }else{
                        mProgress.setVisibility(View.VISIBLE);
                        try {
                            String str = text.getText().toString();
                            report.setContent(str);
                            // If both boxes were checked, SUGGEST wins because it is set last;
                            // with neither checked the type keeps its earlier value.
                            if (complaintCheckBox.isChecked()) {
                                report.setType("COMPLAINT");
                            }
                            if (suggestCheckBox.isChecked()) {
                                report.setType("SUGGEST");
                            }
                            // The leave date comes from serverTime rather than the device clock,
                            // formatted to whole seconds; until that has come, leaveDate keeps the time
                            // taken in onCreate.
                            if (serverTime != 0) {
                                leaveDate = longToString(serverTime, "yyyy-MM-dd HH:mm:ss");
                            }
                            report.setLeaveDate(leaveDate);
                            // Fills the Notice's ip in place before sending; with no connection
                            // the previous ip stays.
                            getIp(report);
                            // Only the action key update is sent along with the Notice.
                            Map<String, String> params = new HashMap<String, String>(16);
                            params.put("action", "update");
                            // Request 4113 is answered in onCallbackFromThread or
                            // onCallbackFromThreadWithFail, and both hide the progress bar again.
                            RequestSender.send(this, this,
                                    4113, false, report, params);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            //获取InputMethodManager,隐藏软键盘

                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (ParseException e) {
                            // Only longToString throws here; in that case the request is never
                            // sent and the progress bar stays visible.
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Same save path as leave_add_yes_btn; initView shows and hides both controls
            // together.
            case R.id.sure://保存
                if (StringUtil.isEmpty(text.getText().toString())) {
                    MessageUtil.show(this, "请输入内容");
                } else {
                    if(!report.getUserId().equals(AppContext.userId)){
                        MessageUtil.show(this,"不是同个人不能进行保存");
                    }else{
                        mProgress.setVisibility(View.VISIBLE);
                        try {
                            String str = text.getText().toString();
                            report.setContent(str);
                            if (complaintCheckBox.isChecked()) {
                                report.setType("COMPLAINT");
                            }
                            if (suggestCheckBox.isChecked()) {
                                report.setType("SUGGEST");
                            }
                            if (serverTime != 0) {
                                leaveDate = longToString(serverTime, "yyyy-MM-dd HH:mm:ss");
                            }
                            report.setLeaveDate(leaveDate);
                            getIp(report);
                            Map<String, String> params = new HashMap<String, String>(16);
                            params.put("action", "update");
                            RequestSender.send(this, this,
                                    4113, false, report, params);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            //获取InputMethodManager,隐藏软键盘

                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Tapping a row or its box checks that type and unchecks the other, so tapping an
            // already checked box leaves it checked even though the box toggled itself first.
            case R.id.complaint_layout://投诉单选框被点击
                complaintCheckBox.setChecked(true);
                suggestCheckBox.setChecked(false);
                break;
            case R.id.complaint_ck://投诉单选框被点击
                complaintCheckBox.setChecked(true);
                suggestCheckBox.setChecked(false);
                break;
            case R.id.suggest_layout://建议单选框被点击
                complaintCheckBox.setChecked(false);
                suggestCheckBox.setChecked(true);
                break;
            case R.id.suggest_ck://建议单选框被点击
                complaintCheckBox.setChecked(false);
                suggestCheckBox.setChecked(true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_word_item);
        // Started before the views are built so the time may be ready by the first save; if it
        // fails or has not finished, serverTime stays 0.
        ServerTimeTask serverTimeTask = new ServerTimeTask();
        baseThread.getExecutor().execute(serverTimeTask);
        // leaveDate is still null on a new instance, so this always sets the device time as the
        // fallback.
        if (StringUtil.isEmpty(leaveDate)) {
            leaveDate =DateUtils.getCurrentTime();
        }
        // The Notice arrives as a Serializable extra keyed leaveWord; saves edit this object and
        // send it in the update.
        report = (Notice) getIntent().getSerializableExtra("leaveWord");
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onCallbackFromThread(int requestId, Map<String, String> params, ListResult result) {
        switch (requestId) {
            case 4113:
                // The reply text is the first item. A reply starting with OK means success, and
                // the length check keeps substring from throwing on shorter replies.
                String reply = (String) result.getItems().get(0);
                if (reply.length() >= 2 && "OK".equals(reply.substring(0, 2))) {
                    Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show();
                    // Result code 2 is set only on success, just before closing.
                    setResult(2);
                    finish();

                } else {
                    MessageUtil.show(this, reply);
                }
                mProgress.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onCallbackFromThreadWithFail(int requestId, Map<String, String> params, ResponseError e) {
        // A null error or one with an empty message falls back to a generic text; the progress bar
        // is hidden either way.
        if (null == e || !(StringUtil.isNotEmpty(e.getMessage()))) {
            ToastUtil.show(this, "操作失败");
        } else {
            ToastUtil.show(this, e.getMessage());
        }
        mProgress.setVisibility(View.GONE);
    }


    /**
     * Takes server time from the Date header of an HTTPS response, independent of the device
     * clock. URLConnection.getDate returns 0 when the header is missing, which keeps the onCreate
     * fallback in use, and any exception is only printed.
     */
    public class ServerTimeTask implements Runnable {

        @Override
        public void run() {
            try {
                URL url = new URL("https://www.baidu.com");
                URLConnection uc = url.openConnection();//生成连接对象
                uc.connect(); //发出连接
                serverTime = uc.getDate(); //取得网站日期时间（时间戳）
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
