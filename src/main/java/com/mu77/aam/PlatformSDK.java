/*
 * Static bridge between the Cocos2d-x game and Android: the native methods carry results back to
 * the game's native and Lua side, and the static methods are called to read the version, device,
 * clipboard and install state, open URIs, keep a persistent random device id, report to Bugly and
 * download an APK. init should run first, because it stores the activity and clipboard manager
 * that several methods read through static fields. An APK download starts in downloadApk, which
 * enqueues a DownloadManager request, stores its id and schedules queryState. queryState reads
 * that download's row every 100 ms and reports progress or failure through LuaGameCallback, until
 * the download leaves the pending, running and paused states.
 */
package com.mu77.aam;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.mu77.constants.AccountPlatformType;
import com.mu77.constants.PayPlatformType;
import com.mu77.constants.SharePlatformType;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.UUID;

public class PlatformSDK {
    private static final String TAG = "PlatformSDK";
    /**
     * Private preferences file that getUUID uses to keep the generated id across launches.
     */
    private static final String PREFS_FILE = "aam_device_id.xml";
    /**
     * Key under which getUUID stores the id; a missing key makes getUUID create a new one.
     */
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Set by init and used for permission requests, startActivity and the download service lookup,
     * so those calls need init to have run.
     */
    private static Cocos2dxActivity cocosActivity;
    /**
     * The running AppActivity, set again by init so that a recreated activity replaces the
     * destroyed one.
     */
    private static AppActivity context = AppActivity.instance;
    /**
     * Created by downloadApk and read by queryState and queryDownaloadState, so those queries only
     * work after a download has started.
     */
    public static DownloadManager downloadManager;
    /**
     * Stays -1 until downloadApk enqueues a request. Each new download overwrites it, so polling
     * follows the latest request.
     */
    public static long id = -1;   //下载请求的ID,用于查询状态等操作
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static String _DeviceInfo = "";
    /**
     * Authority string for the file provider; setFileProvider replaces it.
     */
    public static String fileprovider = "com.mu77.aam.fileprovider";

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that first loads
     * this class; downloadApk starts queryState through this handler and queryState reschedules
     * itself through it.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // queryState sends what 1001 with the bytes so far in arg1 and the total size in arg2;
            // this only logs them.
            if (msg.what == 1001) {
                Log.d(TAG, "下载中... " + msg.arg1 + "---" + msg.arg2);

            }
        }
    };

    /**
     * A single shared Runnable, so every postDelayed for the poll schedules the same object.
     */
    private static final Runnable queryStateTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "queryState... ");
            queryState();
        }
    };

    //复制到粘贴版

    private static ClipboardManager mClipboard;

    /**
     * The native methods are bound in the game's native library and throw UnsatisfiedLinkError if
     * that library has not been loaded.
     */
    public static native void onSignInResult(int result, String uid, String nickName);

    public static native void onSignOutResult();

    public static native void sharePlatformResult(int i);

    public static native void onPayResult(int result, String msg);

    public static native void onQuitResult();

    public static native void messageReceive();

    /**
     * The cast requires a Cocos2dxActivity and throws ClassCastException for any other activity.
     * context is read again from AppActivity.instance rather than taken from the argument.
     */
    public static void init(Activity activity, Bundle savedInstanceState) {
        mClipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
        cocosActivity = (Cocos2dxActivity) activity;
        context = AppActivity.instance;
    }

    /**
     * Reads versionName from the installed package's own PackageInfo. It falls back to "1.0.0"
     * when the lookup throws, and needs context to be set.
     */
    public static String getVersionString() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    /**
     * Gives the same result as getVersionString by the same lookup, including the "1.0.0"
     * fallback.
     */
    public static String getVersionName() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    /**
     * If either permission is missing, both are requested together with request code 1. The answer
     * arrives later through the activity's permission callback, not as a return value.
     */
    public static void CheckPermission() {
        try {
            if (ContextCompat.checkSelfPermission(cocosActivity,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(cocosActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(cocosActivity,
                        new String[]{android.Manifest.permission.READ_PHONE_STATE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }

        } catch (Exception e) {
            Log.w("hzw", "exception to request");
            // If the check itself throws, both permissions are requested anyway.
            ActivityCompat.requestPermissions(cocosActivity,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    public static void signIn(final int accountPlat) {
        Log.d(TAG, "android signIn: " + accountPlat);
    }

    public static void signOut(final int accountPlat) {
        Log.d(TAG, "android signOut: " + accountPlat);
    }

    public static void pay(final int payPlat, final String payInfo) {
        Log.d(TAG, "android pay: " + payPlat);
        Log.d(TAG, "android pay: " + payInfo);
    }

    public static boolean hasAccountPlatform(int accountPlatform) {
        boolean find = false;
        if (accountPlatform == AccountPlatformType.WECHAT.value()) {

        }
        return find;
    }

    public static boolean hasPayPlatform(int payPlatform) {
        boolean find = false;
        if (payPlatform == PayPlatformType.WECHAT.value()) {

        }
        return find;
    }

    public static boolean hasSharePlatform(int sharePlatform) {
        boolean find = false;
        if (sharePlatform == SharePlatformType.WECHAT_FRIEND.value() ||
                sharePlatform == SharePlatformType.WECHAT_CIRCLE.value()) {

        }
        return find;
    }

    public static void showUserCenter(final int accountPlat) {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    public static void loginReport(final String remark) {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    public static void createRoleReport(final String remark) {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    public static void levelUpReport(final String remark) {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Joins three build fields with colons, for example "Google:Pixel 5:30". Build.VERSION.SDK is
     * the API level as a string.
     */
    public static String getDeviceType() {
        return Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.SDK;
    }

    /**
     * Returns "" when there is no clip or the clip's description has no text/plain type. Otherwise
     * it returns the text of the first item.
     */
    public static String getClipboardText() {

        String resultString = "";
        if (!(mClipboard.hasPrimaryClip())) {

        } else if (!(mClipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {

        } else {
            ClipData cdText = mClipboard.getPrimaryClip();
            if (cdText != null) {
                // Only the first item of a clip is read; any further items are ignored.
                ClipData.Item item = cdText.getItemAt(0);
                if (item != null) {
                    // getText is null for a URI or intent item even when the mime type is plain
                    // text; such an item leaves "".
                    CharSequence text = item.getText();
                    if (text != null)
                        resultString = text.toString();
                }
            }
        }
        return resultString;
    }

    /**
     * Returns the cached string, which starts out empty.
     */
    public static String getDeviceInfo() {
        return _DeviceInfo;
    }

    public static void helper(String num, String week, String content) {
        Log.d(TAG, "helper: " + num);
        Log.d(TAG, "helper: " + week);
        Log.d(TAG, "helper: " + content);
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Picks a branch by comparing accountPlat with the share platform enum values; the branches
     * shown only log.
     */
    public static void startShare(int accountPlat, String type, String title, String text, String key, final String extra) {
        Log.d("aam", " startShare accountPlat = " + accountPlat);
        if (accountPlat == SharePlatformType.WECHAT_FRIEND.value() ||
                accountPlat == SharePlatformType.WECHAT_CIRCLE.value()) {

        } else if (accountPlat == SharePlatformType.QQZONE.value() ||
                accountPlat == SharePlatformType.QQ.value()) {
            Log.d("aam", " startShare accountPlat = QQDelegate");
        } else if (accountPlat == SharePlatformType.WEIBO.value()) {
            Log.d("aam", " startShare accountPlat = WeiboDelegate");
        } else if (accountPlat == SharePlatformType.FACEBOOK.value()) {
            Log.d("aam", " startShare accountPlat = FBDelegate");
        }
    }

    public static void setChannelInfo(String info, String s) {
    }

    public static void onStart() {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void onResume() {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void onPause() {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void onStop() {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void onDestroy() {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    public static void onRestart() {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void onNewIntent(Intent intent) {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Returns "" for every key after logging it.
     */
    public static String getPropertiesValue(String key) {
        Log.d(TAG, "getPropertiesValue: " + key);
        return "";
    }

    ///////////////////////////// custom code  begin //////////////////////////////////////////////////
    public static boolean isInstallTapTap() {
        // getPackageInfo throws NameNotFoundException when the package is absent. The catch then
        // leaves ret false, so a missing package yields false instead of an exception.
        boolean ret = false;
        try {
            if (context.getPackageManager().getPackageInfo("com.taptap", 0) != null) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void callUrlScheme(String replaceStr) {
        try {
            // Any string is parsed into a URI and handed to an ACTION_VIEW intent. If no installed
            // app handles it, startActivity throws, and the catch only prints the stack trace.
            Uri uri = Uri.parse(replaceStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            cocosActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void SDKQuit() {

    }

    //getuuid
    public static String getUUID() {
        // The first call stores a random UUID, and later calls return the same value until the
        // app's data is cleared.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String uuid = prefs.getString(PREFS_DEVICE_ID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously before returning, so the id is on disk by the time the
            // method returns.
            prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
        }
        return uuid;
    }
    ///////////////////////////// custom code  end //////////////////////////////////////////////////

    ///////////////////////////// bugly begin//////////////////////////////////////////////////
    public static void buglyReportLuaException(String msg) {
        // Wraps the Lua message in a Throwable so Bugly records it as a caught exception. The
        // stack trace it carries points here, not to the Lua code.
        Throwable t = new Throwable(msg);
        CrashReport.postCatchedException(t); // bugly会将这个throwable上报
    }

    public static void setBuglyUserID(String msg) {
        Log.d(TAG, "setBuglyUserID: " + msg);
        // Later Bugly reports are tagged with this id.
        CrashReport.setUserId(msg);
    }

    public static void getMallStatus(String statusDes) {

    }
    ///////////////////////////// bugly end//////////////////////////////////////////////////

    ///////////////////////////// leiting begin//////////////////////////////////////////////////
    public static void StartLeitingPlug(String appId, String openID) {

        AppActivity.instance.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }
    ///////////////////////////// leiting end//////////////////////////////////////////////////

    public static void showFeedback() {
    }

    /**
     * Polls every 100 ms while the download is pending, running or paused; it stops once the
     * download has succeeded or failed, or after reporting download_failed when the row is gone.
     */
    private static void queryState() {
        DownloadManager.Query query = new DownloadManager.Query();
        // Filters by the id stored in downloadApk, so the cursor holds at most that one download's
        // row.
        Cursor c = downloadManager.query(query.setFilterById(id));   //筛选下载任务，传入任务ID，可变参数
        boolean unfinished = false;

        // A null cursor or an empty one, for example when the download was removed, is reported to
        // Lua as download_failed. unfinished stays false, so polling stops.
        if (c == null) {
            Log.d(TAG, "c == null ");
            LuaGameCallback("DowloadApk", "download_failed", 0);
        } else {
            if (!c.moveToFirst()) {
                Log.d(TAG, "!c.moveToFirst()");
                LuaGameCallback("DowloadApk", "download_failed", 0);
            } else {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Only these three states keep polling alive; both successful and failed downloads
                // end the loop.
                unfinished = status == DownloadManager.STATUS_PENDING
                        || status == DownloadManager.STATUS_RUNNING
                        || status == DownloadManager.STATUS_PAUSED;
                long mDownload_so_far = c.getLong(c.getColumnIndex(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //获得总尺寸
                long mDownload_all = c.getLong(c.getColumnIndex(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                Message message = Message.obtain();
                // Progress is sent only while the total is known and not yet reached;
                // DownloadManager reports -1 while the size is unknown. For example, 500 of 2000
                // bytes goes to Lua as "500|2000".
                if (mDownload_all > 0 && mDownload_so_far < mDownload_all) {
                    message.what = 1001;
                    message.arg1 = (int) mDownload_so_far;
                    message.arg2 = (int) mDownload_all;
                    mHandler.sendMessage(message);  //发送消息
                    Log.d(TAG, "mDownload_all .." + mDownload_so_far + "  " + (mDownload_all > 0 ? mDownload_all : 1));
                    LuaGameCallback("DowloadApk_Progress", mDownload_so_far + "|" + (mDownload_all > 0 ? mDownload_all : 1), 0);
                }
                // The cursor is closed here on the non-empty path; the rescheduled call opens a
                // fresh query each time.
                if (!c.isClosed())
                    c.close();//释放资源
            }
        }
        // Reschedules through mHandler on the same looper, so there is one new query every 100 ms
        // until the state leaves pending, running and paused.
        if (unfinished)
            mHandler.postDelayed(queryStateTask, 100);
    }

    /**
     * Runs a single query with the same failure and progress reporting as queryState. It reads no
     * status and never reschedules itself.
     */
    private static void queryDownaloadState() {
        Log.d(TAG, "queryDownaloadState...");
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor c = downloadManager.query(query.setFilterById(id));   //筛选下载任务，传入任务ID，可变参数

        if (c == null) {
            Log.d(TAG, "c == null ");
            LuaGameCallback("DowloadApk", "download_failed", 0);
        } else {
            if (!c.moveToFirst()) {
                Log.d(TAG, "!c.moveToFirst()");
                LuaGameCallback("DowloadApk", "download_failed", 0);
            } else {
                long mDownload_so_far = c.getLong(c.getColumnIndex(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //获得总尺寸
                long mDownload_all = c.getLong(c.getColumnIndex(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                Message message = Message.obtain();
                if (mDownload_all > 0 && mDownload_so_far < mDownload_all) {
                    message.what = 1001;
                    message.arg1 = (int) mDownload_so_far;
                    message.arg2 = (int) mDownload_all;
                    mHandler.sendMessage(message);  //发送消息
                    Log.d(TAG, "mDownload_all .." + mDownload_so_far + "  " + (mDownload_all > 0 ? mDownload_all : 1));
                    LuaGameCallback("DowloadApk_Progress", mDownload_so_far + "|" + (mDownload_all > 0 ? mDownload_all : 1), 0);
                }
                if (!c.isClosed())
                    c.close();//释放资源
            }
        }
    }


    /**
     * The file is saved under the app's external files Downloads directory with the given name.
     * The caller hears download_start once the request is queued, and failure or progress later
     * from the polling.
     */
    public static void downloadApk(String sUrl, String sFileName) {
        context.CheckInstallPack();
        Log.d(TAG, "开始下载... ");
        // Assigned before enqueue because queryState reads this static field on every poll.
        downloadManager = (DownloadManager) cocosActivity.getSystemService(cocosActivity.DOWNLOAD_SERVICE);
        //创建下载任务
        Uri uri = Uri.parse(sUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The download may use both Wi-Fi and mobile networks.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        //设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/cn.trinea.download.file");

        //设置下载后文件存放的位置
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, sFileName);
        id = downloadManager.enqueue(request);
        // Reports that the request was queued; progress and failure come from the poll started
        // here.
        LuaGameCallback("DowloadApk", "download_start", 0);
        // The first poll runs 100 ms after the request is queued.
        mHandler.postDelayed(queryStateTask, 100);
    }

    /**
     * 通知LUA层事件处理
     */
    public static native void LuaGameCallback(String type, String state, int ext);

    /**
     * Overwrites the authority stored in fileprovider.
     */
    public static void setFileProvider(String fProvider) {
        PlatformSDK.fileprovider = fProvider;
    }
}
