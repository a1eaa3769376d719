/*
 * Gives each payment platform the int code that PlatformSDK's pay checks take.
 */
package com.mu77.constants;

public enum PayPlatformType {
    WECHAT(1);

    private final int value;

    PayPlatformType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
