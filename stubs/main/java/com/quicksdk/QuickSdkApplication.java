/*
 * Stand-in for QuickSDK's Application base class (QuickSDK is not served): a plain Application.
 */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
