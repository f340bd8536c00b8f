/*
 * Builds a poster screen. The intent's "title" extra selects one of seven theme containers, and
 * the "coach", "school", "phone" and "mobil" extras fill that theme's four text views. Each view
 * is placed after layout from the container's size, and the user can drag it or drop it in a
 * bottom zone to hide it. The user can also add frames holding typed text, a gallery image or a
 * downloaded QR code, and can move, scale and rotate them. The frames live in addFrameHolders, and
 * selectedFrameIndex names the current one; addMyFrame, selectMyFrame, adjustLocation,
 * ajustAddWord and deleteMyFrame all read and change these, so most frame operations need that
 * index to be valid first. Save and share take a snapshot of createLayout's drawing cache, but
 * only after the storage permission flow in checkPermission.
 */
package com.fendarix.wyapps.agent.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dravofen.android.base.AppContext;
import com.dravofen.android.base.BaseActivity;
import com.dravofen.tm.hr.domain.Employee;
import com.dravofen.tm.hr.domain.WorkStatus;
import com.fendarix.wyapps.agent.R;
import com.fendarix.wyapps.agent.martix.funny.addworddemo.view.AddWordFrame;
import com.fendarix.wyapps.agent.martix.funny.addworddemo.view.AddWordOutsideLinearLayout;
import com.fendarix.wyapps.agent.utils.AgentApplication;
import com.fendarix.wyapps.agent.widget.CustomSeekbar;
import com.fendarix.wyapps.agent.widget.MyScrollView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AdImageHelper;
import unnamed.AddWordHolder;
import unnamed.DebugLog;
import unnamed.DeviceNetUtil;
import unnamed.FrameBounds;
import unnamed.ImageLoader2;
import unnamed.ImageUtil;
import unnamed.ListResult;
import unnamed.LogUtil;
import unnamed.RequestSender;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.ScreenUtil;
import unnamed.StatusBarUtil;
import unnamed.StringUtil;
import unnamed.TaskExecutor;

/**
 * 创建海报类
 */
public class CreatePosterActivity extends BaseActivity implements OnClickListener, OnTouchListener, ResponseCallback, CustomSeekbar.ResponseOnTouch {


