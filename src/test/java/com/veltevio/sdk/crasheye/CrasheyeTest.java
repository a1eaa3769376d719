/*
 * Tests the Crasheye library against the app's own manifest: init needs the app key meta-data and
 * then fills in app, device and network facts. The user id waits until init, tags round-trip, and
 * a stored server config replaces the defaults. Crasheye keeps its state in static fields, so
 * freshLibrary resets them by reflection before each test and between steps.
 */
package com.veltevio.sdk.crasheye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.veltevio.sdkf.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CrasheyeTest {
    private Application app;

    @Before
    public void freshLibrary() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The loop writes false into initialized and null into the other two, so these names must
        // match Crasheye's fields.
        for (String name : new String[]{"initialized", "prefs", "pendingUserId"}) {
            Field field = Crasheye.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("initialized") ? false : null);
        }
    }

    private void declareAppKey() {
        Bundle metaData = new Bundle();
        metaData.putString(DeviceInfo.APP_ID_KEY, "crasheye-key");
        // Writes the key into the installed package's meta-data, where DeviceInfo.getAppId reads
        // it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void initFillsAppDeviceAndNetworkFacts() {
        declareAppKey();
        // With the key present, init succeeds and fills in the static fields checked below.
        assertTrue(Crasheye.init(app));
        assertTrue(Crasheye.isInitialized());
        assertEquals("crasheye-key", Crasheye.appId);
        assertEquals("1.3.0", Crasheye.appVersion);
        assertEquals("13", Crasheye.versionCode);
        assertEquals("com.mu77.aam", Crasheye.packageName);
        assertEquals(Build.MODEL, Crasheye.deviceModel);
        // The connection type must match whichever network the shadow ConnectivityManager reports
        // as active.
        assertEquals(app.getSystemService(android.net.ConnectivityManager.class).getActiveNetworkInfo().getTypeName(),
                Crasheye.connectionType);
        assertEquals("CONNECTED", Crasheye.networkState);
        // At init, a new session id replaces the NA marker.
        assertNotEquals("NA", Crasheye.sessionId);
        assertFalse(Crasheye.deviceUid.isEmpty());
    }

    @Test
    public void initWithoutAppKeyFails() {
        // Without the CRASHEYE_APPID meta-data, init returns false and the library stays
        // uninitialized.
        assertFalse(Crasheye.init(app));
        assertFalse(Crasheye.isInitialized());
        assertEquals("Crasheye SDK is not initialized!", ShadowLog.getLogsForTag("Crasheye").get(0).msg);
    }

    @Test
    public void userIdentifierIsKeptUntilInitThenStored() {
        assertEquals("NA", Crasheye.getUserIdentifier());
        // Before init, the id is held as pending and getUserIdentifier still answers NA; init then
        // moves it into storage.
        Crasheye.setUserIdentifier("player-7");
        assertEquals("NA", Crasheye.getUserIdentifier());
        declareAppKey();
        Crasheye.init(app);
        assertEquals("player-7", Crasheye.getUserIdentifier());
        Crasheye.setUserIdentifier("player-8");
        assertEquals("player-8", Crasheye.getUserIdentifier());
    }

    @Test
    public void tagsSurviveEncoding() {
        // A valid tag round-trips through encodeTag and decodeTag; text with no tag, and names
        // with capitals or digits, give the shared invalid tag.
        assertEquals("crash", Crasheye.decodeTag(Crasheye.encodeTag(Tag.parse("crash"))).toString());
        assertSame(Tag.invalid, Crasheye.decodeTag("no tag here"));
        assertSame(Tag.invalid, Tag.parse("Crash1"));
    }

    @Test
    public void keptServerConfigIsAppliedAndAnUnreadableOneIgnored() throws Exception {
        declareAppKey();
        // The default is saved first so the test can show that the unreadable config leaves it
        // unchanged.
        Integer sampleRate = Crasheye.Defaults.sampleRate;
        app.getSharedPreferences("CRASHEYE_USER_SETTINGS", Context.MODE_PRIVATE).edit()
                .putString("SERVER_CONFIG", "{sampleRate:").commit();
        assertTrue(Crasheye.init(app));
        assertEquals(sampleRate, Crasheye.Defaults.sampleRate);

        // Called directly to reset the static state before the second init.
        freshLibrary();
        // A complete config holding every key ConfigLoader reads; org.json accepts the unquoted
        // keys and single quotes.
        app.getSharedPreferences("CRASHEYE_USER_SETTINGS", Context.MODE_PRIVATE).edit()
                .putString("SERVER_CONFIG", "{logLevel:4, reportLevel:6, sessionTimeout:30, maxCrashes:3,"
                        + " maxLogs:50, enabled:false, sampleRate:10, defaultTag:'game', extraInfo:{channel:'qk'}}")
                .commit();
        Crasheye.init(app);
        assertEquals(Integer.valueOf(4), Crasheye.Defaults.defaultLogLevel);
        assertEquals(Integer.valueOf(6), Crasheye.Defaults.defaultReportLevel);
        assertEquals(Integer.valueOf(30), Crasheye.Defaults.sessionTimeout);
        assertEquals(Integer.valueOf(3), Crasheye.Defaults.maxCrashes);
        assertEquals(Integer.valueOf(50), Crasheye.Defaults.maxLogs);
        assertFalse(Crasheye.Defaults.enabled);
        assertEquals(Integer.valueOf(10), Crasheye.Defaults.sampleRate);
        assertEquals("game", Crasheye.Defaults.defaultTag);
        // extraInfo's text is parsed back into a JSON object on the defaults.
        assertEquals("qk", Crasheye.Defaults.extraInfo.optString("channel"));
    }
}
