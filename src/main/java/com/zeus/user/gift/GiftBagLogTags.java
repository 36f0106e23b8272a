/*
 * Holds the one log tag shared by the gift-bag classes; the tests filter logs by it.
 */
package com.zeus.user.gift;

/**
 * <p>描述：礼包日志标签</p>
 */
final class GiftBagLogTags {

    static final String TAG = "ZeusGiftBag";

    private GiftBagLogTags() {
    }
}
