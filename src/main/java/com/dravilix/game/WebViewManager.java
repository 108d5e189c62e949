/*
 * Shows full-screen WebViews over the activity, one per URL, and forwards their page events to
 * native listeners through Game. The URL is both the page to load and the key in _WebViews. The
 * native listener handle is stored as each view's tag, so the shared WebViewClient callbacks can
 * find the right listener. All view and map work runs in runnables posted to the UI thread. Only
 * the navigation decision calls native code directly, because WebView needs its answer before the
 * callback returns.
 */
package com.dravilix.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class WebViewManager
{
    public WebViewManager(Activity activity)
    {
        _Activity = activity;
    }
    
    /**
     * Always returns 0; callers refer to the view by its URL afterwards.
     */
    public long createWebView(final String url, final long listener)
    {
        // A page already shown for this url is replaced, as only one is kept per url.
        hideWebView(url);
        _Activity.runOnUiThread(new Runnable()
        {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run()
            {
                try
                {
                    // Created inside the UI-thread runnable because a WebView must be built and
                    // used on the UI thread.
                    WebView webView = new WebView(_Activity);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadUrl(url);
                    // Stored as a boxed Long and cast back in each callback; a listener of 0 makes
                    // every report a no-op.
                    webView.setTag(new Long(listener));
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    // Stays invisible until a page finishes, then fades in over 500 ms; the
                    // transparent background lets the game show through.
                    webView.setAlpha(0f);
                    
                    webView.setWebViewClient(new WebViewClient()
                    {
                        @Override
                        public void onPageFinished(WebView webView, String url)
                        {
                            // This runs for every page that finishes, so the loaded report can be
                            // sent more than once for one view.
                            webViewListenerLoaded((Long)webView.getTag(), url);
                            
                            webView.animate()
                                .alpha(1f)
                                .setDuration(500)
                                .start();
                        }
                        
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView webView, String url)
                        {
                            // Returning true stops the WebView loading the URL, which happens only
                            // when native returns NavigationResultCancel.
                            return webViewListenerNavigate((Long)webView.getTag(), url) == NavigationResultCancel;
                        }
                        
                        @Override
                        public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent event)
                        {
                            // The back key is reported with the page's current URL, and false
                            // still lets the WebView handle the key itself.
                            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                            {
                                webViewListenerBack((Long)webView.getTag(), webView.getUrl());
                                return false;
                            }
                            
                            return false;
                        }
                        
                        @Override
                        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
                        {
                            // Reports the URL that failed, which may differ from the URL the view
                            // was created with.
                            webViewListenerLoadFailed((Long)webView.getTag(), failingUrl);
                        }
                    });
                    
                    LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(webViewLayoutParams);
                    _Activity.addContentView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    // Stored only after the view is added, so if creation throws there is no entry
                    // and hideWebView finds nothing.
                    _WebViews.put(url, webView);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        });
        
        return 0;
    }
    
    public void hideWebView(final String url)
    {
        _Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // runOnUiThread runs at once on the UI thread and queues otherwise, so in both
                // cases this lookup runs before the creation runnable that createWebView posts
                // after it.
                WebView webView = _WebViews.get(url);
                if(webView != null)
                {
                    ViewGroup layout = (ViewGroup)webView.getParent();
                    layout.removeView(webView);
                    
                    _WebViews.remove(url);
                    // The tag is read after the view is removed from its parent and the map, so
                    // the listener is told only once.
                    webViewListenerHidden((Long)webView.getTag());
                }
            }
        });
    }
    
    public void runJavascript(final String url, final String javascript)
    {
        _Activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                WebView webView = _WebViews.get(url);
                // evaluateJavascript exists only from KitKat on; on older devices nothing runs and
                // no result is reported.
                if(webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    webView.evaluateJavascript(javascript, new ValueCallback<String>()
                    {
                        @Override
                        public void onReceiveValue(String s)
                        {
                            // WebView passes the script's result JSON-encoded, and the native side
                            // receives it as that string.
                            webViewListenerJavascriptResult((Long)webView.getTag(), webView.getUrl(), s);
                        }
                    });
                }
            }
        });
    }
    
    private void webViewListenerBack(final long listener, final String url)
    {
        // A listener of 0 means nobody is listening, so nothing is sent.
        if(listener != 0)
        {
            _Activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Game.webViewListenerBack(listener, url);
                }
            });
        }
    }
    
    private void webViewListenerHidden(final long listener)
    {
        if(listener != 0)
        {
            _Activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Game.webViewListenerHidden(listener);
                }
            });
        }
    }

    private void webViewListenerLoaded(final long listener, final String url)
    {
        if(listener != 0)
        {
            _Activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Game.webViewListenerLoaded(listener, url);
                }
            });
        }
    }
    
    void webViewListenerLoadFailed(final long listener, final String url)
    {
        if(listener != 0)
        {
            _Activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Game.webViewListenerLoadFailed(listener, url);
                }
            });
        }
    }
    
    /**
     * Called directly rather than posted, because shouldOverrideUrlLoading must return the answer.
     */
    int webViewListenerNavigate(final long listener, final String url)
    {
        if(listener != 0)
        {
            return Game.webViewListenerNavigate(listener, url);
        }
        
        // Without a listener, navigation always goes ahead.
        return NavigationResultContinue;
    }
    
    void webViewListenerJavascriptResult(final long listener, final String url, final String result)
    {
        if(listener != 0)
        {
            _Activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Game.webViewListenerJavascriptResult(listener, url, result);
                }
            });
        }
    }
    
    Activity _Activity;
    
    /**
     * Read and written only inside UI-thread runnables, so the unsynchronized HashMap is used from
     * one thread; it holds at most one view per URL.
     */
    Map<String, WebView> _WebViews = new HashMap<String, WebView>();
    
    /**
     * These must match the values native webViewListenerNavigate returns; only Cancel is checked
     * by the code.
     */
    final static int NavigationResultContinue = 0;
    final static int NavigationResultCancel = 1;
}
