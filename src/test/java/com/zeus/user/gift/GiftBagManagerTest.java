/*
 * Runs GiftBagManager against a local gift server started with one pending gift, a=2. The tests
 * check how server gifts merge with the cached list, and how a failed request falls back to the
 * cache. Each test starts a fresh server and points UserRequest at it through the system property,
 * which tearDown clears.
 */
package com.zeus.user.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.zeus.core.cache.ZeusCache;
import com.zeus.core.net.request.UserRequest;
import com.zeus.stub.GiftServer;
import com.zeus.user.api.gift.OnGiftBagListener;
import com.zeus.user.api.gift.entity.GiftBagInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftBagManagerTest {

    /**
     * The key under which the merged list is cached; the tests write it and read it directly.
     */
    private static final String CACHE_KEY = "user_gift_bag_list";
    private GiftServer server;

    @Before
    public void setUp() throws Exception {
        ZeusCache.getInstance().init(RuntimeEnvironment.getApplication());
        // Port 0 picks a free port, and address() reports the port that was chosen.
        server = new GiftServer(0, "a=2");
        System.setProperty(UserRequest.SERVER_PROPERTY, server.address());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(UserRequest.SERVER_PROPERTY);
    }

    /** Requests the list and runs the main looper until the listener answers. */
    private static String request() throws InterruptedException {
        // An array, so the anonymous listener can store a result that this method then reads.
        String[] answer = new String[1];
        GiftBagManager.requestGiftBagList(new OnGiftBagListener() {
            @Override
            public void onSuccess(List<GiftBagInfo> list) {
                // Serialized to JSON so the merged list can be compared as one string.
                answer[0] = JSON.toJSONString(list);
            }

            @Override
            public void onFailed(int code, String msg) {
                answer[0] = "failed " + code;
            }
        });
        // The answer is posted to the main looper from a background thread, so the looper must be
        // idled until it arrives.
        awaitMainLooper(() -> answer[0] != null);
        return answer[0];
    }

    private static void awaitMainLooper(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds in all, idling the main looper each
        // round so posted callbacks run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after waiting.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void serverGiftsMergeWithTheCacheAndAreRedeemedOnce() throws Exception {
        // The cache holds a=3 and b=1; the server offers a=2.
        ZeusCache.getInstance().saveString(CACHE_KEY, "[{\"count\":3,\"giftId\":\"a\"},{\"count\":1,\"giftId\":\"b\"}]");
        // a becomes 3 cached + 2 from the server = 5; b, which the server does not offer, stays 1.
        String merged = "[{\"count\":5,\"giftId\":\"a\"},{\"count\":1,\"giftId\":\"b\"}]";

        assertEquals(merged, request());
        assertEquals(merged, ZeusCache.getInstance().getString(CACHE_KEY));
        // The redeem request is sent after the list answer, so the test waits for its success log.
        awaitMainLooper(() -> ShadowLog.getLogsForTag(GiftBagLogTags.TAG).stream()
                .anyMatch(log -> log.msg.startsWith("[exchange magic num success]")));

        // The server now has no gifts pending: the answer comes from the cache, unchanged.
        assertEquals(merged, request());
    }

    @Test
    public void failedRequestAnswersFromTheCacheOrFails() throws Exception {
        // With the server stopped and nothing cached, the listener sees code -2, not the -1 that
        // UserRequest reports.
        server.stop();
        assertEquals("failed -2", request());

        ZeusCache.getInstance().saveString(CACHE_KEY, "[{\"count\":3,\"giftId\":\"a\"}]");
        // With a cache present, the same failure answers with the cached list.
        assertEquals("[{\"count\":3,\"giftId\":\"a\"}]", request());
    }
}
