/*
 * Defines one exception type that carries a byte category and an optional message, built through
 * static factories that map a caught exception to a category, and that turns the category into a
 * short user toast. The same class doubles as the process-wide uncaught-exception handler through
 * a lazily created singleton. For an uncaught throwable it prints and logs it, starts a report
 * thread and a log upload thread, waits three seconds, then exits through AppManager or kills the
 * process. The upload thread sends each log file under the current activity's log path and then
 * empties that directory.
 */
package com.dravofen.android.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dravofen.android.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.TreeSet;

import org.apache.http.HttpException;

/**
 * 应用级别的异常；<p>
 * 同时作为全局未捕获异常处理器，负责记录并上传异常日志。
 */
@SuppressLint("SdCardPath")
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

    /** 调试开关，开启时记录异常日志 */
    public final static boolean Debug = true;

    public final static String TAG = AppException.class.getSimpleName();

    /** AppException异常类型 */
    public final static byte TYPE_NETWORK = 0x01;
    public final static byte TYPE_SOCKET = 0x02;
    public final static byte TYPE_HTTP_CODE = 0x03;
    public final static byte TYPE_HTTP_ERROR = 0x04;
    public final static byte TYPE_XML = 0x05;
    public final static byte TYPE_IO = 0x06;
    public final static byte TYPE_RUN = 0x07;
    public final static byte TYPE_ALERT = 0x51; /* 弹Toast */
    /**
     * Only the singleton sets this, to the handler that was the default when the singleton was
     * first created.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Shadows the superclass message; getMessage returns this field, so it stays null when only a
     * cause is given.
     */
    private String message;
    private byte type;

    private static AppException instance = null;

    /**
     * Captures the previous default handler before this object is installed. Type stays 0 and
     * message stays null, so this instance is never meant to be toasted.
     */
    private AppException() {
        this.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    protected AppException(byte type, String msg) {
        super(msg);
        this.type = type;
        this.message = msg;
        if (Debug) {
            LogUtil.logMessage(this.message);
        }
    }

    /**
     * Message is left null here, so makeToast always falls through to the preset text for the
     * category.
     */
    protected AppException(byte type, Exception excp) {
        super(excp);
        this.type = type;
        if (Debug) {
            LogUtil.logThrowable(excp);
        }
    }

    protected AppException(byte type, String msg, Exception e) {
        super(msg, e);
        this.type = type;
        // A null msg becomes empty, which also sends makeToast to the preset text.
        this.message = msg == null ? "" : msg;
        if (Debug) {
            LogUtil.logThrowable(e);
        }
    }

    /**
     * Lazily creates the single handler instance on first call; later calls return the same
     * object.
     */
    public static AppException getInstance() {
        if (instance == null) {
            instance = new AppException();
        }

        return instance;
    }

    public static AppException getAppExceptionHandler() {
        return AppException.getInstance();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    Context context;
    
    @Override
    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

	/**
	 * A null context shows nothing.
	 */
	public void makeToast(final Context ctx) {
        if (ctx == null)
            return;
        
        // A non-empty message wins over the preset text, except for HTTP codes. For example,
        // http("404") skips this branch, and the switch prefixes the code to its fixed text.
        if (StringUtils.isNotEmpty(message) && type != TYPE_HTTP_CODE) // 若为空白字符串则输出预置信息
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
        else {
			// Reached when message is empty, or for an HTTP code, whose message is the code; a type
			// not listed here shows no toast.
			switch (type) {
			case TYPE_HTTP_CODE:
				Toast.makeText(ctx, "网络异常，错误码：" + getMessage(),
						Toast.LENGTH_SHORT).show();
				break;
			case TYPE_HTTP_ERROR:
				Toast.makeText(ctx, "读取数据超时，可能是网络不太好，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case TYPE_SOCKET:
				Toast.makeText(ctx, "读取数据超时，可能是网络不太好，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case TYPE_NETWORK:
				Toast.makeText(ctx, "发生网络连接故障，可能是网络不太好，或许你可以停下来等一等",
						Toast.LENGTH_SHORT).show();
				break;
			case TYPE_XML:
				Toast.makeText(ctx, "请求数据解析失败，请重新请求" , Toast.LENGTH_SHORT)
						.show();
				break;
			case TYPE_IO:
				Toast.makeText(ctx, "数据传输过程中发生错误，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case TYPE_RUN:
				Toast.makeText(ctx, "软件运行过程中发生错误，你可以尝试重启APP看问题是否得到解决",
						Toast.LENGTH_SHORT).show();
				break;
			// An alert with an empty message shows no toast at all.
			case TYPE_ALERT:
				if (StringUtils.isNotEmpty(message))
					Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
				break;
			}

        }

    }

    public static AppException http(String msg) {
        return new AppException(TYPE_HTTP_CODE, msg);
    }

    public static AppException http(Exception e) {
        return new AppException(TYPE_HTTP_ERROR, e);
    }

    public static AppException http(String msg, Exception e) {
        return new AppException(TYPE_HTTP_ERROR, msg, e);
    }

    public static AppException socket(Exception e) {
        return new AppException(TYPE_SOCKET, e);
    }

    public static AppException socket(String msg, Exception e) {
        return new AppException(TYPE_SOCKET, msg, e);
    }

    /**
     * UnknownHostException and ConnectException are themselves IOExceptions, so they must be
     * tested first to get TYPE_NETWORK. Anything that is not an IOException becomes TYPE_RUN.
     */
    public static AppException io(Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException)
            return new AppException(TYPE_NETWORK, e);
        else if (e instanceof IOException)
            return new AppException(TYPE_IO, e);
        return run(e);
    }

    public static AppException io(String msg, Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException)
            return new AppException(TYPE_NETWORK, msg, e);
        else if (e instanceof IOException)
            return new AppException(TYPE_IO, msg, e);
        return run(msg, e);
    }

    public static AppException xml(String msg) {
        return new AppException(TYPE_XML, msg);
    }

    public static AppException xml(Exception e) {
        return new AppException(TYPE_XML, e);
    }

    public static AppException xml(String msg, Exception e) {
        return new AppException(TYPE_XML, msg, e);
    }

    /**
     * ConnectException is a SocketException, so the network test comes before the socket test. An
     * exception matching none of these tests still becomes TYPE_HTTP_ERROR.
     */
    public static AppException network(Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException)
            return new AppException(TYPE_NETWORK, e);
        else if (e instanceof HttpException)
            return http(e);
        else if (e instanceof SocketException)
            return socket(e);
        return http(e);
    }

    public static AppException network(String msg, Exception e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException)
            return new AppException(TYPE_NETWORK, msg, e);
        else if (e instanceof HttpException)
            return http(msg, e);
        else if (e instanceof SocketException)
            return socket(msg, e);
        return http(msg, e);
    }

    public static AppException alert(String msg) {
        return new AppException(TYPE_ALERT, msg);
    }

    public static AppException alert(String msg, Exception e) {
        return new AppException(TYPE_ALERT, msg, e);
    }

    public static AppException run(Exception e) {
        return new AppException(TYPE_RUN, e);
    }

    public static AppException run(String msg, Exception e) {
        return new AppException(TYPE_RUN, msg, e);
    }

    // 全局异常捕获handler
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleThrowable returns true for any input, so the previous default handler is never
        // reached. Control always goes to the wait-and-exit branch.
        if (!handleThrowable(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Leaves the report and upload threads started in handleThrowable three seconds to
                // run before the process ends.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e(TAG, "Error:", e);
            }
            // The context comes from setContext. Without it, the process is killed directly.
            if (context != null) {
                AppManager.getInstance().exitApp(context);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     *
     * @param ex
     * @return 始终返回true
     */
    private boolean handleThrowable(Throwable ex) {
        // A null throwable does nothing but still counts as handled.
        if (ex != null) {
            // 打印log
            ex.printStackTrace();
            new ErrorReportThread(this).start();
            // 记录日志
            LogUtil.logThrowable(ex);
            // 发送日志文件
            sendLogToServer();
        }
        return true;
    }

    public void sendLogToServer() {
        // Uploading runs on its own thread, so the handler thread does not block on file or
        // network work.
        LogSender logSender = new LogSender();
        new Thread(logSender).start();
    }

    class LogSender implements Runnable {

        public LogSender() {
        }

        @Override
        public void run() {
            try {
                // A log path is only resolved when an activity is current; otherwise nothing is
                // sent.
                Activity activity = AppManager.getInstance().currentActivity();
                if (activity != null) {
                    String path = AppManager.getInstance().getLogPath(activity);
                    if (!StringUtils.isEmpty(path)) {
                        String[] files = new File(path).list(new LogFileFilter(this));
                        if (files != null && files.length > 0) {
                            // The TreeSet sends files in ascending name order.
                            TreeSet<String> sortedFiles = new TreeSet<String>();
                            sortedFiles.addAll(Arrays.asList(files));
                            File dir = new File(path);
                            File file = null;
                            for (String fileName : sortedFiles) {
                                file = new File(dir, fileName);
                                if (!file.isDirectory()) {
                                    try {
                                        LogUploader.upload(file);
                                    } catch (Exception e) {
                                    } finally {
                                        // Each file is deleted whether or not its upload threw, so
                                        // a failed upload is not retried.
                                        file.delete();
                                    }
                                }
                            }
                        }
                        // Clears whatever is left in the directory, including files the filter did
                        // not match.
                        delAllFile(path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only regular files are deleted. Subdirectories are walked recursively but left in place, and
     * a missing path or a plain file returns at once.
     */
    public void delAllFile(String path) {
        File file = new File(path);
        if (!file.exists()){
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()){
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);
            }
        }
    }

    /**
     * Runs the full handler for the calling thread, so it also ends the process.
     */
    public void uncaughtException(Exception ex) {
        uncaughtException(Thread.currentThread(), ex);
    }
}
