package com.zeus.user.gift;

import com.zeus.core.net.request.UserRequest;
import com.zeus.user.api.gift.OnGiftBagListener;

/**
 * <p>描述：礼包SDK入口</p>
 */
public class GiftBagManager {

    /**
     * Requests the gift-bag list; the listener gets it merged with the cache, on the main thread.
     */
    public static void requestGiftBagList(OnGiftBagListener listener) {
        // Returns at once; the listener is called later, from the main looper.
        UserRequest.requestGiftBagList(new GiftBagListCallback(listener));
    }
}
