/*
 * Receives the gift-bag list, or a failure code and message, from
 * GiftBagManager.requestGiftBagList.
 */
package com.zeus.user.api.gift;

import com.zeus.user.api.gift.entity.GiftBagInfo;

import java.util.List;

/**
 * <p>描述：礼包列表回调</p>
 */
public interface OnGiftBagListener {

    void onSuccess(List<GiftBagInfo> list);

    void onFailed(int code, String msg);
}
