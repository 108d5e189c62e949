/*
 * Drives a WebViewManager page through its WebViewClient callbacks by hand. Each callback must
 * reach the engine as a listener call carrying the page's listener id. Pages are found by URL in
 * _WebViews.
 */
package com.dravilix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebViewManagerTest
{
    private static final String News = "file:///android_asset/news.html";
    private static final String Rules = "file:///android_asset/rules.html";

    private WebViewManager _Manager;

    @Before
    public void startGame()
    {
        _Manager = Robolectric.buildActivity(BaseActivity.class).setup().get()._WebViewManager;
        ShadowGame.Calls.clear();
        // NavigateAnswer is static and changed by tests, so each test starts it again at continue.
        ShadowGame.NavigateAnswer = WebViewManager.NavigationResultContinue;
    }

    @Test
    public void aWebViewReportsLoadNavigationBackErrorsScriptResultsAndHiding()
    {
        _Manager.createWebView(News, 7);
        WebView webView = _Manager._WebViews.get(News);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals(News, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(webView.getParent());
        // A new page is attached at once but starts fully transparent.
        assertEquals(0f, webView.getAlpha(), 0);

        client.onPageFinished(webView, News);
        // Advancing the main looper's clock by 500 ms lets the fade-in that follows the load reach
        // full opacity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, webView.getAlpha(), 0);
        // With continue, false lets the WebView load the link itself; both answers still report
        // the navigation.
        assertFalse(client.shouldOverrideUrlLoading(webView, Rules));
        ShadowGame.NavigateAnswer = WebViewManager.NavigationResultCancel;
        // With cancel, true stops the WebView from loading the link.
        assertTrue(client.shouldOverrideUrlLoading(webView, Rules));
        // A back key is reported with the page's own URL; other keys are not taken.
        client.shouldOverrideKeyEvent(webView, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(client.shouldOverrideKeyEvent(webView, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // A load error is reported with the URL that failed, not the page's key.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup failed", Rules);
        _Manager.runJavascript(News, "score()");
        assertEquals("score()", shadowOf(webView).getLastEvaluatedJavascript());
        // The script result arrives through the evaluate callback and is reported with the page
        // key and the value.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("42");
        _Manager.hideWebView(News);

        // Hiding detaches the view and reports webViewListenerHidden.
        assertNull(webView.getParent());
        assertEquals(Arrays.asList("webViewListenerLoaded(7, " + News + ")", "webViewListenerNavigate(7, " + Rules + ")",
            "webViewListenerNavigate(7, " + Rules + ")", "webViewListenerBack(7, " + News + ")", "webViewListenerLoadFailed(7, " + Rules + ")",
            "webViewListenerJavascriptResult(7, " + News + ", 42)", "webViewListenerHidden(7)"), ShadowGame.Calls);
    }

    @Test
    public void pagesAreKeyedByUrlAndOneWithoutListenerReportsNothing()
    {
        // Listener 0 means no listener, so this page reports nothing.
        _Manager.createWebView(News, 0);
        _Manager.createWebView(Rules, 8);
        WebView news = _Manager._WebViews.get(News);
        WebViewClient client = shadowOf(news).getWebViewClient();
        client.onPageFinished(news, News);
        ShadowGame.NavigateAnswer = WebViewManager.NavigationResultCancel;
        // With no listener the cancel answer is never asked for, so the link loads normally.
        assertFalse(client.shouldOverrideUrlLoading(news, Rules));
        _Manager.hideWebView(News);

        assertNull(news.getParent());
        // Hiding one URL leaves the other page attached.
        assertNotNull(_Manager._WebViews.get(Rules).getParent());
        assertEquals(Collections.emptyList(), ShadowGame.Calls);
    }
}
