/*
 * Splash screen shown before the game: when the inherited splash ends it opens AppActivity and
 * finishes itself, so Back from the game does not return here.
 */
package com.mu77.aam;

import android.content.Intent;

import com.quicksdk.QuickSdkSplashActivity;

public class GameSplashActivity extends QuickSdkSplashActivity {
    @Override
    public void onSplashStop() {
        //闪屏结束后进入游戏界面
        Intent intent = new Intent(this,AppActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public int getBackgroundColor() {
        //如果不需要设置，直接return -1
        return -1;
    }
}
