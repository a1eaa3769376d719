/*
 * Numbers share targets 1 to 6; value() is what PlatformSDK.startShare and hasSharePlatform take.
 */
package com.mu77.constants;

public enum SharePlatformType {
    WECHAT_FRIEND(1),
    WECHAT_CIRCLE(2),
    QQZONE(3),
    QQ(4),
    WEIBO(5),
    FACEBOOK(6);

    private final int value;

    SharePlatformType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
