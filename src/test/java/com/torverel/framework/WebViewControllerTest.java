/*
 * Shows the cross-promotion page over the activity's content and drives its WebViewClient by hand.
 * The data is injected as script after the page loads. The view closes on the close link, on an
 * external link and on hide, and the test checks the MMJNI callbacks that these events produce.
 */
package com.torverel.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravilix.game.BaseActivity;
import com.dravilix.game.ShadowGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {
    private static final String Page = "file:///android_asset/promo.html";

    @Test
    public void crossPromotionInjectsEachShowsDataAndClosesOnItsLinksOrHide() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ShadowGame.Calls.clear();
        WebViewController controller = new WebViewController(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);

        controller.showCrossPromoView("promo.html", "first");
        // The promotion view is added as the last child of the content view.
        WebView webView = (WebView) content.getChildAt(content.getChildCount() - 1);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals(Page, shadowOf(webView).getLastLoadedUrl());
        client.onPageFinished(webView, Page);
        // The show data is injected by loading a javascript URL once the page has finished.
        assertEquals("javascript:initWithData('first');", shadowOf(webView).getLastEvaluatedJavascript());
        // A link ending in #CloseCrossPromoView closes the view.
        client.shouldOverrideUrlLoading(webView, Page + "#CloseCrossPromoView");
        assertNull(webView.getParent());

        controller.showCrossPromoView("promo.html", "second");
        // The same WebView and client are reused for the second show.
        client.onPageFinished(webView, Page);
        assertEquals("javascript:initWithData('second');", shadowOf(webView).getLastEvaluatedJavascript());
        // Any other link is opened by an ACTION_VIEW intent, and the view closes.
        client.shouldOverrideUrlLoading(webView, "market://details?id=com.dravilix.solitaire");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.dravilix.solitaire", intent.getDataString());
        assertNull(webView.getParent());
        controller.hideCrossPromoView("promo");

        controller.showCrossPromoView("promo.html", "third");
        controller.hideCrossPromoView("promo");
        assertNull(webView.getParent());
        // Callback 28 follows each of the two finished loads the test triggers; 29 is recorded
        // three times.
        assertEquals(Arrays.asList("MMJNI.NotifyCallback(28)", "MMJNI.NotifyCallback(29)", "MMJNI.NotifyCallback(28)",
            "MMJNI.NotifyCallback(29)", "MMJNI.NotifyCallback(29)"), ShadowGame.Calls);
    }
}
