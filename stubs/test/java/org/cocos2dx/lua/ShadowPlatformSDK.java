/*
 * Stand-in for the game's Lua side, which receives PlatformSDK's native LuaGameCallback: a
 * Robolectric shadow (registered in robolectric.properties) that logs each call under the tag
 * "Lua" as "type state ext".
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.mu77.aam.PlatformSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@Implements(PlatformSDK.class)
public class ShadowPlatformSDK {
    public static final String TAG = "Lua";

    @Implementation
    protected static void LuaGameCallback(String type, String state, int ext) {
        Log.i(TAG, type + " " + state + " " + ext);
    }

    /** The calls Lua has received in this test, in order. */
    public static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }
}
