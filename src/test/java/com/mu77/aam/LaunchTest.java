/*
 * Checks app start-up under Robolectric: the launcher's splash hands over to AppActivity, which
 * sets up the window, FMOD, the Sdk product keys and the Cocos2d-x view. Lifecycle calls run
 * through to destroy, which closes FMOD. FMOD's state is read from the last line logged under its
 * tag.
 */
package com.mu77.aam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quicksdk.Sdk;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static String lastFmodLog() {
        // Throws IndexOutOfBoundsException if nothing was logged under FMOD, so a missing init
        // fails the test.
        return ShadowLog.getLogsForTag("FMOD").get(ShadowLog.getLogsForTag("FMOD").size() - 1).msg;
    }

    @Test
    public void launcherShowsSplashThenStartsTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GameSplashActivity.class.getName(), launch.getComponent().getClassName());

        GameSplashActivity splash = Robolectric.buildActivity(GameSplashActivity.class, launch).setup().get();
        // Runs the tasks due within one second, enough for the splash to start AppActivity and
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());

        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        // instance is set to the activity during creation.
        assertSame(game, AppActivity.instance);
        // The window keeps the screen on while this activity shows.
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("init com.mu77.aam", lastFmodLog());
        assertEquals("YOUR_PRODUCT_CODE", Sdk.getInstance().getProductCode());
        assertEquals("YOUR_PRODUCT_KEY", Sdk.getInstance().getProductKey());
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // The Lua bridge is bound to this activity.
        PlatformSDK.CheckPermission();
        // A request made through the static call lands on this activity's shadow.
        assertNotNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void lifecycleReachesPlatformSDKAndDestroyClosesFmod() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Runs a full round of pause, stop, restart and resume, then a new intent and an activity
        // result with code 10086, checking that none of them throws.
        controller.pause().resume().pause().stop().restart().start().resume();
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        shadowOf(controller.get()).callOnActivityResult(10086, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        // Destroy is what logs "close" as FMOD's last line.
        assertEquals("close", lastFmodLog());
    }
}
