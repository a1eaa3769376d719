/*
 * Stand-in for QuickSDK's Cocos2d-x activity (QuickSDK is not served): a Cocos2dxActivity that
 * hands itself to initSdk once the game view is up.
 */
package com.qk.game.cocos2dx;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class QKCocos2dxActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSdk(this);
    }

    public abstract void initSdk(Activity activity);
}
