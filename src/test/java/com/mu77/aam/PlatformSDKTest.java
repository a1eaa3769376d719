/*
 * Checks the static PlatformSDK calls, each against a freshly built AppActivity: version and
 * device strings, clipboard reading, runtime permission requests, installed-app detection, URL
 * opening, crash-report user ids, sharing and the stored device UUID. Results are read from
 * Robolectric shadows, the log under the aam tag and SharedPreferences.
 */
package com.mu77.aam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.mu77.constants.AccountPlatformType;
import com.mu77.constants.PayPlatformType;
import com.mu77.constants.SharePlatformType;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformSDKTest {
    private AppActivity activity;

    @Before
    public void startApp() {
        // PlatformSDK acts on the activity built last, so this must run before each call.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void versionIsTheManifestVersionName() {
        // Both calls read the manifest's version name.
        assertEquals("1.3.0", PlatformSDK.getVersionName());
        assertEquals("1.3.0", PlatformSDK.getVersionString());
    }

    @Test
    public void deviceTypeJoinsMakerModelAndSdkLevel() {
        // The parts are joined with colons in the order maker, model, SDK level.
        assertEquals(Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.VERSION.SDK_INT, PlatformSDK.getDeviceType());
    }

    @Test
    public void clipboardTextIsReadOnlyFromPlainText() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // An empty clipboard and an HTML clip both give the empty string, never null; only a
        // plain-text item's text is returned.
        assertEquals("", PlatformSDK.getClipboardText());
        clipboard.setPrimaryClip(ClipData.newHtmlText("html", "code", "<b>code</b>"));
        assertEquals("", PlatformSDK.getClipboardText());
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "AAM-42"));
        assertEquals("AAM-42", PlatformSDK.getClipboardText());
        // Even a clip described as plain text gives "" when its item holds a URI rather than text.
        clipboard.setPrimaryClip(new ClipData("link", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                new ClipData.Item(Uri.parse("https://example.com/invite"))));
        assertEquals("", PlatformSDK.getClipboardText());
    }

    @Test
    public void checkPermissionAsksOnlyWhileEitherIsMissing() {
        // With only phone state granted, both permissions are still requested together, with code
        // 1.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PlatformSDK.CheckPermission();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A new activity has a clean shadow, so a missing request below is not left over from the
        // first call.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Grants are kept on the shared application, so storage plus the earlier phone state means
        // nothing is requested.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlatformSDK.CheckPermission();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void tapTapIsFoundOnlyWhenInstalled() {
        // Detection depends on whether the package com.taptap is installed.
        assertFalse(PlatformSDK.isInstallTapTap());
        PackageInfo tapTap = new PackageInfo();
        tapTap.packageName = "com.taptap";
        shadowOf(activity.getPackageManager()).installPackage(tapTap);
        assertTrue(PlatformSDK.isInstallTapTap());
    }

    @Test
    public void urlSchemeIsOpened() {
        // The scheme string becomes the data of an ACTION_VIEW intent started from the activity.
        PlatformSDK.callUrlScheme("taptap://taptap.com/app?app_id=1");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("taptap://taptap.com/app?app_id=1"), view.getData());
    }

    @Test
    public void buglyGetsTheUserAndLuaExceptions() {
        PlatformSDK.setBuglyUserID("player-7");
        assertEquals("player-7", CrashReport.getUserId());
        // This only checks that reporting a Lua error message does not throw.
        PlatformSDK.buglyReportLuaException("attempt to index a nil value");
    }

    @Test
    public void sharingLogsTheDelegateAndNoPlatformIsCarried() {
        // Share types 4, 3, 5 and 6 are each sent with empty texts; the assert reads which
        // delegate each one logs.
        PlatformSDK.startShare(SharePlatformType.QQ.value(), "", "", "", "", "");
        PlatformSDK.startShare(SharePlatformType.QQZONE.value(), "", "", "", "", "");
        PlatformSDK.startShare(SharePlatformType.WEIBO.value(), "", "", "", "", "");
        PlatformSDK.startShare(SharePlatformType.FACEBOOK.value(), "", "", "", "", "");
        List<String> delegates = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("aam")) {
            if (item.msg.endsWith("Delegate")) {
                delegates.add(item.msg.trim());
            }
        }
        // QQ and QQ zone both go to QQDelegate; trim allows for whitespace around the logged
        // message.
        assertEquals(List.of("startShare accountPlat = QQDelegate", "startShare accountPlat = QQDelegate",
                "startShare accountPlat = WeiboDelegate", "startShare accountPlat = FBDelegate"), delegates);

        // None of the WeChat codes is reported as available.
        assertFalse(PlatformSDK.hasAccountPlatform(AccountPlatformType.WECHAT.value()));
        assertFalse(PlatformSDK.hasPayPlatform(PayPlatformType.WECHAT.value()));
        assertFalse(PlatformSDK.hasSharePlatform(SharePlatformType.WECHAT_FRIEND.value()));
    }

    @Test
    public void uuidIsMadeOnceAndKept() {
        // The UUID is made on the first call and stored as device_id in the aam_device_id.xml
        // preferences, and later calls return it.
        String uuid = PlatformSDK.getUUID();
        assertFalse(uuid.isEmpty());
        assertEquals(uuid, PlatformSDK.getUUID());
        assertEquals(uuid, activity.getSharedPreferences("aam_device_id.xml", Context.MODE_PRIVATE)
                .getString("device_id", null));
    }
}
