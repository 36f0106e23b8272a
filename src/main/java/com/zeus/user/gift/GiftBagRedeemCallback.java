package com.zeus.user.gift;

import com.zeus.core.callback.RequestCallback;
import com.zeus.core.utils.LogUtils;

/**
 * Logs the outcome of redeeming the magic number of a gift-bag list answer.
 */
final class GiftBagRedeemCallback implements RequestCallback {

    /**
     * Logs only: nothing here changes the cache or reaches the list listener.
     */
    @Override
    public void onSuccess(String response) {
        LogUtils.d(GiftBagLogTags.TAG, "[exchange magic num success] " + response);
    }

    @Override
    public void onFailed(int code, String response) {
        LogUtils.w(GiftBagLogTags.TAG, "[exchange magic num failed] code=" + code + ",msg=" + response);
    }
}
