/*
 * Gives each account platform the int code that PlatformSDK's account checks take.
 */
package com.mu77.constants;

public enum AccountPlatformType {
    WECHAT(1);

    private final int value;

    AccountPlatformType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
