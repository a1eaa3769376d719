/*
 * Hosts the game's Cocos2d-x activity: on creation it keeps the screen on and starts crash
 * reporting, FMOD audio and PlatformSDK, then forwards each later lifecycle callback to
 * PlatformSDK after the superclass call. initSdk starts QuickSDK with the product code and key.
 * Install permission runs through three methods: CheckInstallPack and onRequestPermissionsResult
 * open the unknown-sources settings page when installs are not allowed, and onActivityResult only
 * logs when that page returns.
 */
package com.mu77.aam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.qk.game.cocos2dx.QKCocos2dxActivity;
import com.quicksdk.Sdk;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.fmod.FMOD;

public class AppActivity extends QKCocos2dxActivity {

    static {
        // Runs once when the class loads, so the native library is present before FMOD.init in
        // onCreate.
        System.loadLibrary("fmod");
    }
    /**
     * Request code for the unknown-app-sources settings page; both launch sites use it, and
     * onActivityResult matches it.
     */
    private static final int GET_UNKNOWN_APP_SOURCES = 10086;
    /**
     * Set in onCreate, so it is null until the first activity is created and then holds the latest
     * one.
     */
    static AppActivity instance = null;

    /**
     * Request code matched in onRequestPermissionsResult for the install-permission answer.
     */
    private static final int INSTALL_APK_REQUESTCODE = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        // 设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        FMOD.init(this);
        PlatformSDK.init(this, savedInstanceState);
    }


    @Override
    protected void onStart() {
        super.onStart();
        PlatformSDK.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformSDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformSDK.onStop();
    }

    @Override
    protected void onDestroy() {
        // FMOD is closed before the superclass teardown, and PlatformSDK is destroyed and told to
        // quit after it.
        FMOD.close();
        super.onDestroy();
        PlatformSDK.onDestroy();
        PlatformSDK.SDKQuit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformSDK.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformSDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result goes to PlatformSDK before the local switch, so activities the SDK launched
        // still get their results.
        PlatformSDK.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case GET_UNKNOWN_APP_SOURCES: {
                // Logged whatever resultCode is; the install permission is not checked again here.
                Log.d("AppActivity", "GET_UNKNOWN_APP_SOURCES ok: ");
                break;
            }
            default:
                break;

        }
    }

    /**
     * QuickSDK初始化
     *
     */
    @Override
    public void initSdk(Activity activity) {
        Sdk.getInstance().init(this, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d("AppActivity", "onRequestPermissionsResult: " + requestCode);
        PlatformSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case INSTALL_APK_REQUESTCODE:
                // An empty grantResults, as when the request is cancelled, counts as a denial and
                // also opens the settings page.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意权安装包
                    Log.d("AppActivity", "INSTALL_APK_REQUESTCODE ok: ");
                } else {
                    //用户拒绝权安装包
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    // The user's return from this page arrives in onActivityResult under
                    // GET_UNKNOWN_APP_SOURCES.
                    startActivityForResult(settingsIntent, GET_UNKNOWN_APP_SOURCES);
                }
                break;

        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        return super.onCreateView();
    }

    /**
     * Returns true below Android 8.0, where there is no per-app check, or when installs are
     * already allowed. It returns false after opening the settings page or when the check throws,
     * so the caller should check again once the user comes back.
     */
    public boolean CheckInstallPack() {
        try {
            boolean hasInstallPermission = true;
            // canRequestPackageInstalls exists only from API 26, so older systems skip straight to
            // true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //先获取是否有安装未知来源应用的权限
                hasInstallPermission = this.getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    //没有授权，打开设置页让用户允许安装未知来源应用
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + getPackageName())), GET_UNKNOWN_APP_SOURCES);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
