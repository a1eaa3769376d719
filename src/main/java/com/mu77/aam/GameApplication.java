/*
 * Application entry point that adds nothing beyond QuickSdkApplication's inherited startup.
 */
package com.mu77.aam;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();

    }
}
