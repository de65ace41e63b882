/*
 * Checks that the ad manager from GlobalAdMgr fetches slot ZHTY006 from StandinServer and, asked
 * again with nothing changed, serves it from its disk cache. advert writes one advert object as
 * JSON text, and the test stores two of them under the slot. request sends an AdRequest and pumps
 * the main looper until its callback reports a space or an error.
 */
package com.quamedex.bases.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.recorder.user.GlobalAdMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsJobTest {

    /**
     * Slot id under which the server stores the adverts and which each request asks for.
     */
    private static final String SLOT = "ZHTY006";

    private static String advert(String adId, String type, int weight) {
        return "{\"asId\":\"" + SLOT + "\",\"adId\":\"" + adId + "\",\"weight\":\"" + weight + "\",\"skip\":\"0\","
                + "\"interactiveMode\":\"url\",\"type\":\"" + type + "\","
                + "\"content\":\"http://ads.example/img/" + adId + ".png\",\"interactiveUrl\":\"\","
                + "\"updTime\":\"20250101000000\",\"name\":\"" + adId + "\",\"closeStt\":\"0\","
                + "\"startTime\":\"20250101000000\",\"endTime\":\"20991231000000\",\"describe\":\"\"}";
    }

    @Test
    public void loginPageSlotComesFromTheServerThenFromTheDiskCache() {
        StandinServer.start();
        // Reset right after starting, so the server holds only the slot put below.
        StandinServer.reset();
        // The heavier advert is listed second; expecting "high" first below shows the adverts come
        // back ordered by weight, 5 before 1.
        StandinServer.putAds(SLOT, "{\"stt\":true,\"closeDuration\":0,\"adverts\":["
                + advert("low", "default", 1) + "," + advert("high", "default", 5) + "]}");
        // As App.onCreate does before UserManager builds GlobalAdMgr.
        AdMgr.init(RuntimeEnvironment.getApplication());
        AdMgr mgr = GlobalAdMgr.get();

        AdvertisingSpace first = request(mgr);
        // The first request finds the slot new on the server, so the source is
        // network_success_update and both adverts are kept.
        assertEquals("network_success_update", first.getSourceType());
        assertEquals(2, first.getAdverts().size());
        assertEquals("high", first.getDefaultAdverts().get(0).getAdId());
        assertEquals("http://ads.example/img/high.png", first.getAdverts().get(0).getContent());

        // Nothing changed on the server since: the adverts come from the cache kept on disk.
        AdvertisingSpace second = request(mgr);
        // The source differs from the first answer while the same two adverts and order come back.
        assertEquals("network_success_no_update", second.getSourceType());
        assertEquals("high", second.getAdverts().get(0).getAdId());
        assertEquals(2, second.getDefaultAdverts().size());
    }

    /**
     * Holds the test until the callback fires or 15 seconds of real time pass, idling the main
     * looper every 20 ms so work posted to it can run.
     */
    private static AdvertisingSpace request(AdMgr mgr) {
        AtomicReference<Object> done = new AtomicReference<>();
        new AdMgr.AdRequest.Builder(SLOT)
                .callback(new RequestCallback<AdvertisingSpace>() {
                    @Override
                    public void onSuccess(AdvertisingSpace space) {
                        // A null space is stored as the text "no slot" so the loop still ends; the
                        // instanceof check below then fails showing that text.
                        done.set(space == null ? "no slot" : space);
                    }

                    @Override
                    public void onError(Exception e) {
                        done.set(e);
                    }
                })
                .requestTag("AdsJobTest")
                .start(mgr);
        long end = System.currentTimeMillis() + 15_000;
        while (done.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer", done.get());
        // An error or "no slot" fails here with its text as the message rather than as a
        // ClassCastException.
        assertTrue(String.valueOf(done.get()), done.get() instanceof AdvertisingSpace);
        return (AdvertisingSpace) done.get();
    }
}
