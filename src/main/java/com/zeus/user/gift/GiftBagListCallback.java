/*
 * Handles the result of a gift bag list request by merging it into a gift list cached under the
 * key user_gift_bag_list and reporting the result to an OnGiftBagListener. A usable response adds
 * its counts to the cached ones per gift id, saves the merged list, reports it and then exchanges
 * the response's magic number. An unusable response or a failed request reports the cached list as
 * success when it holds anything, and otherwise calls onFailed with code -2.
 */
package com.zeus.user.gift;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.callback.RequestCallback;
import com.zeus.core.net.request.UserRequest;
import com.zeus.core.utils.LogUtils;
import com.zeus.user.api.gift.OnGiftBagListener;
import com.zeus.user.api.gift.entity.GiftBagInfo;
import com.zeus.user.api.gift.entity.GiftBagResponse;

import java.util.ArrayList;
import java.util.List;

final class GiftBagListCallback implements RequestCallback {

    /**
     * May be null; every notification below checks it first.
     */
    final OnGiftBagListener listener;

    GiftBagListCallback(OnGiftBagListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(String response) {
        LogUtils.d(GiftBagLogTags.TAG, "[request gift bag list success] " + response);
        GiftBagResponse pojo = JSON.parseObject(response, GiftBagResponse.class);
        // A response counts as usable only when it parses and has a non-empty magic number and at
        // least one gift; anything else falls back to the cached list in the else branch.
        if (pojo != null
                && !TextUtils.isEmpty(pojo.getMagicNum())
                && pojo.getGifts() != null
                && pojo.getGifts().size() > 0) {
            String magicNum = pojo.getMagicNum();
            List<GiftBagInfo> requestList = pojo.getGifts();

            List<GiftBagInfo> cacheList = new ArrayList<>();
            String cacheJson = ZeusCache.getInstance().getString("user_gift_bag_list");
            if (!TextUtils.isEmpty(cacheJson)) {
                List<GiftBagInfo> datas = JSON.parseArray(cacheJson, GiftBagInfo.class);
                if (datas != null && datas.size() > 0) {
                    // Each gift from the response gets the sum of its own count and the counts of
                    // every cached entry with the same id. Example: response A:2 and cache A:3,
                    // B:1 give A:5 here; B:1 is then appended by the next loop when contains finds
                    // no equal entry.
                    for (GiftBagInfo rGi : requestList) {
                        GiftBagInfo gi = new GiftBagInfo();
                        gi.setGiftId(rGi.getGiftId());
                        int count = rGi.getCount();
                        for (GiftBagInfo cGi : datas) {
                            if (rGi.getGiftId().equals(cGi.getGiftId())) {
                                count = count + cGi.getCount();
                            }
                        }
                        gi.setCount(count);
                        cacheList.add(gi);
                    }
                    // contains relies on GiftBagInfo's equals. Whether a cached gift already
                    // merged above is added a second time therefore depends on how that class
                    // defines equality.
                    for (GiftBagInfo cGi : datas) {
                        if (!cacheList.contains(cGi)) {
                            GiftBagInfo gi = new GiftBagInfo();
                            gi.setGiftId(cGi.getGiftId());
                            gi.setCount(cGi.getCount());
                            cacheList.add(gi);
                        }
                    }
                } else {
                    cacheList.addAll(requestList);
                }
            } else {
                cacheList.addAll(requestList);
            }
            // The merged list replaces the cache before the listener is told and before the magic
            // number is exchanged, so the next response is summed on top of it.
            ZeusCache.getInstance().saveString("user_gift_bag_list", JSON.toJSONString(cacheList));
            if (listener != null) {
                listener.onSuccess(cacheList);
            }

            // The magic number is sent only after a usable response, and its result is handled by
            // a GiftBagRedeemCallback.
            UserRequest.exchangeMagicNum(magicNum, new GiftBagRedeemCallback());
        } else {
            // With no usable response, the cached gifts are copied out unchanged and reported as
            // success; the cache itself is not rewritten.
            List<GiftBagInfo> cacheList = new ArrayList<>();
            String cacheJson = ZeusCache.getInstance().getString("user_gift_bag_list");
            if (!TextUtils.isEmpty(cacheJson)) {
                List<GiftBagInfo> datas = JSON.parseArray(cacheJson, GiftBagInfo.class);
                if (datas != null && datas.size() > 0) {
                    for (GiftBagInfo cGi : datas) {
                        if (!cacheList.contains(cGi)) {
                            GiftBagInfo gi = new GiftBagInfo();
                            gi.setGiftId(cGi.getGiftId());
                            gi.setCount(cGi.getCount());
                            cacheList.add(gi);
                        }
                    }
                    if (cacheList.size() > 0) {
                        if (listener != null) {
                            listener.onSuccess(cacheList);
                        }
                        return;
                    }
                }
            }
            // Reached when nothing is cached or the cache parses to an empty list.
            if (listener != null) {
                listener.onFailed(-2, "[request gift bag list failed] list is null.");
            }
        }
    }

    /**
     * A request failure is handled like an unusable response: cached gifts are still reported
     * through onSuccess. onFailed is passed on only when the cache is empty, and its text carries
     * the server message.
     */
    @Override
    public void onFailed(int code, String response) {
        LogUtils.w(GiftBagLogTags.TAG, "[request gift bag list failed] code=" + code + ",msg=" + response);
        List<GiftBagInfo> cacheList = new ArrayList<>();
        String cacheJson = ZeusCache.getInstance().getString("user_gift_bag_list");
        if (!TextUtils.isEmpty(cacheJson)) {
            List<GiftBagInfo> datas = JSON.parseArray(cacheJson, GiftBagInfo.class);
            if (datas != null && datas.size() > 0) {
                for (GiftBagInfo cGi : datas) {
                    if (!cacheList.contains(cGi)) {
                        GiftBagInfo gi = new GiftBagInfo();
                        gi.setGiftId(cGi.getGiftId());
                        gi.setCount(cGi.getCount());
                        cacheList.add(gi);
                    }
                }
                if (cacheList.size() > 0) {
                    if (listener != null) {
                        listener.onSuccess(cacheList);
                    }
                    return;
                }
            }
        }
        if (listener != null) {
            listener.onFailed(-2, "[request gift bag list failed] msg=" + response);
        }
    }
}
