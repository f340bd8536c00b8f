/*
 * Shows a web page in a WebView with a loading bar and a header title taken from the page, and
 * lets back navigation step through page history. It can also share the page link through a share
 * sheet. onCreate picks the address from intent extras or a stored session value. Long-pressing an
 * image opens a bottom popup whose save and share buttons pass the image address to the SaveImage
 * and ShareImage listeners. Those ask for storage permission and then call url2bitmap on the
 * shared baseThread pool, which downloads the picture and either saves it or shares it. The title
 * field is filled by the chrome client and read later by showShare.
 */
package com.fendarix.wyapps.agent.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.fendarix.wyapps.agent.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import unnamed.ImageUtil;
import unnamed.ListResult;
import unnamed.ResponseCallback;
import unnamed.ResponseError;
import unnamed.SessionManager;
import unnamed.StringUtil;
import unnamed.TaskExecutor;
import unnamed.ToastUtil;

/**
 * WebView html 活动
 */
@SuppressLint({"SetJavaScriptEnabled"})
public class HeadlineNewsActivity extends Activity implements ResponseCallback {

    // Log tag; the permission-denied actions read it through the activity when a toast fails.
    final String TAG = HeadlineNewsActivity.class.getSimpleName();

    private WebView headline;
    private ProgressBar progressBar;

    private TextView mTopText;  // 标题
    private WebSettings settings;
    private TextView shareTextView; //分享
    private TextView mSave;
    private ImageView backButton;  //返回
    // Storage permissions that SaveImageTask and ShareImageTask request at runtime before an image
    // is saved or shared.
    String[] permissionArray = new String[] {

            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String url;
    // Page title from onReceivedTitle; it stays null until the page reports one, and showShare
    // reads it as it is.
    private String title;
    // Address of the last long-pressed image, taken from the hit-test extra.
    private String picUrl;

    // Worker pool shared with the save and share listeners and their granted actions; url2bitmap
    // runs on it so network reads stay off the main thread.
    TaskExecutor baseThread = new TaskExecutor();

    /*
     *清理缓存图片
     */
    private int clearCacheFolder(File dir, long numDays) {
        // Counts deletions across the whole tree. Each child directory is walked first, so its own
        // files are removed and counted. Then the child itself is deleted if its lastModified
        // value is below numDays. A directory that still has entries fails delete and is not
        // counted.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    // 递归
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    // 删除条件
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                // If listFiles returns null or a delete throws, the loop stops here and the count
                // gathered so far is returned.
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    private void darkenBackground(Float bgcolor) {
        // Fades the whole activity window to the given alpha: 0.8 behind the more menu and 0.5
        // behind the image popup, and 1 restores it when either popup is dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgcolor;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * 图片分享
     *
     * @param bitmap
     */
    private void shareImg(Bitmap bitmap) {
        // The bitmap is written to storage first because the share sheet is given a file path, not
        // the bitmap; when saving fails, no share sheet appears.
        boolean saved = ImageUtil.saveBitmap(HeadlineNewsActivity.this, bitmap, "text");
        if (saved) {
            OnekeyShare oks = new OnekeyShare();
            oks.setAddress("");
            oks.disableSSOWhenAuthorize();
            // 分享本地保存的图片
            oks.setImagePath("/sdcard/51-coach/text.jpg");
            oks.show(this);
        }
    }

    /**
     * "分享和关闭" 按钮 PopupWindow
     *
     * @param anchor
     */
    public void moreMenu(View anchor) {
        // 获取PopupWindow实例
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_share_close, null);
        LinearLayout shareBtn = (LinearLayout) view.findViewById(R.id.share);
        LinearLayout closeBtn = (LinearLayout) view.findViewById(R.id.close);
        // The last argument true makes the popup focusable, so it can take key input such as back.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 设置用户可触屏
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // 设置背景
        darkenBackground(0.8f);
        // 点击popup之外区域时关闭popup
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns true only for touches outside the popup, after dismissing it; every
                // other event continues to the popup's own views.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击分享是关闭popup
                popupWindow.dismiss();
                // Dismissal comes first, so the dismiss listener restores the window alpha before
                // the share sheet opens.
                showShare();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the activity outright instead of stepping back through page history.
                finish();
            }
        });
        // popup设置背景为自定义的shape_bg
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
        // 点击popup之外区域popup设置为Dismiss
        popupWindow.setOutsideTouchable(true);
        // 显示PopupWindow
        popupWindow.showAsDropDown(anchor);

