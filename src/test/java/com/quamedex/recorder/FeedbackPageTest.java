/*
 * Opens the feedback activity on its own and checks the URL its WebView last loaded.
 */
package com.quamedex.recorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import com.quamedex.recorder.view.activity.TuXiaoTuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The feedback page (no settings item leads to it): it needs nothing of the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackPageTest {

    @Test
    public void feedbackPageLoadsInItsWebView() {
        TuXiaoTuActivity page = Robolectric.buildActivity(TuXiaoTuActivity.class).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The shadow records the last URL passed to the WebView instead of fetching it.
        assertEquals("https://support.qq.com/product/YOUR_PRODUCT_ID", shadowOf(web).getLastLoadedUrl());
    }
}
