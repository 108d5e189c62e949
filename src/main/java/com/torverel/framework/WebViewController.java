package com.torverel.framework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.safedk.android.utils.Logger;

public class WebViewController {
    private Activity _activity = null;
    private WebView _webView = null;
    private String _jsonData = null;

    WebViewController(Activity activity) {
        _activity = activity;
    }

    /**
     * All WebView work is done on the UI thread. The WebView and its client are built only on the
     * first call; each call reloads the file and injects its own jsonData.
     */
    void showCrossPromoView(final String filename, final String jsonData) {
        _activity.runOnUiThread(new Runnable() {

            public void run() {
                try {
                    _jsonData = jsonData;
                    if (_webView == null) {
                        _webView = new WebView(_activity);
                        _webView.getSettings().setJavaScriptEnabled(true);
                        _webView.setWebViewClient(new WebViewClient() {
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                final String js = "javascript:initWithData('" + _jsonData + "');";
                                // evaluateJavascript exists from KitKat on; older versions run the
                                // script through a javascript: URL instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    view.evaluateJavascript(js, null);
                                } else {
                                    view.loadUrl(js);
                                }

                                // tell main activity that the cross promo view was displayed so that we can
                                // track it in analytics
                                MMJNI.NotifyCallback(MMJNI.CROSS_PROMO_WEB_VIEW_SHOWN);
                            }

                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // close once you click on try button
                                if (url.contains("CloseCrossPromoView")) {
                                    // remove web view
                                    ViewGroup vg = (ViewGroup) (view.getParent());
                                    vg.removeView(view);

                                    // tell main activity that cross promo view was closed so that we can track
                                    // it in analytics
                                    MMJNI.NotifyCallback(MMJNI.CROSS_PROMO_WEB_VIEW_CLOSED);
                                } else if (!url.contains("file://")) {
                                    // Opens the link outside the app, then removes the view.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                                    loggedStartActivity(_activity, intent);

                                    // remove web view
                                    ViewGroup vg = (ViewGroup) (view.getParent());
                                    vg.removeView(view);

                                    // tell main activity that cross promo view was closed so that we can track
                                    // it in analytics
                                    MMJNI.NotifyCallback(MMJNI.CROSS_PROMO_WEB_VIEW_CLOSED);
                                }

                                return true;
                            }
                        });
                    }

                    // The view must be detached before another call, because adding a view that
                    // already has a parent throws. That error is only printed by the catch below.
                    _webView.loadUrl("file:///android_asset/" + filename);
                    _activity.addContentView(_webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Logged startActivity wrapper; ignores a null intent
    private static void loggedStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored rather than started.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    void hideCrossPromoView(final String InterstitialID) {
        if (_webView != null) {
            _activity.runOnUiThread(new Runnable() {

                public void run() {
                    // Reports CLOSED only if the view is still attached. After a link has already
                    // removed it, no second CLOSED is sent.
                    ViewGroup vg = (ViewGroup) (_webView.getParent());
                    if (vg != null) {
                        vg.removeView(_webView);
                        // tell main activity that cross promo view was closed
                        MMJNI.NotifyCallback(MMJNI.CROSS_PROMO_WEB_VIEW_CLOSED);
                    }
                }
            });
        }
    }
}