    /**
     * Log tag passed to LogUtil.error when the QR download or the permission-denied toast throws.
     */
    private static final String TAG = CreatePosterActivity.class.getSimpleName();
    // 用于描述选择相册返回
    private int selectPicture = 1;
    /**
     * Container whose drawing cache sets the size of a frame made from a gallery pick in
     * onActivityResult.
     */
    private RelativeLayout zLayout;
    /**
     * Kept for StatusBarUtil inside AddWordTouchListener, which runs as an inner class and needs
     * the activity as a Context.
     */
    private Context context; // 上下文
    private String title;
    private RelativeLayout recruit; // 招生就是这么简单
    private RelativeLayout comprehensive; // 让你的学员更了解你
    private RelativeLayout driver; // 心动不如行动
    private RelativeLayout add;
    private RelativeLayout elaborate; // 精心施教贴心服务
    private RelativeLayout good; // 从此天地任我行
    private RelativeLayout learn; // 让生活变得如此简单
    private int width; // 屏幕宽度
    /**
     * Screen height from the application object; addMyFrame puts plain frames at one eighth of it
     * from the top, for example 240 px on a 1920 px screen.
     */
    private int height; // 屏幕高度
    /**
     * One holder per added frame, in the order they were added. selectedFrameIndex indexes this
     * list. Both selection loops scan it from the end, so the most recently added frame wins where
     * several overlap.
     */
    private List<AddWordHolder> addFrameHolders; //海报上添加文字框
    /**
     * Frame last added or last touched. save and share clear its selection so its guide box is not
     * captured in the image.
     */
    private AddWordFrame addWordFrame;
    /**
     * Only its width and height are read, as the starting frame size. It comes either from a
     * supplied bitmap or from a capture of the empty text layout.
     */
    private Bitmap addWordBitmap;
    /**
     * Holds one of the mode values declared in AddWordTouchListener. ACTION_DOWN sets drag mode,
     * and a second pointer or a lifted pointer resets it to none.
     */
    private int addWordMode;
    /**
     * Working transform of the selected frame during a gesture. Each move rebuilds it from
     * addWordSavedMatrix, so the deltas measured from the down point do not add up.
     */
    private Matrix addWordMatrix = new Matrix();
    /**
     * Snapshot of the selected frame's matrix taken at gesture start or after an adjust. Every
     * move starts again from it.
     */
    private Matrix addWordSavedMatrix = new Matrix();
    /**
     * Index into addFrameHolders of the selected frame, or -1 when none is selected. Code that
     * indexes the list with it checks for -1 first, or runs right after addMyFrame has set it.
     */
    private int selectedFrameIndex = -1;
    private int addWordx1; // 文字框左边
    private int addWordy1; // 文字框上边
    /**
     * These four values give the new frame's start translation and size. They are set by
     * addMyFrame or weChatCodePosition, and adjustLocation falls back to the size below API 18.
     */
    private int addWordWidth; // 文字框宽度
    private int addWordHeight; // 文字框高度
    /**
     * Hidden while the text insert panel is open and shown again when that panel closes by either
     * button.
     */
    private ImageView speedShareImageView; // 快速分享图标
    private ImageView addImg;
    private ImageView more;  // 更多
    private String coach;
    private String school;
    private String phone;
    private String photo;
    /**
     * When empty, checkHideMobilText hides the fourth text view. weChatCodePosition then moves the
     * QR code one row up in some themes.
     */
    private String mobil; // 手机
    private RelativeLayout createLayout;
    private AddWordOutsideLinearLayout layout;
    private FrameLayout frame;
    private TextView posterTop; // textView
    private TextView zsTv1; // 招生就是这么简单
    private TextView zsTv2;
    private TextView zsTv3;
    private TextView zsTv4;
    private TextView qmTv1; // 让你的学员更了解你
    private TextView qmTv2;
    private TextView qmTv3;
    private TextView qmTv4;
    private TextView jxTv1; // 心动不如行动
    private TextView jxTv2;
    private TextView jxTv3;
    private TextView jxTv4;
    private TextView xdTv1;
    private TextView xdTv2;
    private TextView xdTv3;
    private TextView xdTv4;
    private TextView jgTv1; // 精心施教贴心服务
    private TextView jgTv2;
    private TextView jgTv3;
    private TextView jgTv4;
    private TextView xhTv1; // 让生活变得如此简单
    private TextView xhTv2;
    private TextView xhTv3;
    private TextView xhTv4;
    private TextView xoTv1; // 从此天地任我行
    private TextView xoTv2;
    private TextView xoTv3;
    private TextView xoTv4;
    private ImageView zsPic; // 招生就是这么简单图片
    /**
     * Written on the executor thread in loadWeChatCode. The UI thread reads it only inside the
     * runOnUiThread block that follows.
     */
    private Bitmap weChatCodeBitmap;
    private Bitmap bmp;
    /**
     * Display height in pixels from DisplayMetrics. touchMove and AddWordTouchListener compare
     * touch positions with it to find the bottom delete zone.
     */
    private int windowHeight;
    /**
     * Made anew by showDeleteTip when none is showing, and dismissed on ACTION_UP. Its two child
     * views are the next two fields.
     */
    private PopupWindow popupWindowDelete;
    /**
     * Replaced each time showDeleteTip builds a popup. The move handlers call showDeleteTip just
     * before they touch these views, so the views exist by then.
     */
    private TextView deleteTextView;
    private ImageView deleteImageView;
    /**
     * Offset from the raw touch point to the dragged view's margins, taken on ACTION_DOWN.
     * ACTION_MOVE subtracts it so the view keeps its grab point under the finger.
     */
    private int xDelta;
    private int yDelta;
    /**
     * Read by the insert panel's confirm button, so a newly added text frame takes the last swatch
     * tapped in initValue.
     */
    private String textColor = "#ffffff";  // 默认加字框字体颜色
    /**
     * Size level kept in step with the seekbar: 7, 11, 15 or 18. setTextSize adds 12, 10 or 15 to
     * it depending on the view.
     */
    private int textSize = 11; // 默认字体大小
    private AgentApplication agentApplication;
    private float x;
    private float y;
    // 当前布局各文本边距
    private int lpCoachLeft;
    private int lpCoachTop;
    private int lpCoachRight;
    private int lpCoachBottom;
    private int lpSchoolLeft;
    private int lpSchoolTop;
    private int lpSchoolRight;
    private int lpSchoolBottom;
    private int lpPhoneLeft;
    private int lpPhoneTop;
    private int lpPhoneRight;
    private int lpPhoneBottom;
    private int lpMobilLeft;
    private int lpMobilTop;
    private int lpMobilRight;
    private int lpMobilBottom;
    /**
     * Not fixed: the last theme's runnable sets it to 40 dp, and weChatCodePosition sets it to 40
     * dp or 110 dp in some branches. Later height calculations therefore depend on which of these
     * ran first.
     */
    private int offer = 10;  // 文字框偏移量
    /**
     * Created on the UI thread in initView. It delays the keyboard request after the insert panel
     * is opened.
     */
    private Handler handler;
    /**
     * Text insert panel holding insertEdit and the close and confirm buttons. It is shown from the
     * menu and hidden by either button.
     */
    private MyScrollView insertLayout;
    private TextView close;
    private TextView sure;
    private EditText insertEdit;
    /**
     * Photo decoded from the "photo" extra in onCreate. The last theme shows it as the container
     * background through addImg.
     */
    private Bitmap bitmap;
    /**
     * Runs the blocking QR image download off the UI thread.
     */
    private TaskExecutor baseThread = new TaskExecutor();
    /**
     * Both storage permissions are asked for in one AndPermission request before saving or
     * sharing.
     */
    private String[] permissionArray = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Reads screen size and extras, builds the UI, then starts getting the QR code. initView must
     * run first because loading the QR code adds a frame to addFrameHolders and sets zsPic.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_poster);
        context = this;
        // Screen width is used later to centre the delete zone horizontally.
        width = AgentApplication.getInstance().getScreenWidth();
        // 获取屏幕高度
        height = AgentApplication.getInstance().getScreenHeight();
        // 获取传递过来的数据
        Intent intent = this.getIntent();
        // Any missing extra stays null. A null title falls through every theme comparison to the
        // last, default theme.
        title = intent.getStringExtra("title");
        coach = intent.getStringExtra("coach");
        school = intent.getStringExtra("school");
        phone = intent.getStringExtra("phone");
        photo = intent.getStringExtra("photo");
        mobil = intent.getStringExtra("mobil");
        agentApplication = (AgentApplication) getApplication();

        // Decoded before initView, because initView puts this bitmap into addImg right away.
        bitmap = AdImageHelper.loadBitmap(photo);

        // 初始化
        initView();

        // A non-empty cached key is used as the QR path directly. Otherwise an employee lookup is
        // sent, and its action id 36 comes back in onCallbackFromThread, which loads the QR code
        // and caches the key.
        if (StringUtil.isNotEmpty(agentApplication.getSelectedKey())) {
            loadWeChatCode(agentApplication.getSelectedKey());
        } else {
            // The lookup is keyed by the signed-in user name and a normal work status.
            Employee employee = new Employee();
            employee.setSysAccount(AppContext.userName);
            employee.setStatus(WorkStatus.Normal);
            // 请求员工信息以获取微信二维码
            RequestSender.send(this, this, 36, false, employee);
        }
    }

    /**
     * Adds nothing beyond the superclass; the executor and bitmaps are not released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载微信二维码图片
     * @param wechatQrcodeUrl
     */
    private void loadWeChatCode(String wechatQrcodeUrl) {
        // Downloads the image with a blocking get, scales it to 70 dp square, then adds it on the
        // UI thread as a frame placed by weChatCodePosition. Any exception is logged and no frame
        // is added.
        baseThread.getExecutor().execute(() -> {
            try {
                // The request address is the server address with the relative path from the caller
                // appended.
                weChatCodeBitmap = ImageLoader2.with(this).asBitmap().load(AppContext.getServerAddress() + wechatQrcodeUrl).get();
                weChatCodeBitmap = ImageUtil.scaleBitmap(weChatCodeBitmap, DeviceNetUtil.dpToPx(this, 70), DeviceNetUtil.dpToPx(this, 70));
                // View changes and addMyFrame touch UI state, so they are posted back to the main
                // thread.
                runOnUiThread(() -> {
                    zsPic.setImageBitmap(weChatCodeBitmap);
                    // The drawable is read back from zsPic after setImageBitmap, so the frame
                    // background shows the same scaled bitmap.
                    Drawable deawableFrame = zsPic.getDrawable();
                    // 画框
                    addMyFrame(weChatCodeBitmap, true);
                    // addMyFrame has just set selectedFrameIndex to the new frame's index, so
                    // these three lines act on the QR frame. Clearing the text leaves only the
                    // image.
                    addFrameHolders.get(selectedFrameIndex).getFrame().getLayout().setText("");
                    addFrameHolders.get(selectedFrameIndex).getFrame().getLayout().setBackgroundDrawable(deawableFrame);
                    // Left unselected so no guide box is drawn around the QR code when it first
                    // appears.
                    addFrameHolders.get(selectedFrameIndex).getFrame().setSelect(false);
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.error(TAG, ex);
            }
        });
    }

    /**
     * 初始化界面
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        // Created here on the UI thread, so postDelayed callbacks run on it.
        handler = new Handler();
        // Full display metrics give windowHeight, the base for the delete zone tests.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // 获取屏幕高度
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        windowHeight = displayMetrics.heightPixels;
        // 初始化海报上添加文字框
        frame = findViewById(R.id.frame);
        // Created before setTextSize and applyTextColor run later in this method, because both
        // read its size.
        addFrameHolders = new ArrayList<>();
        createLayout = findViewById(R.id.create_layout);
        insertLayout = findViewById(R.id.message_chatroom_bottom);
        zLayout = findViewById(R.id.zhaosheng_layout);
        speedShareImageView = findViewById(R.id.speed_share);
        close = findViewById(R.id.close);
        // Closing discards the typed text without adding a frame and brings back the quick share
        // icon.
        close.setOnClickListener(view -> {
            DeviceNetUtil.hideKeyboard(this);
            insertLayout.setVisibility(View.GONE);
            speedShareImageView.setVisibility(View.VISIBLE);
        });
        sure = findViewById(R.id.sure);
        insertEdit = findViewById(R.id.insert_edit);
        // The quick share icon takes the same permission-then-share path as the menu's share item.
        speedShareImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                checkPermission(CreatePosterActivity.this, true);
            }
        });
        // Confirm adds a new selected text frame, fills it with the typed text and current colour,
        // then re-adjusts it so its size and bounds match the text.
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 添加框框并添加文字和背景
                String txt = insertEdit.getText().toString();
                // A null bitmap makes addMyFrame size the frame from a capture of the still empty
                // text layout. It also places the frame at the left edge, one eighth of the screen
                // down.
                addMyFrame(null, false);
                addFrameHolders.get(selectedFrameIndex).getFrame().getLayout().setText(txt);
                // The new frame takes the colour picked in the insert panel.
                addFrameHolders.get(selectedFrameIndex).getFrame().getLayout().setTextColor(Color.parseColor(textColor));
                // Must run after setText: the layout adjust callback then recomputes the frame's
                // corners and touch bounds from the filled text.
                ajustAddWord();
                insertLayout.setVisibility(View.GONE);
                // 隐藏虚拟键盘
                InputMethodManager inputMethodManager = (InputMethodManager) CreatePosterActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state rather than forcing it hidden.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                speedShareImageView.setVisibility(View.VISIBLE);
            }
        });
        // 从 XML 设置组件
        posterTop = findViewById(R.id.poster_toptext);
        recruit = findViewById(R.id.zhaosheng);
        comprehensive = findViewById(R.id.quanmian);
        driver = findViewById(R.id.jiaxiao);
        good = findViewById(R.id.xuehao);
        learn = findViewById(R.id.xuehui);
        elaborate = findViewById(R.id.jingxin);
        add = findViewById(R.id.xinde);
        // 显示传入的照片
        addImg = findViewById(R.id.xinde_img);
        // 获取招生就是这么简单TextView
        zsTv1 = findViewById(R.id.zhaosheng_text1);
        zsTv2 = findViewById(R.id.zhaosheng_text2);
        zsTv3 = findViewById(R.id.zhaosheng_text3);
        zsTv4 = findViewById(R.id.zhaosheng_text4);
        // 获取让你的学员更了解你TextView
        qmTv1 = findViewById(R.id.quanmian_text1);
        qmTv2 = findViewById(R.id.quanmian_text2);
        qmTv3 = findViewById(R.id.quanmian_text3);
        qmTv4 = findViewById(R.id.quanmian_text4);
        // 获取心动不如行动TextView
        jxTv1 = findViewById(R.id.jiaxiao_text1);
        jxTv2 = findViewById(R.id.jiaxiao_text2);
        jxTv3 = findViewById(R.id.jiaxiao_text3);
        jxTv4 = findViewById(R.id.jiaxiao_text4);
        // 获取从此天地任我行TextView
        xoTv1 = findViewById(R.id.xuehao_text1);
        xoTv2 = findViewById(R.id.xuehao_text2);
        xoTv3 = findViewById(R.id.xuehao_text3);
        xoTv4 = findViewById(R.id.xuehao_text4);
        // 获取让生活变得如此简单TextView
        xhTv1 = findViewById(R.id.xuehui_text1);
        xhTv2 = findViewById(R.id.xuehui_text2);
        xhTv3 = findViewById(R.id.xuehui_text3);
        xhTv4 = findViewById(R.id.xuehui_text4);
        // 获取精心施教贴心服务TextView
        jgTv1 = findViewById(R.id.jingxin_text1);
        jgTv2 = findViewById(R.id.jingxin_text2);
        jgTv3 = findViewById(R.id.jingxin_text3);
        jgTv4 = findViewById(R.id.jingxin_text4);
        // 获取其它主题TextView
        xdTv1 = findViewById(R.id.xinde_text1);
        xdTv2 = findViewById(R.id.xinde_text2);
        xdTv3 = findViewById(R.id.xinde_text3);
        xdTv4 = findViewById(R.id.xinde_text4);
        // 招生就是这么简单图片
        zsPic = findViewById(R.id.zhaosheng_pic);

        // addImg is shown only inside the last theme; that branch also copies its drawable to the
        // container background.
        addImg.setImageBitmap(bitmap);
        // 招生就是这么简单
        zsTv1.setOnTouchListener(this);
        zsTv2.setOnTouchListener(this);
        zsTv3.setOnTouchListener(this);
        zsTv4.setOnTouchListener(this);
        // 让你的学员更了解你
        qmTv1.setOnTouchListener(this);
        qmTv2.setOnTouchListener(this);
        qmTv3.setOnTouchListener(this);
        qmTv4.setOnTouchListener(this);
        // 心动不如行动
        jxTv1.setOnTouchListener(this);
        jxTv2.setOnTouchListener(this);
        jxTv3.setOnTouchListener(this);
        jxTv4.setOnTouchListener(this);

        // 从此天地任我行
        xoTv1.setOnTouchListener(this);
        xoTv2.setOnTouchListener(this);
        xoTv3.setOnTouchListener(this);
        xoTv4.setOnTouchListener(this);
        // 让生活变得如此简单
        xhTv1.setOnTouchListener(this);
        xhTv2.setOnTouchListener(this);
        xhTv3.setOnTouchListener(this);
        xhTv4.setOnTouchListener(this);
        // 精心施教贴心服务
        jgTv1.setOnTouchListener(this);
        jgTv2.setOnTouchListener(this);
        jgTv3.setOnTouchListener(this);
        jgTv4.setOnTouchListener(this);
        // 其它主题
        xdTv1.setOnTouchListener(this);
        xdTv2.setOnTouchListener(this);
        xdTv3.setOnTouchListener(this);
        xdTv4.setOnTouchListener(this);
        // 给text设置名字
        posterTop.setText(title);
        // 设置文字大小
        setTextSize();

        // 根据主题显示对应的布局
        if ("招生就是这么简单".equals(title)) {
            // Exactly one of the seven containers is made visible, chosen by exact match of title.
            // Each branch fills its four views in the order coach, school, phone, mobil and posts
            // a runnable to position them.
            recruit.setVisibility(View.VISIBLE);
            // 给text设置名字
            zsTv1.setText(coach);
            zsTv2.setText(school);
            zsTv3.setText(phone);
            zsTv4.setText(mobil);

            // 计算这个布局里各Text位置
            recruit.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs after the container is laid out, so getHeight and getWidth
                    // are real sizes. Example with density 2, height 1010 and offer 10: h is 1000
                    // and h/2 is 500. School top is (int)(500-160.5)=339, phone top is
                    // (int)(500-80.5)=419, and mobil top is 500.
                    LayoutParams coach = (LayoutParams) zsTv1.getLayoutParams();
                    LayoutParams school = (LayoutParams) zsTv2.getLayoutParams();
                    LayoutParams phone = (LayoutParams) zsTv3.getLayoutParams();
                    LayoutParams mobil = (LayoutParams) zsTv4.getLayoutParams();
                    // Left margin shared by all four views in this theme: 60 dp.
                    int x = (int) dip2px(60);
                    // Usable height for centring is the container height minus offer.
                    int h = (recruit.getHeight() - offer) ;
                    int w = recruit.getWidth();
                    // The coach line's estimated wrapped height. Subtracting it puts the coach
                    // view's bottom at the school view's top even when the name wraps to several
                    // lines.
                    int coachHeight = getViewHeight(zsTv1 ,x , w);
                    // 第一个
                    lpCoachLeft = x;
                    lpCoachTop = (int) (h / 2 - dip2px(80) - coachHeight);
                    lpCoachRight = 0;
                    lpCoachBottom = 0;
                    //第二个
                    lpSchoolLeft = x;
                    lpSchoolTop =  (int) (h / 2 - dip2px(80));
                    lpSchoolRight = 0;
                    lpSchoolBottom = 0;
                    //第三个
                    lpPhoneLeft = x;
                    lpPhoneTop = (int) (h / 2 - dip2px(40));
                    lpPhoneRight = 0;
                    lpPhoneBottom = 0;
                    // 第四个
                    lpMobilLeft = x;
                    lpMobilTop = (h / 2);
                    lpMobilRight = 0;
                    lpMobilBottom = 0;
                    // Margins are written to the existing LayoutParams objects. requestLayout on
                    // each view then makes the change take effect.
                    setState(coach, school, phone, mobil);
                    zsTv1.requestLayout();
                    zsTv2.requestLayout();
                    zsTv3.requestLayout();
                    zsTv4.requestLayout();
                }
            });


        } else if ("让你的学员更了解你".equals(title)) {
            comprehensive.setVisibility(View.VISIBLE);
            // 给text设置名字
            qmTv1.setText(coach);
            qmTv2.setText(school);
            qmTv3.setText(phone);
            qmTv4.setText(mobil);
            // 计算这个布局里各Text位置
            comprehensive.post(new Runnable() {
                @Override
                public void run() {
                    LayoutParams coach = (LayoutParams) qmTv1.getLayoutParams();
                    LayoutParams school = (LayoutParams) qmTv2.getLayoutParams();
                    LayoutParams phone = (LayoutParams) qmTv3.getLayoutParams();
                    LayoutParams mobil = (LayoutParams) qmTv4.getLayoutParams();
                    // This theme stacks the block below centre at a 180 dp left margin. Coach top
                    // is school top minus coachHeight, so coach ends where school starts, and
                    // phone and mobil follow at 40 dp steps.
                    int x = (int) dip2px(180);
                    int h = (comprehensive.getHeight() - offer) ;
                    int w = comprehensive.getWidth();
                    int coachHeight = getViewHeight(qmTv1 ,x , w);
                    // 第一个
                    lpCoachLeft = x;
                    lpCoachTop = (int) ( (h / 2  - coachHeight + dip2px(40)));
                    lpCoachRight = 0;
                    lpCoachBottom = 0;
                    //第二个
                    lpSchoolLeft = x;
                    lpSchoolTop = (int) (h / 2 + dip2px(40));
                    lpSchoolRight = 0;
                    lpSchoolBottom = 0;
                    //第三个
                    lpPhoneLeft = x;
                    lpPhoneTop = (int) ( (h / 2 + dip2px(80)) );
                    lpPhoneRight = 0;
                    lpPhoneBottom = 0;
                    // 第四个
                    lpMobilLeft = x;
                    lpMobilTop = (int) ( (h / 2 + dip2px(120)) );
                    lpMobilRight = 0;
                    lpMobilBottom = 0;
                    setState(coach, school, phone, mobil);
                    qmTv1.requestLayout();
                    qmTv2.requestLayout();
                    qmTv3.requestLayout();
                    qmTv4.requestLayout();
                }
            });
        } else if ("心动不如行动".equals(title)) {
            driver.setVisibility(View.VISIBLE);
            // 给text设置名字
            jxTv1.setText(coach);
            jxTv2.setText(school);
            jxTv3.setText(phone);
            jxTv4.setText(mobil);
            // 计算这个布局里各Text位置
            driver.post(new Runnable() {
                @Override
                public void run() {
                    LayoutParams coach = (LayoutParams) jxTv1.getLayoutParams();
                    LayoutParams school = (LayoutParams) jxTv2.getLayoutParams();
                    LayoutParams phone = (LayoutParams) jxTv3.getLayoutParams();
                    LayoutParams mobil = (LayoutParams) jxTv4.getLayoutParams();
                    // No left margin in this theme. Coach sits just above the centre line and
                    // school starts on it.
                    int h = (driver.getHeight() - offer);
                    int w = driver.getWidth();
                    int coachHeight = getViewHeight(jxTv1 ,0 , w);
                    // 第一个
                    lpCoachLeft = 0;
                    lpCoachTop = h / 2  - coachHeight;
                    lpCoachRight = 0;
                    lpCoachBottom = 0;
                    //第二个
                    lpSchoolLeft = 0;
                    lpSchoolTop = h / 2;
                    lpSchoolRight = 0;
                    lpSchoolBottom = 0;
                    //第三个
                    lpPhoneLeft = 0;
                    lpPhoneTop =(int) (h / 2 + dip2px(40));
                    lpPhoneRight = 0;
                    lpPhoneBottom = 0;
                    // 第四个
                    lpMobilLeft = 0;
                    lpMobilTop = (int) (h / 2 + dip2px(80));
                    lpMobilRight = 0;
                    lpMobilBottom = 0;
                    setState(coach, school, phone, mobil);
                    jxTv1.requestLayout();
                    jxTv2.requestLayout();
                    jxTv3.requestLayout();
                    jxTv4.requestLayout();
                }
            });
        } else if ("从此天地任我行".equals(title)) {
            good.setVisibility(View.VISIBLE);
            // 给text设置名字
            xoTv1.setText(coach);
            xoTv2.setText(school);
            xoTv3.setText(phone);
            xoTv4.setText(mobil);
            // 计算这个布局里各Text位置
            good.post(new Runnable() {
                @Override
                public void run() {
                    LayoutParams coach = (LayoutParams) xoTv1.getLayoutParams();
                    LayoutParams school = (LayoutParams) xoTv2.getLayoutParams();
                    LayoutParams phone = (LayoutParams) xoTv3.getLayoutParams();
                    LayoutParams mobil = (LayoutParams) xoTv4.getLayoutParams();
                    // Left margin 150 dp for this theme.
                    int x = (int) dip2px(150);
                    int h = (good.getHeight() - offer);
                    int w = good.getWidth();
                    int coachHeight = getViewHeight(xoTv1 ,x , w);

                    // A coach text longer than five characters uses the lower block starting at
                    // centre. Five or fewer moves every row up 40 dp; for example, a
                    // five-character name puts school at h/2 minus 40 dp. weChatCodePosition
                    // repeats the same test.
                    if (xoTv1.getText().length() > 5) {
                        // 第一个
                        lpCoachLeft = x;
                        lpCoachTop = h / 2 - coachHeight;
                        lpCoachRight = 0;
                        lpCoachBottom = 0;
                        //第二个
                        lpSchoolLeft = x;
                        lpSchoolTop = h / 2;
                        lpSchoolRight = 0;
                        lpSchoolBottom = 0;
                        //第三个
                        lpPhoneLeft = x;
                        lpPhoneTop = (int) (h / 2 + dip2px(40));
                        lpPhoneRight = 0;
                        lpPhoneBottom = 0;
                        // 第四个
                        lpMobilLeft = x;
                        lpMobilTop = (int) (h / 2 + dip2px(80));
                        lpMobilRight = 0;
                        lpMobilBottom = 0;
                    } else {
                        // Short-name block: rows are 40 dp higher than in the branch above.
                        lpCoachLeft = x;
                        lpCoachTop = (int) (h / 2 - dip2px(40) - coachHeight);
                        lpCoachRight = 0;
                        lpCoachBottom = 0;
                        //第二个
                        lpSchoolLeft = x;
                        lpSchoolTop =   (int) (h / 2 - dip2px(40));
                        lpSchoolRight = 0;
                        lpSchoolBottom = 0;
                        //第三个
                        lpPhoneLeft = x;
                        lpPhoneTop =  (h / 2);
                        lpPhoneRight = 0;
                        lpPhoneBottom = 0;
                        // 第四个
                        lpMobilLeft = x;
                        lpMobilTop = (int) ((h / 2 + dip2px(40)));
                        lpMobilRight = 0;
                        lpMobilBottom = 0;
                    }
                    setState(coach, school, phone, mobil);
                    xoTv1.requestLayout();
                    xoTv2.requestLayout();
                    xoTv3.requestLayout();
                    xoTv4.requestLayout();
                }
            });
        } else if ("让生活变得如此简单".equals(title)) {
            learn.setVisibility(View.VISIBLE);
            // 给text设置名字
            xhTv1.setText(coach);
            xhTv2.setText(school);
            xhTv3.setText(phone);
            xhTv4.setText(mobil);
            // 计算这个布局里各Text位置
            learn.post(new Runnable() {
                @Override
                public void run() {
                    LayoutParams coach = (LayoutParams) xhTv1.getLayoutParams();
                    LayoutParams school = (LayoutParams) xhTv2.getLayoutParams();
                    LayoutParams phone = (LayoutParams) xhTv3.getLayoutParams();
                    LayoutParams mobil = (LayoutParams) xhTv4.getLayoutParams();
                    // Same row spacing as the first theme, but with no left margin.
                    int h = (learn.getHeight() - offer) ;
                    int w = learn.getWidth();
                    int coachHeight = getViewHeight(xhTv1 ,0 , w);
                    // 第一个
                    lpCoachLeft = 0;
                    lpCoachTop = (int) (h / 2 - dip2px(80) - coachHeight);
                    lpCoachRight = 0;
                    lpCoachBottom = 0;
                    //第二个
                    lpSchoolLeft = 0;
                    lpSchoolTop = (int) (h / 2 - dip2px(80));
                    lpSchoolRight = 0;
                    lpSchoolBottom = 0;
                    //第三个
                    lpPhoneLeft = 0;
                    lpPhoneTop = (int) (h / 2 - dip2px(40));
                    lpPhoneRight = 0;
                    lpPhoneBottom = 0;
                    // 第四个
                    lpMobilLeft = 0;
                    lpMobilTop =  (h / 2);
                    lpMobilRight = 0;
                    lpMobilBottom = 0;
                    setState(coach, school, phone, mobil);
                    xhTv1.requestLayout();
                    xhTv2.requestLayout();
                    xhTv3.requestLayout();
                    xhTv4.requestLayout();
                }
            });
        } else if ("精心施教贴心服务".equals(title)) {
            elaborate.setVisibility(View.VISIBLE);
            // 给text设置名字
            jgTv1.setText(coach);
            jgTv2.setText(school);
            jgTv3.setText(phone);
            jgTv4.setText(mobil);
            // 计算这个布局里各Text位置
            elaborate.post(new Runnable() {
                @Override
                public void run() {
                    LayoutParams coach = (LayoutParams) jgTv1.getLayoutParams();
                    LayoutParams school = (LayoutParams) jgTv2.getLayoutParams();
                    LayoutParams phone = (LayoutParams) jgTv3.getLayoutParams();
                    LayoutParams mobil = (LayoutParams) jgTv4.getLayoutParams();
                    int x = (int) dip2px(20);
                    // Adds 45 dp to the container height before subtracting offer.
                    // weChatCodePosition adds the same 45 dp for this theme so the QR code lines
                    // up with these rows.
                    int h = (elaborate.getHeight() + (int) dip2px(45) - offer);
                    int w = elaborate.getWidth();
                    int coachHeight = getViewHeight(jgTv1 ,x , w);
                    // 第一个
                    lpCoachLeft = x;
                    // Like the second theme, coach is placed to end where school starts, at centre
                    // plus 40 dp.
                    lpCoachTop = (int) (h / 2 - coachHeight + dip2px(40));
                    lpCoachRight = 0;
                    lpCoachBottom = 0;
                    //第二个
                    lpSchoolLeft = x;
                    lpSchoolTop = (int) (h / 2  + dip2px(40));
                    lpSchoolRight = 0;
                    lpSchoolBottom = 0;
                    //第三个
                    lpPhoneLeft = x;
                    lpPhoneTop = (int) (h / 2 + dip2px(80));
                    lpPhoneRight = 0;
                    lpPhoneBottom = 0;
                    // 第四个
                    lpMobilLeft = x;
                    lpMobilTop = (int) (h / 2 + dip2px(120));
                    lpMobilRight = 0;
                    lpMobilBottom = 0;
                    setState(coach, school, phone, mobil);
                    jgTv1.requestLayout();
                    jgTv2.requestLayout();
                    jgTv3.requestLayout();
                    jgTv4.requestLayout();
                }
            });
        } else {
            // Default theme, used for any title that matches none of the others, null included.
            add.setVisibility(View.VISIBLE);
            // The photo set on addImg earlier becomes the container background.
            Drawable dableAdd = addImg.getDrawable();
            add.setBackgroundDrawable(dableAdd);
            // 给text设置名字
            xdTv1.setText(coach);
            xdTv2.setText(school);
            xdTv3.setText(phone);
            xdTv4.setText(mobil);
            // 计算这个布局里各Text位置
            add.post(new Runnable() {
                @Override
                public void run() {
                    LayoutParams coach = (LayoutParams) xdTv1.getLayoutParams();
                    LayoutParams school = (LayoutParams) xdTv2.getLayoutParams();
                    LayoutParams phone = (LayoutParams) xdTv3.getLayoutParams();
                    LayoutParams mobil = (LayoutParams) xdTv4.getLayoutParams();
                    // Overwrites offer for the rest of the activity. Later calls that read offer,
                    // such as weChatCodePosition, see 40 dp unless they reset it.
                    offer = (int) dip2px(40);
                    int h = (add.getHeight() - offer);
                    int w = add.getWidth();
                    int coachHeight = getViewHeight(xdTv1 ,0 , w);
                    // 第一个
                    lpCoachLeft = 0;
                    lpCoachTop =(int) (h / 2 - dip2px(80) - coachHeight);
                    lpCoachRight = 0;
                    lpCoachBottom = 0;
                    //第二个
                    lpSchoolLeft = 0;
                    lpSchoolTop = (int) (h / 2 - dip2px(80));
                    lpSchoolRight = 0;
                    lpSchoolBottom = 0;
                    //第三个
                    lpPhoneLeft = 0;
                    lpPhoneTop = (int) (h / 2 - dip2px(40));
                    lpPhoneRight = 0;
                    lpPhoneBottom = 0;
                    // 第四个
                    lpMobilLeft = 0;
                    lpMobilTop =  (h / 2);
                    lpMobilRight = 0;
                    lpMobilBottom = 0;
                    setState(coach, school, phone, mobil);
                    xdTv1.requestLayout();
                    xdTv2.requestLayout();
                    xdTv3.requestLayout();
                    xdTv4.requestLayout();
                }
            });
        }

        // 给menu设置点击事件
        more = findViewById( R.id.more);
        // The activity's onClick handles this button by opening the menu popup.
        more.setOnClickListener(this);
        // 调用颜色方法
        initValue();
        // 没有手机号时隐藏手机号文本
        checkHideMobilText();
    }

    /**
     * 初始化加字颜色选择
     */
    private void initValue() {
        // Sets up the eight swatches of the insert panel. Each click resets all eight images to
        // their normal drawable, marks the tapped one, recolours the edit box and any selected
        // frame, and stores the colour for the next new frame.
        final ImageView red = (ImageView) findViewById(R.id.text_color_red);
        final ImageView yellow = (ImageView) findViewById(R.id.text_color_yellow);
        final ImageView green = (ImageView) findViewById(R.id.text_color_green);
        final ImageView blue = (ImageView) findViewById(R.id.text_color_blue);
        final ImageView deepColor = (ImageView) findViewById(R.id.text_color_deep_color);
        final ImageView violet = (ImageView) findViewById(R.id.text_color_violet);
        final ImageView white = (ImageView) findViewById(R.id.text_color_white);
        final ImageView black = (ImageView) findViewById(R.id.text_color_black);
        // White is marked selected at the start because textColor starts as white.
        white.setImageResource(R.drawable.text_select_white);
        // White starts selected, matching the default textColor, and is applied to the input box at
        // once.
        applyTextColor("#ffffff");
        // 红色
        red.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Every handler below repeats this pattern: all swatches are reset and only the
                // tapped one gets its select drawable, so exactly one looks chosen.
                red.setImageResource(R.drawable.text_select_red);
                yellow.setImageResource(R.drawable.text_color_yellow);
                green.setImageResource(R.drawable.text_color_green);
                blue.setImageResource(R.drawable.text_color_blue);
                deepColor.setImageResource(R.drawable.text_color_deep_color);
                violet.setImageResource(R.drawable.text_color_violet);
                white.setImageResource(R.drawable.text_color_white);
                black.setImageResource(R.drawable.text_color_black);
                // applyTextColor also recolours the frame that is selected now, not only frames
                // added later.
                applyTextColor("#d81e06");
                textColor = "#d81e06";
            }
        });
        // 黄色
        yellow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                red.setImageResource(R.drawable.text_color_red);
                yellow.setImageResource(R.drawable.text_select_yellow);
                green.setImageResource(R.drawable.text_color_green);
                blue.setImageResource(R.drawable.text_color_blue);
                deepColor.setImageResource(R.drawable.text_color_deep_color);
                violet.setImageResource(R.drawable.text_color_violet);
                white.setImageResource(R.drawable.text_color_white);
                black.setImageResource(R.drawable.text_color_black);
                applyTextColor("#f4ea2a");
                textColor = "#f4ea2a";
            }
        });
        // 绿色
        green.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                red.setImageResource(R.drawable.text_color_red);
                yellow.setImageResource(R.drawable.text_color_yellow);
                green.setImageResource(R.drawable.text_select_green);
                blue.setImageResource(R.drawable.text_color_blue);
                deepColor.setImageResource(R.drawable.text_color_deep_color);
                violet.setImageResource(R.drawable.text_color_violet);
                white.setImageResource(R.drawable.text_color_white);
                black.setImageResource(R.drawable.text_color_black);
                applyTextColor("#1afa29");
                textColor = "#1afa29";
            }
        });
        // 蓝色
        blue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                red.setImageResource(R.drawable.text_color_red);
                yellow.setImageResource(R.drawable.text_color_yellow);
                green.setImageResource(R.drawable.text_color_green);
                blue.setImageResource(R.drawable.text_select_blue);
                deepColor.setImageResource(R.drawable.text_color_deep_color);
                violet.setImageResource(R.drawable.text_color_violet);
                white.setImageResource(R.drawable.text_color_white);
                black.setImageResource(R.drawable.text_color_black);
                applyTextColor("#1296db");
                textColor = "#1296db";
            }
        });
        // 深蓝色
        deepColor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                red.setImageResource(R.drawable.text_color_red);
                yellow.setImageResource(R.drawable.text_color_yellow);
                green.setImageResource(R.drawable.text_color_green);
                blue.setImageResource(R.drawable.text_color_blue);
                deepColor.setImageResource(R.drawable.text_select_deep_blue);
                violet.setImageResource(R.drawable.text_color_violet);
                white.setImageResource(R.drawable.text_color_white);
                black.setImageResource(R.drawable.text_color_black);
                applyTextColor("#13227a");
                textColor = "#13227a";
            }
        });
        // 紫色
        violet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                red.setImageResource(R.drawable.text_color_red);
                yellow.setImageResource(R.drawable.text_color_yellow);
                green.setImageResource(R.drawable.text_color_green);
                blue.setImageResource(R.drawable.text_color_blue);
                deepColor.setImageResource(R.drawable.text_color_deep_color);
                violet.setImageResource(R.drawable.text_select_violet);
                white.setImageResource(R.drawable.text_color_white);
                black.setImageResource(R.drawable.text_color_black);
                applyTextColor("#d4237a");
                textColor = "#d4237a";
            }
        });
        // 白色
        white.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                red.setImageResource(R.drawable.text_color_red);
                yellow.setImageResource(R.drawable.text_color_yellow);
                green.setImageResource(R.drawable.text_color_green);
                blue.setImageResource(R.drawable.text_color_blue);
                deepColor.setImageResource(R.drawable.text_color_deep_color);
                violet.setImageResource(R.drawable.text_color_violet);
                white.setImageResource(R.drawable.text_select_white);
                black.setImageResource(R.drawable.text_color_black);
                applyTextColor("#ffffff");
                textColor = "#ffffff";
            }
        });
        // 黑色
        black.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                red.setImageResource(R.drawable.text_color_red);
                yellow.setImageResource(R.drawable.text_color_yellow);
                green.setImageResource(R.drawable.text_color_green);
                blue.setImageResource(R.drawable.text_color_blue);
                deepColor.setImageResource(R.drawable.text_color_deep_color);
                violet.setImageResource(R.drawable.text_color_violet);
                white.setImageResource(R.drawable.text_color_white);
                black.setImageResource(R.drawable.text_select_black);
                applyTextColor("#2c2c2c");
                textColor = "#2c2c2c";
            }
        });
    }

    /**
     * 根据获取到的手机号判断隐藏或显示
     */
    private void checkHideMobilText() {
        // Uses the same title chain as initView, so the view hidden is the fourth one of the
        // container actually on screen.
        if (StringUtil.isEmpty(mobil)) {
            // 根据主题显示对应的布局
            if ("招生就是这么简单".equals(title)) {
                zsTv4.setVisibility(View.GONE);
            } else if ("让你的学员更了解你".equals(title)) {
                qmTv4.setVisibility(View.GONE);
            } else if ("心动不如行动".equals(title)) {
                jxTv4.setVisibility(View.GONE);
            } else if ("从此天地任我行".equals(title)) {
                xoTv4.setVisibility(View.GONE);
            } else if ("让生活变得如此简单".equals(title)) {
                xhTv4.setVisibility(View.GONE);
            } else if ("精心施教贴心服务".equals(title)) {
                jgTv4.setVisibility(View.GONE);
            } else {
                xdTv4.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Only the menu button is routed here. All other views in this class have their own
        // listeners.
        switch (view.getId()) {
            case R.id.more:
                menuMore(view);
                break;
        }
    }

    /**
     * 计算文本框高度
     */
    private int getViewHeight(final TextView textView, final int x, final int viewWidth) {
        // The single-line measured height stands in for the width of one character when estimating
        // how many characters fit on a line.
        textView.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Example: hei 40, viewWidth 720 and x 120 give count 15. Ten characters return 40. Thirty
        // characters return (30/15+1)×(40−20)+20 = 80. Exactly fifteen characters take the else
        // branch and return 60.
        int hei = textView.getMeasuredHeight();
        // 文本框宽度-偏移量/1个字高度 = 一行可显示字数
        int count= (viewWidth - x ) / hei;
        // 判断一行可显示字数>总字数
        if (count > textView.getText().length()) {
            // Returned unchanged only when the text is strictly shorter than the estimated number
            // of characters per line.
            return hei; // 高度
        } else {
            // 文本框高度
            return (textView.getText().length() / count + 1) * (hei - 20) + (20); // 中间的行都差20
        }
    }

    private int getViewWidth(View view) {
        view.measure(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        return view.getMeasuredWidth();
    }


    /**
     * 菜单更多 点击事件
     * @param view
     */
    @SuppressWarnings("deprecation")
    public void menuMore(View view) {
       // 加载menu布局
        View item_layout = null;
        // Inflates the six-item menu and shows it under the button with the window dimmed to 0.8.
        // Each item dismisses the popup, and the dismiss listener sets the dim back to 1.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        item_layout = layoutInflater.inflate(R.layout.popupwindow_poster_menu, null);
        // 分享
        LinearLayout share = (LinearLayout) item_layout.findViewById(R.id.share);
        // 保存
        LinearLayout save = (LinearLayout) item_layout.findViewById(R.id.save);
        // 字体
        LinearLayout size = (LinearLayout) item_layout.findViewById(R.id.size);
        // 颜色
        LinearLayout color = (LinearLayout) item_layout.findViewById(R.id.poster_color);
        // 添加图片
        LinearLayout picture = (LinearLayout) item_layout.findViewById(R.id.insert_picture);
        // 添加文字
        LinearLayout text = (LinearLayout) item_layout.findViewById(R.id.insert_text);
        // 显示menu
        final PopupWindow p = new PopupWindow(item_layout, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        // Focusable, so the popup takes key and touch input while it is open.
        p.setTouchable(true);
        p.setFocusable(true); // 设置弹窗内可点击
        // 让背景暗下来
        darkenBackground(0.8F);

        // Touches outside the popup dismiss it and are consumed here.
        p.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    p.dismiss();
                    return true;
                }
                return false;
            }
        });
        /**
         *   设置点击事件
         */
        //size—设置字体大小
        size.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before the size popup is shown, anchored on the tapped
                // item.
                p.dismiss();
                showSettingTextSize(v);
            }
        });

        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Share and save both go through checkPermission; the flag chooses which action
                // runs once the permission is granted.
                checkPermission(CreatePosterActivity.this, true);
                p.dismiss();
            }
        });
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                checkPermission(CreatePosterActivity.this, false);
                p.dismiss();
            }
        });
        color.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The colour popup is anchored on the tapped menu item's view.
                p.dismiss();
                // 做颜色修改
                updateColor(arg0);
            }
        });
        // 添加文本
        text.setOnClickListener(new OnClickListener() {

            /**
             * 显示insert输入框
             */
            private void showInsertEditor() {
                // Focus is requested before showing the keyboard so it attaches to insertEdit.
                insertEdit.setFocusable(true);
                insertEdit.setFocusableInTouchMode(true);
                insertEdit.requestFocus();
                DeviceNetUtil.showKeyboard(CreatePosterActivity.this, insertEdit);
                insertEdit.setCursorVisible(true);
            }
            @Override
            public void onClick(View arg0) {
                // Opens the insert panel and hides quick share. Focus and keyboard are requested
                // 200 ms later through the handler, after this click and the popup dismissal have
                // finished.
                insertLayout.setVisibility(View.VISIBLE);
                speedShareImageView.setVisibility(View.GONE);
                // 弹出虚拟键盘
                handler.postDelayed(() -> showInsertEditor(),200);
                p.dismiss();
            }
        });
        // 添加图片
        picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Picks an image from external media. onActivityResult handles the result for any
                // request code.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, selectPicture);
                p.dismiss();
            }

        });
        // 背景颜色
        p.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        // Outside touches reach the popup so the touch interceptor can see ACTION_OUTSIDE.
        p.setOutsideTouchable(true);
        // 显示在menu下方
        p.showAsDropDown(view);
        // Undoes darkenBackground however the popup closes, whether by an item, an outside touch
        // or back.
        p.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 让背景恢复
                darkenBackground(1F);
            }
        });
        // This replaces the interceptor set earlier. It dismisses on outside touch but returns
        // false, so the event still goes on to the popup's own handling.
        p.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    p.dismiss();
                }
                return false;
            }
        });
    }



    /**
     * 保存图片
     * @param bitmap
     */
    public void saveImage(Bitmap bitmap) {
        // The empty name argument goes to ImageUtil.saveBitmap, which chooses the file location.
        // Success or failure is shown as a short toast.
        boolean saved = ImageUtil.saveBitmap(this, bitmap, "");
        if (saved) {
            Toast.makeText(CreatePosterActivity.this, "保存图片成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(CreatePosterActivity.this, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    // 实现 touch事件监听
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates are used because the drag changes the view's own margins, and
        // view-relative coordinates would move with it. Each of the 28 text views maps to its
        // theme container, and returning true keeps the whole gesture coming here.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        //根据获取的view的id进行相应的操作
        switch (view.getId()) {
            case R.id.zhaosheng_text1:
                touchMove(view, recruit,event, X, Y);

                break;
            case R.id.zhaosheng_text2:
                touchMove(view, recruit,event, X, Y);

                break;
            case R.id.zhaosheng_text3:
                touchMove(view, recruit,event, X, Y);

                break;
            case R.id.zhaosheng_text4:
                touchMove(view, recruit,event, X, Y);

                break;
            case R.id.quanmian_text1:
                touchMove(view,comprehensive ,event, X, Y);
                break;
            case R.id.quanmian_text2:
                touchMove(view,comprehensive ,event, X, Y);
                break;
            case R.id.quanmian_text3:
                touchMove(view,comprehensive ,event, X, Y);
                break;
            case R.id.quanmian_text4:
                touchMove(view,comprehensive ,event, X, Y);
                break;
            case R.id.jiaxiao_text1:
                touchMove(view,driver ,event, X, Y);
                break;
            case R.id.jiaxiao_text2:
                touchMove(view,driver ,event, X, Y);
                break;
            case R.id.jiaxiao_text3:
                touchMove(view,driver ,event, X, Y);
                break;
            case R.id.jiaxiao_text4:
                touchMove(view,driver ,event, X, Y);

                break;
            case R.id.xuehao_text1:
                touchMove(view,good ,event, X, Y);
                break;
            case R.id.xuehao_text2:
                touchMove(view,good ,event, X, Y);

                break;
            case R.id.xuehao_text3:
                touchMove(view,good ,event, X, Y);

                break;
            case R.id.xuehao_text4:
                touchMove(view,good ,event, X, Y);

                break;
            case R.id.xuehui_text1:
                touchMove(view,learn ,event, X, Y);

                break;
            case R.id.xuehui_text2:
                touchMove(view,learn ,event, X, Y);
                break;
            case R.id.xuehui_text3:
                touchMove(view,learn ,event, X, Y);
                break;
            case R.id.xuehui_text4:
                touchMove(view,learn ,event, X, Y);
                break;
            case R.id.jingxin_text1:
                touchMove(view,elaborate ,event, X, Y);
                break;
            case R.id.jingxin_text2:
                touchMove(view,elaborate ,event, X, Y);

                break;
            case R.id.jingxin_text3:
                touchMove(view,elaborate ,event, X, Y);

                break;
            case R.id.jingxin_text4:
                touchMove(view,elaborate ,event, X, Y);
                break;
            case R.id.xinde_text1:
                touchMove(view,add ,event, X, Y);
                break;
            case R.id.xinde_text2:
                touchMove(view,add ,event, X, Y);

                break;
            case R.id.xinde_text3:
                touchMove(view,add ,event, X, Y);

                break;
            case R.id.xinde_text4:
                touchMove(view,add ,event, X, Y);
                break;

        }
        return true;
    }

    /**
     * 当RelativeLayout容器的Item被拖动过程中调用此方法,设置Item的位置
     */
    public void touchMove(View view, RelativeLayout rl, MotionEvent event, int rawX, int rawY) {
        // Drags a theme text view by rewriting its RelativeLayout margins. Example: a margin of
        // 100 touched at raw x 250 gives xDelta 150; moving to raw x 300 sets leftMargin to 150.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // The offset is taken once on the down event, against the margins as they are at
                // that moment.
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                xDelta = rawX - lParams.leftMargin;
                yDelta = rawY - lParams.topMargin;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // New margins come straight from the raw point minus the stored offset, with no
                // clamping, so the view can be dragged partly off the container.
                int lastX = rawX - xDelta;
                int lastY = rawY - yDelta;
                params.leftMargin = lastX;
                params.topMargin = lastY;
                view.setLayoutParams(params);
                /**
                 * 当没有调出删除图标时调出删除提示及动画
                 * 只有当滑动改变布局时，才会显示。
                 */
                if (popupWindowDelete == null || !popupWindowDelete.isShowing()) {
                    // The delete hint appears on the first move of a drag, not on the down event.
                    showDeleteTip(view);
                }
                /**
                 * 判断文字是否在屏幕的中间，如果在就显示松开删除图标。
                 */
                if (windowHeight - DeviceNetUtil.dpToPx(this, 130) < lastY &&
                        rawX > width / 2 - DeviceNetUtil.dpToPx(this, 85) && rawX < width / 2 + DeviceNetUtil.dpToPx(this, 85)) {
                    // In the zone when the new top margin is more than windowHeight minus 130 dp
                    // and raw x is within 85 dp of screen centre. Example: width 1080 at density 3
                    // gives x between 285 and 795.
                    deleteImageView.setBackgroundResource(R.drawable.delete_open);
                    deleteTextView.setText("松手即可删除");
                } else {
                    deleteImageView.setBackgroundResource(R.drawable.delete_close);
                    deleteTextView.setText("拖动到此处删除");
                }
                break;
            case MotionEvent.ACTION_UP:
                // The hint popup closes on release whether or not the view lands in the zone.
                if (popupWindowDelete != null) {
                    popupWindowDelete.dismiss();
                }
                // Same zone test as during the move, using the final top margin rawY − yDelta.
                if (windowHeight - DeviceNetUtil.dpToPx(this, 130) < rawY - yDelta
                        && rawX > width / 2 - DeviceNetUtil.dpToPx(this, 85) && rawX < width / 2 + DeviceNetUtil.dpToPx(this, 85)) {
                    // The text view is only hidden (GONE), not removed, so it keeps its id and
                    // listeners.
                    view.setVisibility(View.GONE);
                }
                break;
        }
        // Redraws the container after each event.
        rl.invalidate();
    }

    // 监听 seekbar的onTouch
    /**
     * 接收到点击信息后传递来的变量
     */
    @Override
    public void onTouchResponse(int index) {
        // Maps seekbar segments 0 to 3 to size levels 7, 11, 15 and 18. An index outside 0 to 3
        // keeps the current level, but setTextSize still reapplies it.
        if (0 == index) { // 小
            textSize = 7;
        } else if (1 == index) { // 中
            textSize = 11;
        } else if (2 == index) { // 大
            textSize = 15;
        } else if (3 == index) {// 特大
            textSize = 18;
        }
        // 调用设置文字大小方法
        setTextSize();
    }

    /**
     * 先查询权限后调用分享、保存事件
     * @param context
     * @param isShare true分享，否则保存
     */
    private void checkPermission(final Context context, final boolean isShare) {
        // Before Android M, storage permissions are granted at install time, so the action runs at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(isShare) {
                share();
            } else {
                // 保存写入
                save();
            }
            return;
        }

        // AndPermission drives the runtime request. The rationale callback shows a custom dialog,
        // granted runs the action, and denied shows a toast.
        AndPermission.with(context).runtime().permission(permissionArray)
            .rationale(new Rationale<List<String>>() {
                @Override
                public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                    // The message depends only on whether the request is for sharing or saving.
                    String rationaleMessage1 = "应用将申请以下权限用于分享前保存图片\n[存储空间访问权限]";
                    String rationaleMessage2 = "应用将申请以下权限用于保存图片\n[存储空间访问权限]";
                    String rationaleMessage = "";
                    if(isShare) {
                        rationaleMessage = rationaleMessage1;
                    } else {
                        rationaleMessage = rationaleMessage2;
                    }

                    // The dialog is created empty and its content view is set after show.
                    final Dialog dialog = new AlertDialog.Builder(context).create();
                    View rootView = LayoutInflater.from(context).inflate(R.layout.float_window_apply, null);
                    TextView floatWindowSure = rootView.findViewById(R.id.float_window_sure);
                    TextView floatWindowCancel = rootView.findViewById(R.id.float_window_cancel);
                    TextView floatWindowText = rootView.findViewById(R.id.float_window_text);
                    floatWindowText.setText(rationaleMessage);
                    floatWindowSure.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Continues the pending permission request; cancel ends it. Each then
                            // dismisses the dialog.
                            executor.execute();
                            dialog.dismiss();
                        }
                    });
                    floatWindowCancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            executor.cancel();
                            dialog.dismiss();
                        }
                    });
                    WindowManager manager = getWindowManager();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    manager.getDefaultDisplay().getMetrics(outMetrics);
                    int swidth = outMetrics.widthPixels;
                    // show runs before the window attributes and content view are set, so the
                    // window exists when it is sized and filled.
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // Dialog width is 85% of screen width, for example 918 px on a 1080 px screen.
                    params.width = (int) (swidth * 0.85);
                    window.setAttributes(params);
                    window.setContentView(rootView);
                }
            }).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    // Called only after every permission in permissionArray is granted.
                    if(isShare) {
                        share();
                    } else {
                        // 保存写入
                        save();
                    }
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    // A failure while showing the toast is logged rather than thrown.
                    try {
                        if(isShare) {
                            // 分享需要先保存图片到本地
                            Toast.makeText(context, "分享需要保存图片在本地,设置-权限管理中打开存储权限才能使用这个功能!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "设置-权限管理中打开存储权限才能使用这个功能!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        LogUtil.error(TAG, ex);
                    }
                }
            }).start();
    }

    /**
     * 保存图片
     */
    private void save() {
        // 保存图片时隐藏指示线
        if (addWordFrame != null) {
            // Deselecting hides the guide box of the last active frame so it does not appear in
            // the saved image.
            addWordFrame.setSelect(false);
        }
        // The image is the drawing cache of the whole poster container, with every visible theme
        // view and added frame.
        createLayout.setDrawingCacheEnabled(true);
        // 保存View上的信息
        createLayout.buildDrawingCache();
        createLayout.getDrawingCache();
        saveImage(createLayout.getDrawingCache());
        // The cache is freed after saveImage has written the bitmap.
        createLayout.destroyDrawingCache();

    }

    /**
     * 保存后再调用分享图片
     */
    private void share() {
        // 保存图片时隐藏指示线
        if (addWordFrame != null) {
            addWordFrame.setSelect(false);
        }
        // Same capture as save; the bitmap goes to shareImg instead of saveImage.
        createLayout.setDrawingCacheEnabled(true);
        // 保存View上的信息
        createLayout.buildDrawingCache();
        createLayout.getDrawingCache();
        Bitmap bm = createLayout.getDrawingCache();
        // A full-size bitmap is built from the cache, and shareImg saves it before the cache is
        // destroyed.
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                bm.getHeight());
        // The image shared is read back from storage in shareImg, not taken from this bitmap in
        // memory.
        shareImg(newbm);
        createLayout.destroyDrawingCache();
    }

    /**
     * 分享图片
     * @param bitmap
     */
    private void shareImg(Bitmap bitmap) {
        //获取bitmap并保存
        boolean saved = ImageUtil.saveBitmap(this, bitmap, "text");
        // Nothing is shared and no message appears when saving fails.
        if (saved) {
            // Opens the library's share sheet for a local image path, with SSO disabled during
            // authorisation.
            OnekeyShare oks = new OnekeyShare();
            oks.setAddress("");
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            // This fixed path must be where ImageUtil.saveBitmap wrote the file named "text"
            // above, because sharing reads the image from disk.
            oks.setImagePath("/sdcard/51-coach/text.jpg");
            //启动分享
            oks.show(this);
        }
    }
    /**
     * 拖动删除特效
     */
    private void showDeleteTip(View view) {
        // Each call inflates a new hint popup and points deleteTextView and deleteImageView at its
        // views. Callers call it only when no hint is showing.
        View deleteView = LayoutInflater.from(this).inflate(R.layout.popup_window_delete_black, null);
        deleteTextView = deleteView.findViewById(R.id.delete_text);
        deleteImageView = deleteView.findViewById(R.id.delete_img);
        popupWindowDelete = new PopupWindow(deleteView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        // The hint is neither touchable nor focusable, so the ongoing drag keeps getting its
        // events.
        popupWindowDelete.setTouchable(false);
        popupWindowDelete.setFocusable(false);
        popupWindowDelete.setOutsideTouchable(false);
        // Shown at the top of the window that holds the anchor view.
        popupWindowDelete.showAtLocation(view, Gravity.TOP, 0, 0);
    }

    /**
    * 设置字体大小
     */
    private void showSettingTextSize(View view) {
        // 弹出字体大小菜单
        View textSizeView = LayoutInflater.from(this).inflate(R.layout.popup_window_setting_text_size, null);
        // Size picker: a four-segment seekbar that reports back through onTouchResponse, plus a
        // close button.
        ImageView close = textSizeView.findViewById(R.id.close);
        CustomSeekbar total = textSizeView.findViewById(R.id.total);
        // This local PopupWindow hides the textSize field, so the field is read below as
        // this.textSize.
        PopupWindow textSize = new PopupWindow(textSizeView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        textSize.setTouchable(true);
        textSize.setFocusable(true);
        textSize.setOutsideTouchable(true);
        // Outside touches dismiss the picker as well as the close button.
        textSize.showAtLocation(view, Gravity.BOTTOM, 0, 0);
         //  将字体大小等级加到数组中
        ArrayList<String> sizeList = new ArrayList<String>();
        sizeList.add("小");
        sizeList.add("标准");
        sizeList.add("大");
        sizeList.add("特大");

        //data传入数据数量和名称（默认）
        total.initData(sizeList);
        // 设置触摸响应监听
        total.setResponseOnTouch(this);
        // 根据文字大小选择大小段
        if (7 == this.textSize) { // 小
            // The current level sets the starting segment. A level other than the four known
            // values leaves the seekbar where it is.
            total.setProgress(0);
        } else if (11 == this.textSize) { // 中
            total.setProgress(1);
        } else if (15 == this.textSize) { // 大
            total.setProgress(2);
        } else if (18 == this.textSize) {// 特大
            total.setProgress(3);
        }
        // 添加关闭监听
        close.setOnClickListener(arg0 -> textSize.dismiss());
    }

    /**
     * 更改颜色
     * 弹出颜色设置选框
     */
    @SuppressWarnings("deprecation")
    public void updateColor(View view) {
        // 弹出颜色菜单
        View colorY = null;
        // Colour popup with five choices. Each choice recolours every theme's four text views,
        // hidden themes included, and every added frame, then closes the popup.
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        colorY = layoutInflater.inflate(R.layout.my_color, null);
        // The dim is undone by the dismiss listener set further down.
        final PopupWindow pop = new PopupWindow(colorY, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        // 让背景暗下来
        darkenBackground(0.8F);
        // Outside touches reach the popup so the interceptor below can dismiss it.
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // 选框红色
        TextView red = (TextView) colorY.findViewById(R.id.red_text);
        // 选框蓝色
        TextView blue = (TextView) colorY.findViewById(R.id.blue_text);
        // 选框黑色
        TextView black = (TextView) colorY.findViewById(R.id.black_text);
        // 选框白色
        TextView white = (TextView) colorY.findViewById(R.id.white_text);
        // 选框黄色
        TextView yellow = (TextView) colorY.findViewById(R.id.yellow_text);
        // 关闭
        ImageView cancle = (ImageView) colorY.findViewById(R.id.cancle);
        // 选择红色事件
        red.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // These choices do not change textColor, so frames added later still use the
                // swatch colour from the insert panel.
                zsTv1.setTextColor(Color.RED);
                zsTv2.setTextColor(Color.RED);
                zsTv3.setTextColor(Color.RED);
                zsTv4.setTextColor(Color.RED);

                qmTv1.setTextColor(Color.RED);
                qmTv2.setTextColor(Color.RED);
                qmTv3.setTextColor(Color.RED);
                qmTv4.setTextColor(Color.RED);

                jxTv1.setTextColor(Color.RED);
                jxTv2.setTextColor(Color.RED);
                jxTv3.setTextColor(Color.RED);
                jxTv4.setTextColor(Color.RED);

                xoTv1.setTextColor(Color.RED);
                xoTv2.setTextColor(Color.RED);
                xoTv3.setTextColor(Color.RED);
                xoTv4.setTextColor(Color.RED);

                xhTv1.setTextColor(Color.RED);
                xhTv2.setTextColor(Color.RED);
                xhTv3.setTextColor(Color.RED);
                xhTv4.setTextColor(Color.RED);

                jgTv1.setTextColor(Color.RED);
                jgTv2.setTextColor(Color.RED);
                jgTv3.setTextColor(Color.RED);
                jgTv4.setTextColor(Color.RED);

                xdTv1.setTextColor(Color.RED);
                xdTv2.setTextColor(Color.RED);
                xdTv3.setTextColor(Color.RED);
                xdTv4.setTextColor(Color.RED);
                // 改变所有加字框字体颜色
                if (addFrameHolders.size() != 0) {
                    // Each pass recolours frame i. ajustAddWord acts on the frame at
                    // selectedFrameIndex and does nothing when none is selected.
                    for (int i=0; i< addFrameHolders.size(); i++) {
                        if (addFrameHolders.size() != 0) {
                            addFrameHolders.get(i).getFrame().getLayout().setTextColor(Color.RED);
                            ajustAddWord();
                        }
                    }
                }
                // Closing here also triggers the dismiss listener that restores the window dim.
                pop.dismiss();
            }
        });
        // 选择蓝色事件
        blue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                zsTv1.setTextColor(Color.BLUE);
                zsTv2.setTextColor(Color.BLUE);
                zsTv3.setTextColor(Color.BLUE);
                zsTv4.setTextColor(Color.BLUE);

                qmTv1.setTextColor(Color.BLUE);
                qmTv2.setTextColor(Color.BLUE);
                qmTv3.setTextColor(Color.BLUE);
                qmTv4.setTextColor(Color.BLUE);

                jxTv1.setTextColor(Color.BLUE);
                jxTv2.setTextColor(Color.BLUE);
                jxTv3.setTextColor(Color.BLUE);
                jxTv4.setTextColor(Color.BLUE);

                xoTv1.setTextColor(Color.BLUE);
                xoTv2.setTextColor(Color.BLUE);
                xoTv3.setTextColor(Color.BLUE);
                xoTv4.setTextColor(Color.BLUE);

                xhTv1.setTextColor(Color.BLUE);
                xhTv2.setTextColor(Color.BLUE);
                xhTv3.setTextColor(Color.BLUE);
                xhTv4.setTextColor(Color.BLUE);

                jgTv1.setTextColor(Color.BLUE);
                jgTv2.setTextColor(Color.BLUE);
                jgTv3.setTextColor(Color.BLUE);
                jgTv4.setTextColor(Color.BLUE);

                xdTv1.setTextColor(Color.BLUE);
                xdTv2.setTextColor(Color.BLUE);
                xdTv3.setTextColor(Color.BLUE);
                xdTv4.setTextColor(Color.BLUE);

                // 改变所有加字框字体颜色
                if (addFrameHolders.size() != 0) {
                    for (int i=0; i< addFrameHolders.size(); i++) {
                        if (addFrameHolders.size() != 0) {
                            addFrameHolders.get(i).getFrame().getLayout().setTextColor(Color.BLUE);
                            ajustAddWord();
                        }
                    }
                }
                pop.dismiss();
            }
        });
        // 选择黑色事件
        black.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                zsTv1.setTextColor(Color.BLACK);
                zsTv2.setTextColor(Color.BLACK);
                zsTv3.setTextColor(Color.BLACK);
                zsTv4.setTextColor(Color.BLACK);

                qmTv1.setTextColor(Color.BLACK);
                qmTv2.setTextColor(Color.BLACK);
                qmTv3.setTextColor(Color.BLACK);
                qmTv4.setTextColor(Color.BLACK);

                jxTv1.setTextColor(Color.BLACK);
                jxTv2.setTextColor(Color.BLACK);
                jxTv3.setTextColor(Color.BLACK);
                jxTv4.setTextColor(Color.BLACK);

                xoTv1.setTextColor(Color.BLACK);
                xoTv2.setTextColor(Color.BLACK);
                xoTv3.setTextColor(Color.BLACK);
                xoTv4.setTextColor(Color.BLACK);

                xhTv1.setTextColor(Color.BLACK);
                xhTv2.setTextColor(Color.BLACK);
                xhTv3.setTextColor(Color.BLACK);
                xhTv4.setTextColor(Color.BLACK);

                jgTv1.setTextColor(Color.BLACK);
                jgTv2.setTextColor(Color.BLACK);
                jgTv3.setTextColor(Color.BLACK);
                jgTv4.setTextColor(Color.BLACK);

                xdTv1.setTextColor(Color.BLACK);
                xdTv2.setTextColor(Color.BLACK);
                xdTv3.setTextColor(Color.BLACK);
                xdTv4.setTextColor(Color.BLACK);
                // 改变所有加字框字体颜色
                if (addFrameHolders.size() != 0) {
                    for (int i=0; i< addFrameHolders.size(); i++) {
                        if (addFrameHolders.size() != 0) {
                            addFrameHolders.get(i).getFrame().getLayout().setTextColor(Color.BLACK);
                            ajustAddWord();
                        }
                    }
                }
                pop.dismiss();
            }
        });
        // 选择白色事件
        white.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                zsTv1.setTextColor(Color.WHITE);
                zsTv2.setTextColor(Color.WHITE);
                zsTv3.setTextColor(Color.WHITE);
                zsTv4.setTextColor(Color.WHITE);

                qmTv1.setTextColor(Color.WHITE);
                qmTv2.setTextColor(Color.WHITE);
                qmTv3.setTextColor(Color.WHITE);
                qmTv4.setTextColor(Color.WHITE);

                jxTv1.setTextColor(Color.WHITE);
                jxTv2.setTextColor(Color.WHITE);
                jxTv3.setTextColor(Color.WHITE);
                jxTv4.setTextColor(Color.WHITE);

                xoTv1.setTextColor(Color.WHITE);
                xoTv2.setTextColor(Color.WHITE);
                xoTv3.setTextColor(Color.WHITE);
                xoTv4.setTextColor(Color.WHITE);

                xhTv1.setTextColor(Color.WHITE);
                xhTv2.setTextColor(Color.WHITE);
                xhTv3.setTextColor(Color.WHITE);
                xhTv4.setTextColor(Color.WHITE);

                jgTv1.setTextColor(Color.WHITE);
                jgTv2.setTextColor(Color.WHITE);
                jgTv3.setTextColor(Color.WHITE);
                jgTv4.setTextColor(Color.WHITE);

                xdTv1.setTextColor(Color.WHITE);
                xdTv2.setTextColor(Color.WHITE);
                xdTv3.setTextColor(Color.WHITE);
                xdTv4.setTextColor(Color.WHITE);
                // 改变所有加字框字体颜色
                if (addFrameHolders.size() != 0) {
                    for (int i=0; i< addFrameHolders.size(); i++) {
                        if (addFrameHolders.size() != 0) {
                            addFrameHolders.get(i).getFrame().getLayout().setTextColor(Color.WHITE);
                            ajustAddWord();
                        }
                    }
                }
                pop.dismiss();
            }
        });
        // 选择黄色事件
        yellow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                zsTv1.setTextColor(Color.YELLOW);
                zsTv2.setTextColor(Color.YELLOW);
                zsTv3.setTextColor(Color.YELLOW);
                zsTv4.setTextColor(Color.YELLOW);

                qmTv1.setTextColor(Color.YELLOW);
                qmTv2.setTextColor(Color.YELLOW);
                qmTv3.setTextColor(Color.YELLOW);
                qmTv4.setTextColor(Color.YELLOW);

                jxTv1.setTextColor(Color.YELLOW);
                jxTv2.setTextColor(Color.YELLOW);
                jxTv3.setTextColor(Color.YELLOW);
                jxTv4.setTextColor(Color.YELLOW);

                xoTv1.setTextColor(Color.YELLOW);
                xoTv2.setTextColor(Color.YELLOW);
                xoTv3.setTextColor(Color.YELLOW);
                xoTv4.setTextColor(Color.YELLOW);

                xhTv1.setTextColor(Color.YELLOW);
                xhTv2.setTextColor(Color.YELLOW);
                xhTv3.setTextColor(Color.YELLOW);
                xhTv4.setTextColor(Color.YELLOW);

                jgTv1.setTextColor(Color.YELLOW);
                jgTv2.setTextColor(Color.YELLOW);
                jgTv3.setTextColor(Color.YELLOW);
                jgTv4.setTextColor(Color.YELLOW);

                xdTv1.setTextColor(Color.YELLOW);
                xdTv2.setTextColor(Color.YELLOW);
                xdTv3.setTextColor(Color.YELLOW);
                xdTv4.setTextColor(Color.YELLOW);
                // 改变所有加字框字体颜色
                if (addFrameHolders.size() != 0) {
                    for (int i=0; i< addFrameHolders.size(); i++) {
                        if (addFrameHolders.size() != 0) {
                            addFrameHolders.get(i).getFrame().getLayout().setTextColor(Color.YELLOW);
                            ajustAddWord();
                        }
                    }
                }
                pop.dismiss();
            }
        });

        // 取消选择框
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pop.dismiss();
            }
        });
        // 背景颜色
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        // The popup is centred in the window of the anchor view.
        pop.showAtLocation(view, Gravity.CENTER, 0, 0);
        // The background returns to full brightness however the popup closes.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 让背景恢复
                darkenBackground(1F);
            }
        });
        // An outside touch dismisses the popup; returning false lets the event go on.
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pop.dismiss();
                }
                return false;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK is treated as an image pick, because the request code is not checked.
        super.onActivityResult(requestCode, resultCode, data);
        // 获取图片路径的uri
        if (resultCode == RESULT_OK) {
            // The picked URI is shown in zsPic, and that drawable becomes the background of a new
            // frame.
            Uri uri = data.getData();
            ContentResolver cr = this.getContentResolver();
            try {
                // 获取图片
                if (bmp != null) {
                    bmp.recycle();
                    bmp = BitmapFactory.decodeStream(cr.openInputStream(uri));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // zsPic must hold the new image before its drawable is read on the next line.
            zsPic.setImageURI(uri);
            Drawable deawableFrame = zsPic.getDrawable();
            // 画框
            zLayout.setDrawingCacheEnabled(true);
            // 保存View上的信息
            zLayout.buildDrawingCache();
            zLayout.getDrawingCache();
            // Frame size comes from zLayout's drawing cache, so the frame takes that container's
            // size. With false it is placed at x 0 and one eighth of the screen down.
            addMyFrame(zLayout.getDrawingCache(), false);
            // Clears the text so only the picked image shows, then re-adjusts the frame to update
            // its corners and touch bounds.
            addFrameHolders.get(selectedFrameIndex).getFrame().getLayout().setText("");
            addFrameHolders.get(selectedFrameIndex).getFrame().getLayout().setBackgroundDrawable(deawableFrame);
            ajustAddWord();
        } else {
            // Any result other than OK, including a cancelled pick, shows a retry toast.
            Toast.makeText(CreatePosterActivity.this, "选择图片失败,请重新选择", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCallbackFromThread(int actionId, Map<String, String> headers, ListResult result) {
        // Action 36 is the employee lookup sent from onCreate; other ids are ignored.
        switch (actionId) {
            case 36:
                // 更新微信二维码显示图片
                if (result != null && result.getItems() != null && result.getItems().size() > 0) {
                    // Only the first item in the result is used.
                    Employee employee = (Employee) result.getItems().get(0);
                    if (employee != null) {
                        loadWeChatCode(employee.getWeChatQRCode());
                        // Caching the path in the application lets later openings of this screen
                        // skip the lookup.
                        AgentApplication.getInstance().setSelectedKey(employee.getWeChatQRCode());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A failed lookup is ignored, so the poster just has no QR frame.
     */
    @Override
    public void onCallbackFromThreadWithFail(int actionId, Map<String, String> headers, ResponseError error) {

    }
    /**
     * 返回上一界面
     * @param v
     */
    public void posterBack(View v) {
        // Closes this screen and returns to the previous one.
        finish();
    }

    /**
     *  对字体大小持续更改
     */
    private void setTextSize() {
        // Coach lines get level plus 12, the other three lines plus 10, and added frames plus 15.
        // At level 11 that is 23, 21 and 26 in setTextSize's default sp unit.
        zsTv1.setTextSize(textSize +12);
        zsTv2.setTextSize(textSize+10);
        zsTv3.setTextSize(textSize+10);
        zsTv4.setTextSize(textSize+10);
        qmTv1.setTextSize(textSize+12);
        qmTv2.setTextSize(textSize+10);
        qmTv3.setTextSize(textSize+10);
        qmTv4.setTextSize(textSize+10);
        jxTv1.setTextSize(textSize+12);
        jxTv2.setTextSize(textSize+10);
        jxTv3.setTextSize(textSize+10);
        jxTv4.setTextSize(textSize+10);
        xoTv1.setTextSize(textSize+12);
        xoTv2.setTextSize(textSize+10);
        xoTv3.setTextSize(textSize+10);
        xoTv4.setTextSize(textSize+10);
        xhTv1.setTextSize(textSize+12);
        xhTv2.setTextSize(textSize+10);
        xhTv3.setTextSize(textSize+10);
        xhTv4.setTextSize(textSize+10);
        jgTv1.setTextSize(textSize+12);
        jgTv2.setTextSize(textSize+10);
        jgTv3.setTextSize(textSize+10);
        jgTv4.setTextSize(textSize+10);
        xdTv1.setTextSize(textSize+12);
        xdTv2.setTextSize(textSize+10);
        xdTv3.setTextSize(textSize+10);
        xdTv4.setTextSize(textSize+10);
        // 改变所有加字框字体大小
        if (addFrameHolders.size() != 0) {
            // Each frame is resized, then the selected frame is re-adjusted so its bounds follow
            // the new text size.
            for (int i=0; i<addFrameHolders.size(); i++) {
                if (addFrameHolders.size() != 0) {
                    addFrameHolders.get(i).getFrame().getLayout().setTextSize(textSize+15);
                    ajustAddWord();
                }
            }
        }
    }
    /**
     * 改变输入框和当前选中加字框字体颜色
     */
    private void applyTextColor(String textColor) {
        // The edit box always shows the chosen colour, even when no frame is selected.
        insertEdit.setTextColor(Color.parseColor(textColor));
        // The selected frame is recoloured only when the list is non-empty and something is
        // selected.
        if (addFrameHolders.size() != 0 && selectedFrameIndex != -1) {
            addFrameHolders.get(selectedFrameIndex).getFrame().getLayout().setTextColor(Color.parseColor(textColor));
            ajustAddWord();
        }

    }

    /**
     * 画框
     * @param add_bg
     * @param shoWeChatCode 是否调整照片为二维码制定位置
     */
    private void addMyFrame(Bitmap add_bg, boolean shoWeChatCode) {
        // Clears the selection on the newest selected frame before adding a new one, so only the
        // new frame shows a guide box.
        for (int i = addFrameHolders.size() - 1; i >= 0; i--) {
            AddWordHolder addWordHolder = addFrameHolders.get(i);
            if (addWordHolder.getFrame().isSelect()) {
                // 设置成true时有框框
                addWordHolder.getFrame().setSelect(false);
                break;
            }
        }
        // The new frame view is attached to the frame container at once, and its inner layout is
        // kept in layout.
        addWordFrame = new AddWordFrame(this);
        addWordFrame.setSelect(true);
        frame.addView(addWordFrame);
        layout = addWordFrame.getLayout();
        // With no bitmap, the frame size comes from a capture of its empty inner layout; otherwise
        // from the given bitmap.
        if (add_bg == null) {
            addWordBitmap = ImageUtil.captureView(layout);
        } else {
            addWordBitmap = add_bg;
        }

        addWordWidth = addWordBitmap.getWidth();
        addWordHeight = addWordBitmap.getHeight();

        // QR frames go to a theme-specific spot. Other frames start at the left edge, one eighth
        // of the screen height down.
        if (shoWeChatCode) {
            weChatCodePosition();
        } else {
            // With addWordx1 at 0, the corners below are just the frame size moved down by
            // addWordy1.
            addWordx1 = 0;
            addWordy1 = (height / 8);

             // layout的4个点坐标(x1, y1)(x2, y2)(x3, y3)(x4, y4)
             addWordFrame.leftTop.set(0, addWordy1); // 左上
             addWordFrame.rightTop.set(addWordx1 + addWordWidth, addWordy1); // 右上
             addWordFrame.leftBottom.set(addWordx1, addWordy1 + addWordHeight); // 左下
             addWordFrame.rightBottom.set(addWordx1 + addWordWidth, addWordy1 + addWordHeight); // 右下
        }
        // 添加变换
        addWordMatrix = new Matrix();
        // The frame's matrix starts as a pure translation to its top-left corner. The gesture code
        // scales and rotates from there.
        addWordMatrix.postTranslate(addWordx1, addWordy1);
        addWordFrame.setMatrix(addWordMatrix);

        // Initial bounds are the unpadded rectangle. adjustLocation later replaces them with
        // corner bounds padded by 30 px.
        FrameBounds frameBounds = new FrameBounds();
        frameBounds.setLeft(addWordx1);
        frameBounds.setTop(addWordy1);
        frameBounds.setRight(addWordx1 + addWordWidth);
        frameBounds.setBottom(addWordy1 + addWordHeight);

        // The holder pairs the frame with its bounds, which selectMyFrame tests touches against.
        AddWordHolder addWordHolder = new AddWordHolder();
        addWordHolder.setFrame(addWordFrame);
        addWordHolder.setBounds(frameBounds);
        // After this append the new frame is last. The selected index set just below points at it,
        // and callers depend on that right after the call.
        addFrameHolders.add(addWordHolder);
        // 为每个框添加onTouch监听事件
        addWordFrame.setOnTouchListener(new AddWordTouchListener());
        // 选中新添加的框
        selectedFrameIndex = addFrameHolders.size() - 1;
    }

    /**
     * 更新加字框四角坐标和边界
     * @param matrix
     * @param frame
     */
    private void adjustLocation(Matrix matrix, AddWordFrame frame ) {
        // Recomputes the four corners of the given frame from the matrix. It then writes padded
        // bounds and the matrix into the holder at selectedFrameIndex, so callers must pass
        // the selected frame and the index must not be -1.
        float[] values = new float[9];
        // Matrix values in order: scale x, skew x, translate x, skew y, scale y, translate y, then
        // perspective.
        matrix.getValues(values);
        int w = addWordWidth;
        int h = addWordHeight;
        // From API 18 the size is the on-screen visible rect of the inner layout; below that the
        // size from addMyFrame is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Rect rect = new Rect();
            frame.getLayout().getGlobalVisibleRect(rect);
            w = rect.width();
            h = rect.height();
        }
        // The top-left corner is the translation, that is the matrix applied to the point (0,0).
        float x1 = values[2];
        float y1 = values[5];
        frame.leftTop.set(x1, y1);
        // Right-top is the matrix applied to (w,0). Example: scale 2, no rotation, translate
        // (10,20), w 100 gives (210,20).
        float x2 = values[0] * w + values[2];
        float y2 = values[3] * w + values[5];
        frame.rightTop.set(x2, y2);
        float x3 = values[1] * h + values[2];
        float y3 = values[4] * h + values[5];
        frame.leftBottom.set(x3, y3);
        // Right-bottom is the matrix applied to (w,h). The same example with h 50 gives (210,120).
        float x4 = values[0] * w + values[1] * h + values[2];
        float y4 = values[3] * w + values[4] * h + values[5];
        frame.rightBottom.set(x4,y4);

        // 计算选框边界
        float left = Math.min(x4,Math.min(x3,Math.min(x1,x2))) - 30;
        float right = Math.max(x4,Math.max(x3,Math.max(x1,x2))) + 30;
        float top = Math.min(y4,Math.min(y3,Math.min(y1,y2))) - 30;
        float bottom = Math.max(y4,Math.max(y3,Math.max(y1,y2))) + 30;
        // Bounds are the min and max of the four corners padded by 30 px. The example above gives
        // left −20, top −10, right 240 and bottom 150.
        addFrameHolders.get(selectedFrameIndex).getBounds().setLeft(left);
        addFrameHolders.get(selectedFrameIndex).getBounds().setTop(top);
        addFrameHolders.get(selectedFrameIndex).getBounds().setRight(right);
        addFrameHolders.get(selectedFrameIndex).getBounds().setBottom(bottom);
        addFrameHolders.get(selectedFrameIndex).getFrame().setMatrix(matrix);
    }

    /**
     * 添加字体调整
     */
    private void ajustAddWord() {
        // Does nothing when no frame is selected. Otherwise the layout adjusts itself, and its
        // callback re-reads the frame's matrix and recomputes corners and bounds.
        if (selectedFrameIndex != -1) {
            addFrameHolders.get(selectedFrameIndex).getFrame().getLayout().adjust(addFrameHolders.get(selectedFrameIndex).getFrame().getLayout(), new AddWordOutsideLinearLayout.OnAdjustListener() {
                @Override
                public void onAdjusted(int x,int y) {
                    // selectedFrameIndex is read when the callback runs, which is where the
                    // adjusted frame must still be selected.
                    addWordMatrix = addFrameHolders.get(selectedFrameIndex).getFrame().getMatrix();
                    addWordSavedMatrix.set(addWordMatrix);
                    adjustLocation(addWordMatrix, addFrameHolders.get(selectedFrameIndex).getFrame());
                }
            });
        }
    }

    /**
     * 加字监听事件类
     */
    public class AddWordTouchListener implements OnTouchListener {

        /**
         * Gesture state for one touch sequence on an added frame. DOWN selects by position, one
         * finger drags, two fingers scale and rotate, and UP in the bottom zone deletes.
         */
        public float startRotation;
        /**
         * Frame centre, taken when the second finger goes down; scale and rotation pivot on it.
         */
        public PointF startMidPoint ;
        public float startHalfDiagonal;
        /**
         * Zero means no two-finger distance has been recorded yet. The first two-finger move
         * stores it, and DOWN resets it.
         */
        public float startSpacing = 0;
        public PointF downPoint = new PointF();
        /**
         * Mode values stored in addWordMode.
         */
        public int modeNone = 0; // 0无
        public int modeDrag = 1; // 单指拖动
        public int modeZoom = 3; // 双指缩放旋转
        public int modeRotate = 2; // 单指缩放旋转

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw x is kept as is; raw y has the status bar height taken off before it is compared
            // with frame bounds.
            int action = event.getAction();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY() - StatusBarUtil.getStatusBarHeight(context);
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    startSpacing = 0;
                    downPoint.set(x, y);
                    // 重置选框并赋值（selectedFrameIndex，addWordFrame，addWordMatrix，addWordSavedMatrix）
                    selectMyFrame(x, y);
                    // A DOWN that hits no frame returns false, so this listener gets no more
                    // events from that gesture.
                    if (selectedFrameIndex == -1) {
                        return false;
                    }
                    // The hit frame becomes the active one and its matrix is saved as the base for
                    // later moves.
                    addWordFrame = addFrameHolders.get(selectedFrameIndex).getFrame();
                    addWordMatrix = addFrameHolders.get(selectedFrameIndex).getFrame().getMatrix();
                    addWordSavedMatrix.set(addWordMatrix);
                    addWordMode = modeDrag;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger ends drag mode. The two-finger pivot and the starting angle
                    // are captured here.
                    addWordMode = modeNone;
                    if (selectedFrameIndex == -1) {
                        return false;
                    }
                    // Centre is the midpoint of the top-left and bottom-right corners, and half
                    // the diagonal is its distance to the bottom-right.
                    startMidPoint = midPoint(addWordFrame.leftTop, addWordFrame.rightBottom);
                    startHalfDiagonal = spacing(startMidPoint, addWordFrame.rightBottom);
                    startRotation = rotationforTwo(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one of two fingers sets mode to none, so the remaining finger does
                    // not drag.
                    addWordMode = modeNone;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Two fingers scale and rotate, and one finger drags. Each path rebuilds the
                    // matrix from the saved copy.
                    if (event.getPointerCount() == 2 ) {
                        // 两指时缩放并旋转
                        if (selectedFrameIndex == -1) {
                            return false;
                        }
                        addWordMode = modeZoom;
                        // 先计算两指距离，超过阈值后再缩放
                        float dx = event.getX(0) - event.getX(1);
                        // Finger distance comes from view-relative pointer positions.
                        float dy = event.getY(0) - event.getY(1);
                        float newDist = (float) Math.sqrt(dx * dx + dy * dy);
                        float r = rotationforTwo(event) - startRotation;
                        // Scaling waits until the distance has changed by at least 15 px. Example:
                        // start 200, new 214 changes nothing, while 230 scales by 1.15 and rotates
                        // by the angle change around the centre.
                        if (startSpacing == 0) {
                            startSpacing = newDist;
                        } else if (newDist - startSpacing >= 15f || newDist - startSpacing <= -15f) {
                            float scale = newDist / startSpacing;
                            addWordMatrix.set(addWordSavedMatrix);
                            addWordMatrix.postScale(scale, scale, startMidPoint.x, startMidPoint.y);
                            addWordMatrix.postRotate(r, startMidPoint.x, startMidPoint.y);
                        }
                    } else if(event.getPointerCount() == 1) {
                        if (selectedFrameIndex == -1) {
                            return false;
                        }
                        if (addWordMode == modeDrag) {
                            // A drag is applied only while the touch is more than 50 px inside the
                            // side edges and 100 px from the top and bottom. Outside that band the
                            // frame stays at its last position.
                            if (x < AgentApplication.getInstance().getScreenWidth() - 50 && x > 50 && y > 100 && y < AgentApplication.getInstance().getScreenHeight() - 100) {
                                // The translation is always measured from the down point and
                                // applied to the saved matrix, never added to the previous move.
                                addWordMatrix.set(addWordSavedMatrix);
                                float dx = x - downPoint.x;
                                float dy = y - downPoint.y;
                                addWordMatrix.postTranslate(dx, dy);
                            }
                        } else if(addWordMode == modeRotate) {
                            PointF mp = new PointF(x, y);
                            float dis = spacing(downPoint, mp);
                            float r = rotation(startMidPoint, mp) - startRotation;
                            if (dis > 10) {
                                float scale = spacing(startMidPoint, mp) / startHalfDiagonal;
                                addWordMatrix.set(addWordSavedMatrix);
                                addWordMatrix.postScale(scale, scale, startMidPoint.x, startMidPoint.y);
                                addWordMatrix.postRotate(r, startMidPoint.x, startMidPoint.y);
                            }
                        }

                        // The delete hint appears on the first one-finger move.
                        if (popupWindowDelete == null || !popupWindowDelete.isShowing()) {
                            showDeleteTip(v);
                        }
                        // This zone test uses view-relative coordinates with 125 dp and ±80 dp
                        // limits, unlike the 130 dp and ±85 dp with raw coordinates in touchMove.
                        if (windowHeight - DeviceNetUtil.dpToPx(CreatePosterActivity.this, 125) < event.getY() &&
                            event.getX() > width / 2 - DeviceNetUtil.dpToPx(CreatePosterActivity.this, 80) && event.getX() < width / 2 + DeviceNetUtil.dpToPx(CreatePosterActivity.this, 80)) {
                            deleteImageView.setBackgroundResource(R.drawable.delete_open);
                            deleteTextView.setText("松手即可删除");
                        } else {
                            deleteImageView.setBackgroundResource(R.drawable.delete_close);
                            deleteTextView.setText("拖动到此处删除");
                        }

                    }
                    // After any active mode, the corners, padded bounds and matrix of the selected
                    // frame are recomputed from addWordMatrix.
                    if (addWordMode != modeNone) {
                        if (selectedFrameIndex == -1) {
                            return false;
                        }
                        addWordFrame = addFrameHolders.get(selectedFrameIndex).getFrame();
                        adjustLocation(addWordMatrix, addWordFrame);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The hint closes on release whether or not a delete happens.
                    if (popupWindowDelete != null) {
                        popupWindowDelete.dismiss();
                    }
                    // Releasing in the zone removes the selected frame view and its holder.
                    if (windowHeight - DeviceNetUtil.dpToPx(CreatePosterActivity.this, 125) < event.getY() &&
                        event.getX() > width / 2 - DeviceNetUtil.dpToPx(CreatePosterActivity.this, 80) && event.getX() < width / 2 + DeviceNetUtil.dpToPx(CreatePosterActivity.this, 80)) {
                        deleteMyFrame();
                    }
                    // Mode resets so the next gesture starts clean from ACTION_DOWN.
                    addWordMode = modeNone;
                    break;
            }
            // Returning true keeps the rest of the gesture coming to this listener once a frame
            // was hit.
            return true;
        }
    }

    /**
     * 计算两点的中点
     */
    private PointF midPoint(PointF f1, PointF f2) {
        // Average of the two points; for (0,0) and (10,20) it returns (5,10).
        PointF mid = new PointF();
        mid.set((f1.x + f2.x) / 2, (f1.y + f2.y) / 2);
        return mid;
    }

    /**
     * 计算两点连线的角度
     */
    private float rotation(PointF p1, PointF p2) {
        // Angle in degrees of the vector from p2 to p1, in the range −180 to 180. For p1 (10,0)
        // and p2 (0,0) it is 0.
        double delta_x = (p1.x - p2.x);
        return (float) Math.toDegrees(Math.atan2(p1.y - p2.y, delta_x));
    }

    /**
     * 计算两指连线的角度
     */
    private float rotationforTwo(MotionEvent event) {
        // Same angle rule, using pointer 0 minus pointer 1 in view-relative coordinates.
        double delta_x = (event.getX(0) - event.getX(1));
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), delta_x));
    }

    /**
     * 计算两点之间的距离
     */
    private float spacing(PointF mid, PointF f) {
        // Straight-line distance; points 3 and 4 apart on the axes give 5.
        float x = mid.x - f.x;
        float y = mid.y - f.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 根据触点选中选框
     */
    private void selectMyFrame(float x, float y) {
        // First clears the newest selected frame. It then scans from the end for a hit, so the
        // most recently added frame wins. With an empty list neither loop runs and
        // selectedFrameIndex keeps its value.
        int i = addFrameHolders.size() - 1;
        for (; i >= 0; i--) {
            AddWordHolder addWordHolder = addFrameHolders.get(i);
            // 取消当前选中的选框
            if (addWordHolder.getFrame().isSelect()) {
                addWordHolder.getFrame().setSelect(false);
                break;
            }
        }
        // The hit area is the stored bounds with the left edge 50 px further left and top and
        // bottom moved 100 px down; the right edge is unchanged.
        for (i = addFrameHolders.size() - 1; i >= 0; i--) {
            AddWordHolder addWordHolder = addFrameHolders.get(i);
            // 选框的触摸区域
            Rect rect = new Rect((int) addWordHolder.getBounds().getLeft() - 50, (int) addWordHolder.getBounds().getTop() + 100,
                    (int) addWordHolder.getBounds().getRight(), (int) addWordHolder.getBounds().getBottom() + 100);
            // A hit brings the frame view to the front of the container and selects it. The list
            // order itself does not change.
            if (rect.contains((int) x, (int) y)) {
                addWordHolder.getFrame().bringToFront();
                addWordHolder.getFrame().setSelect(true);
                selectedFrameIndex = i;
                DebugLog.log("selected");
                break;
            } else {
                // Each miss sets the index to −1, so it stays −1 when no frame is hit.
                selectedFrameIndex = -1;
                DebugLog.log("no select");
            }
        }
    }

    /**
     * 删除选框文字
     */
    private void deleteMyFrame() {
        // Without a selected frame nothing happens.
        if (selectedFrameIndex != -1) {
            frame.removeView(addFrameHolders.get(selectedFrameIndex).getFrame());
            // Removing shifts later holders down by one index, so the selection is reset rather
            // than left pointing at another frame.
            addFrameHolders.remove(selectedFrameIndex);
            selectedFrameIndex = -1;
        }
    }

    /**
     * 设置文本框位置
     */
    private void setState(LayoutParams coach, LayoutParams school, LayoutParams phone, LayoutParams mobil) {
        // Applies the sixteen scratch margins to the four LayoutParams; the callers then call
        // requestLayout.
        coach.setMargins(lpCoachLeft, lpCoachTop, lpCoachRight, lpCoachBottom);
        school.setMargins(lpSchoolLeft, lpSchoolTop, lpSchoolRight, lpSchoolBottom);
        phone.setMargins(lpPhoneLeft, lpPhoneTop, lpPhoneRight, lpPhoneBottom);
        mobil.setMargins(lpMobilLeft, lpMobilTop, lpMobilRight, lpMobilBottom);
    }

    /**
     * 单位转换
     */
    private float dip2px(float dip) {
        // Converts dp to pixels with the screen density.
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel when callers cast to int. Example: density 1.5
        // and 45 dp give 67.5 + 0.5 = 68.
        return (float) (dip * scale + 0.5);
    }

    /**
     * 设置微信二维码图片的位置
     */
    private void weChatCodePosition() {
        // Sets the QR frame's top-left corner for the current theme and writes the four corners
        // from the frame size. Most branches put it below the centre of the usable height minus 50
        // dp and offer, so it lines up with the rows placed in initView.
        if ("招生就是这么简单".equals(title)) {
            addWordx1 = (int) dip2px(30);
            // Example: usable height 1800, 50 dp = 100 px at density 2, offer 10 gives
            // (1800−100−10)/2 = 845. Adding 2×80.5 gives 1006.
            addWordy1 = (int) (((ScreenUtil.getUsableHeight(this) - DeviceNetUtil.dpToPx(this, 50) - offer) / 2) + dip2px(40) *2);
            // layout的4个点坐标(x1, y1)(x2, y2)(x3, y3)(x4, y4)
            addWordFrame.leftTop.set(addWordx1, addWordy1); // 左上
            addWordFrame.rightTop.set(addWordx1 + addWordWidth, addWordy1); // 右上
            addWordFrame.leftBottom.set(addWordx1, addWordy1 + addWordHeight); // 左下
            addWordFrame.rightBottom.set(addWordx1 + addWordWidth, addWordy1 + addWordHeight); // 右下
        } else if ("让你的学员更了解你".equals(title)) {
            // The QR code goes 225 dp from the left, to the right of the 180 dp text column.
            addWordx1 = (int) dip2px(225);
            // 手机号隐藏时二维码上移
            if (View.GONE == qmTv4.getVisibility()) {
                // Without a mobile line the QR code sits one 40 dp row higher than when the line
                // is shown.
                addWordy1 = (int) (((ScreenUtil.getUsableHeight(this) - DeviceNetUtil.dpToPx(this, 50) - offer) / 2) + dip2px(120));
            } else {
                addWordy1 = (int) (((ScreenUtil.getUsableHeight(this) - DeviceNetUtil.dpToPx(this, 50) - offer) / 2) + dip2px(160));
            }
            // layout的4个点坐标(x1, y1)(x2, y2)(x3, y3)(x4, y4)
            addWordFrame.leftTop.set(addWordx1, addWordy1); // 左上
            addWordFrame.rightTop.set(addWordx1 + addWordWidth, addWordy1); // 右上
            addWordFrame.leftBottom.set(addWordx1, addWordy1 + addWordHeight); // 左下
            addWordFrame.rightBottom.set(addWordx1 + addWordWidth, addWordy1 + addWordHeight); // 右下
        }  else if ("心动不如行动".equals(title)) {
            // QR code 20 dp from the left, three 40 dp rows below centre.
            addWordx1 = DeviceNetUtil.dpToPx(this, 20);
            addWordy1 = (int) (((ScreenUtil.getUsableHeight(this) - DeviceNetUtil.dpToPx(this, 50) - offer) / 2) + dip2px(120));
            // layout的4个点坐标(x1, y1)(x2, y2)(x3, y3)(x4, y4)
            addWordFrame.leftTop.set(addWordx1, addWordy1); // 左上
            addWordFrame.rightTop.set(addWordx1 + addWordWidth, addWordy1); // 右上
            addWordFrame.leftBottom.set(addWordx1, addWordy1 + addWordHeight); // 左下
            addWordFrame.rightBottom.set(addWordx1 + addWordWidth, addWordy1 + addWordHeight); // 右下
        } else if ("从此天地任我行".equals(title)) {
            addWordx1 = (int) dip2px(210);
            // Branches on the same coach length test as the theme's layout runnable in initView.
            if (xoTv1.getText().length() > 5) {
                if (View.GONE == xoTv4.getVisibility()) {
                    addWordy1 = (int) (((ScreenUtil.getUsableHeight(this) - DeviceNetUtil.dpToPx(this, 50) - offer) / 2) + dip2px(40) * 2);
                } else {
                    // This sets offer to 40 dp for the rest of the activity before placing the
                    // code 40 dp above the usable height minus 50 dp.
                    offer = (int) dip2px(40);
                    addWordy1 = ScreenUtil.getUsableHeight(this) - DeviceNetUtil.dpToPx(this, 50) - offer;
                }
            } else {
                if (View.GONE == xoTv4.getVisibility()) {
                    addWordy1 = (int) (((ScreenUtil.getUsableHeight(this) - DeviceNetUtil.dpToPx(this, 50) - offer) / 2) + dip2px(40));
                } else {
                    addWordy1 = (int) (((ScreenUtil.getUsableHeight(this) - DeviceNetUtil.dpToPx(this, 50) - offer) / 2) + dip2px(40) * 2);
                }
            }
            // layout的4个点坐标(x1, y1)(x2, y2)(x3, y3)(x4, y4)
            addWordFrame.leftTop.set(addWordx1, addWordy1); // 左上
            addWordFrame.rightTop.set(addWordx1 + addWordWidth, addWordy1); // 右上
            addWordFrame.leftBottom.set(addWordx1, addWordy1 + addWordHeight); // 左下
            addWordFrame.rightBottom.set(addWordx1 + addWordWidth, addWordy1 + addWordHeight); // 右下
        } else if ("让生活变得如此简单".equals(title)) {
            addWordx1 = DeviceNetUtil.dpToPx(this, 30);
            // Four text rows end at centre here, so the QR code goes three rows (120 dp) below
            // centre.
            addWordy1 = (int) (((ScreenUtil.getUsableHeight(this) - DeviceNetUtil.dpToPx(this, 50) - offer) / 2) + dip2px(40) * 3);
            // layout的4个点坐标(x1, y1)(x2, y2)(x3, y3)(x4, y4)
            addWordFrame.leftTop.set(addWordx1, addWordy1); // 左上
            addWordFrame.rightTop.set(addWordx1 + addWordWidth, addWordy1); // 右上
            addWordFrame.leftBottom.set(addWordx1, addWordy1 + addWordHeight); // 左下
            addWordFrame.rightBottom.set(addWordx1 + addWordWidth, addWordy1 + addWordHeight); // 右下
        } else if ("精心施教贴心服务".equals(title)) {
            addWordx1 = (int) dip2px(30);
            // 手机号隐藏时二维码上移
            if (View.GONE == jgTv4.getVisibility()) {
                // Adds the same 45 dp this theme's layout runnable adds to its height. Without a
                // mobile line the code sits one row higher.
                addWordy1 = (int) (((ScreenUtil.getUsableHeight(this) - DeviceNetUtil.dpToPx(this, 50) + (int) dip2px(45) - offer) / 2) + dip2px(120));
            } else {
                addWordy1 = (int) (((ScreenUtil.getUsableHeight(this) - DeviceNetUtil.dpToPx(this, 50) + (int) dip2px(45) - offer) / 2) + dip2px(160));
            }
            // layout的4个点坐标(x1, y1)(x2, y2)(x3, y3)(x4, y4)
            addWordFrame.leftTop.set(addWordx1, addWordy1); // 左上
            addWordFrame.rightTop.set(addWordx1 + addWordWidth, addWordy1); // 右上
            addWordFrame.leftBottom.set(addWordx1, addWordy1 + addWordHeight); // 左下
            addWordFrame.rightBottom.set(addWordx1 + addWordWidth, addWordy1 + addWordHeight); // 右下
        } else {
            // Default theme: the code is 30 dp from the left.
            addWordx1 = DeviceNetUtil.dpToPx(this, 30);
            // Sets offer to 110 dp and anchors the code that far above the usable height minus 50
            // dp, instead of measuring from the centre.
            offer = (int) dip2px(110);
            addWordy1 = (int) (ScreenUtil.getUsableHeight(this) - DeviceNetUtil.dpToPx(this, 50) - offer);
            // layout的4个点坐标(x1, y1)(x2, y2)(x3, y3)(x4, y4)
            addWordFrame.leftTop.set(addWordx1, addWordy1); // 左上
            addWordFrame.rightTop.set(addWordx1 + addWordWidth, addWordy1); // 右上
            addWordFrame.leftBottom.set(addWordx1, addWordy1 + addWordHeight); // 左下
            addWordFrame.rightBottom.set(addWordx1 + addWordWidth, addWordy1 + addWordHeight); // 右下
        }
    }
}