        // setOnDismissListener接口
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Registered after showing; it still runs because dismissal only comes from a later
            // touch or key, and it restores full opacity.
            public void onDismiss() {
                darkenBackground(1f);

            }
        });
    }

    @Override
    public void onCallbackFromThread(int taskId, Map<String, String> params, ListResult result) {

    }

    @Override
    public void onCallbackFromThreadWithFail(int taskId, Map<String, String> params, ResponseError error) {
        // Uses the error's message when it is present and non-empty; a null error or an empty
        // message falls back to the generic failure text.
        ToastUtil.show(this, error != null && StringUtil.isNotEmpty(error.getMessage()) ? error.getMessage() : "操作失败");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline_news);
        Intent intent = getIntent();

        // 判断获取url的方式
        if (intent.getBooleanExtra("isMain", false)) {
            // With the isMain flag set, the url extra is taken as it is, with no fallback.
            url = intent.getStringExtra("url");
        } else {
            // Otherwise the stored newsCenter value wins. The url extra is used only when that
            // value is empty, and the fixed news list address only when the extra is absent too.
            // For example, an empty stored value and no extra load the default list page.
            url = SessionManager.getString("newsCenter", "");
            Intent intentGetUrl = getIntent();

            if (StringUtil.isEmpty(url)) {
                // Read as a Serializable and cast, so a String extra works here.
                url = (String) intentGetUrl.getSerializableExtra("url");
                if (url == null) {
                    url = "https://news.newsportal.example/apps/news/newsList.xhtml";
                }
            }
        }

        shareTextView = (TextView) findViewById(R.id.share_text);
        backButton = (ImageView) findViewById(R.id.setting_about_backbtn);
        headline = (WebView) findViewById(R.id.webview_headline);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mTopText = (TextView) findViewById(R.id.setting_about_toptext);


        // JavaScript and DOM storage are on so page scripts and the android bridge can run; with
        // LOAD_NO_CACHE, each load fetches the page again instead of using the cache.
        settings = headline.getSettings();
        settings.setJavaScriptEnabled(true);  //启用JavaScript
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //支持缩放
        settings.setSupportZoom(true);
        //启用DOM存储
        settings.setDomStorageEnabled(true);
        //是否开启概览模式加载页面
        settings.setLoadWithOverviewMode(true);
        //是否开启数据库操作
        settings.setDatabaseEnabled(true);
        //把图片调整到适合WebView的大小
        settings.setUseWideViewPort(true);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //不屏蔽网络图片
        settings.setBlockNetworkImage(false);
        headline.getSettings().setBuiltInZoomControls(true);  //缩放控制
        headline.getSettings().setDisplayZoomControls(false);  //不显示缩放图标

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the WebView blocks mixed content by default; this lets an HTTPS page
            // still load HTTP resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Page scripts reach this object under the name android; only methods marked
        // @JavascriptInterface are callable from the page.
        headline.addJavascriptInterface(new JsBridge(HeadlineNewsActivity.this), "android");
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        headline.loadUrl(url);
        headline.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link loads inside this WebView instead of going to another app; returning
                // true tells the WebView the navigation was handled here.
                view.loadUrl(url);
                return true;
            }
        });

        headline.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any lower value shows the bar again if it was hidden and
                // sets its level, so the next navigation brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }

                // The header is refreshed from the WebView's current title on every progress tick,
                // not only when a new title arrives.
                mTopText.setText(view.getTitle());
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Stored only for showShare; the header text is set in onProgressChanged.
                HeadlineNewsActivity.this.title = title;
            }
        });

        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button closes the activity directly, while the hardware back key
                // first walks page history.
                finish();
            }
        });

        // 分享
        shareTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();

            }
        });

        // 网页长按
        headline.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // The hit test describes the element under the last touch, which here is the
                // long-pressed one.
                final WebView.HitTestResult result = headline.getHitTestResult();

                // Both plain images and images inside links count; getExtra then holds the image
                // address.
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 长按图片时弹出保存/分享菜单
                    // 获取图片的路径
                    picUrl = result.getExtra();
                    saveImg(headline, picUrl);

                }

                // Every long press is consumed, whether or not it landed on an image.
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 重写返回键 网页可后退时后退，否则退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history when possible. With no history it finishes the activity
        // and still hands the event to super; other keys go straight to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (headline.canGoBack()) {
                    headline.goBack();
                    return true;
                } else {
                    finish();
                }
        }
        return super.onKeyDown(keyCode, event);
    }


    // Object handed to the WebView as the android bridge; it keeps the activity as its context.
    public class JsBridge {
        public Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void setPhone(String name) {

        }
    }


    //保存图片
    public void saveImage(Bitmap bitmap) {

        // Reached on the main thread, posted there by url2bitmap, since it shows a toast; the
        // outcome depends only on what saveBitmap reports.
        boolean saved = ImageUtil.saveBitmap(HeadlineNewsActivity.this, bitmap, "");
        if (saved) {
            Toast.makeText(HeadlineNewsActivity.this, "保存图片成功", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(HeadlineNewsActivity.this, "保存图片失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 长按图片保存
     */
    public void saveImg(View anchor, final String url) {

        // Full-width bottom popup with save, share and cancel buttons. Each action listener gets
        // the image address and this popup so it can dismiss it.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_train_photo, null);
        final PopupWindow popupwindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        darkenBackground(0.5f);

        popupwindow.setOutsideTouchable(true);
        // 可获取焦点，按返回键也能关闭
        popupwindow.setFocusable(true);
        // The view with id pass_cancle is wired as the save button.
        mSave = (TextView) view.findViewById(R.id.pass_cancle);
        TextView mShare = (TextView) view.findViewById(R.id.pass_share);
        TextView mCancel = (TextView) view.findViewById(R.id.photo_cancle);

        mSave.setOnClickListener(new SaveImageListener(HeadlineNewsActivity.this, url, popupwindow));

        mCancel.setOnClickListener(new View.OnClickListener() {
            //取消
            @Override
            public void onClick(View arg0) {
                popupwindow.dismiss();
            }
        });

        mShare.setOnClickListener(new ShareImageListener(HeadlineNewsActivity.this, url, popupwindow));
        // popup设置背景为自定义的shape_bg
        popupwindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));

        // Pinned to the bottom of the window that holds the anchor view.
        popupwindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // Restores full opacity after the 0.5 dim set above.
                darkenBackground(1f);

            }
        });


        // 点击popup之外区域时关闭popup
        popupwindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike moreMenu, the outside touch is not consumed after the popup is dismissed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupwindow.dismiss();
                    return false;
                }
                return false;
            }
        });
    }

    // 返回键
    public void settingAboutBackBtn(View v) {

        // Same rule as the hardware back key: step back in page history when possible, otherwise
        // close.
        if (headline.canGoBack()) {
            headline.goBack();
        } else {
            finish();
        }
    }

    //一键分享
    public void showShare() {
        // Shares the page shown now, which can differ from the starting url after in-page
        // navigation. The text is the stored title joined directly to this address.
        String headlineurl = headline.getUrl();

        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl跳转链接
        oks.setTitleUrl(headlineurl);
        // text是分享文本
        oks.setText(title + headlineurl);
        // imageUrl图片链接
        oks.setImageUrl("");
        // url分享链接
        oks.setUrl(headlineurl);
        // comment是对这条分享的评论
        oks.setComment("驾考助手，轻松学驾！");
        // site是分享此内容的网站名称
        oks.setSite("驾考助手");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("https://www.newsportal.example/apps/student.html");
        // 显示分享编辑界面
        oks.setSilent(false);
        // For Wechat and WechatMoments it switches the share type and attaches a bundled drawable
        // as image data; other platforms keep the fields set above.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Platform names are matched exactly and case-sensitively.
                if ("Wechat".equals(platform.getName())) {
                    // 微信分享图片
                    Bitmap imageData = BitmapFactory.decodeResource(getResources(),
                            R.drawable.student_ic);
                    paramsToShare.setShareType(4);
                    paramsToShare.setImageData(imageData);

                }
                if ("WechatMoments".equals(platform.getName())) {
                    // 微信朋友圈分享图片
                    Bitmap imageData = BitmapFactory.decodeResource(getResources(),
                            R.drawable.student_ic);
                    paramsToShare.setShareType(4);
                    paramsToShare.setImageData(imageData);
                }

            }
        });
        oks.show(this);
    }


    // Downloads and decodes the image at picUrl, then saves it when type is 0 and shares it for
    // any other value. It does network I/O, so the listeners and tasks call it from baseThread or
    // a pool thread. Any exception, such as a malformed address or a failed read, ends in a
    // failure toast posted to the main thread.
    public void url2bitmap(String picUrl, int type) {

        try {
            URL url = new URL(picUrl);
            URLConnection conn = url.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            // Reading the length already opens the connection, so connect() below has no further
            // effect. The length is -1 when the server sends none; a 20480-byte image gets a
            // 20480-byte buffer.
            int fileSize = httpConn.getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bis = fileSize > 0 ? new BufferedInputStream(is, fileSize) : new BufferedInputStream(is);
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
            // A response that does not decode to an image gives null and ends quietly, without a
            // toast.
            if (null != bitmap) {
                if (type == 0) {
                    // 保存图片（提示在主线程）
                    runOnUiThread(() -> saveImage(bitmap));
                } else {
                    // 分享图片
                    shareImg(bitmap);
                }

            }

        } catch (Exception e) {
            // The same failure toast appears whether the call was a save or a share.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HeadlineNewsActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }
}
