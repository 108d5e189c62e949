// Stand-in for the native game engine (libgame-jni), which is not part of this code: a Robolectric
// shadow of Game that skips loading the native libraries and, for each native the program calls,
// prints one line with what the engine was given and keeps it in Calls for a run or a test to read.
package com.dravilix.game;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(Game.class)
public class ShadowGame
{
    // Every call the engine was told of, in order: "name(arguments)". Tests clear it.
    public static final List<String> Calls = new ArrayList<String>();

    // What the engine answers when a web view asks to navigate; a test may set it.
    public static int NavigateAnswer = WebViewManager.NavigationResultContinue;

    public static synchronized void record(String name, Object... arguments)
    {
        String text = Arrays.deepToString(arguments);
        String call = name + "(" + text.substring(1, text.length() - 1) + ")";
        System.out.println("engine: " + call);
        Calls.add(call);
    }

    /**
     * Robolectric runs a shadow's __staticInitializer__ in place of the shadowed class's static
     * initializer, so with this empty body nothing in Game's own static block runs under these
     * tests.
     */
    @Implementation
    protected static void __staticInitializer__()
    {
    }

    @Implementation
    protected static void changed(int width, int height)
    {
        record("changed", width, height);
    }

    @Implementation
    protected static void draw()
    {
        record("draw");
    }

    @Implementation
    protected static void init(int width, int height, AssetManager assetManager, String temporaryDirectoryPath)
    {
        record("init", width, height, assetManager == null ? null : "assets", temporaryDirectoryPath);
    }

    @Implementation
    protected static void onBackPressed()
    {
        record("onBackPressed");
    }

    @Implementation
    protected static void onResume()
    {
        record("onResume");
    }

    @Implementation
    protected static void onSuspend()
    {
        record("onSuspend");
    }

    @Implementation
    protected static void keyUp(int keyCode)
    {
        record("keyUp", keyCode);
    }

    @Implementation
    protected static void keyDown(int keyCode)
    {
        record("keyDown", keyCode);
    }

    @Implementation
    protected static void touchdown(int id, int x, int y)
    {
        record("touchdown", id, x, y);
    }

    @Implementation
    protected static void touchmove(int id, int x, int y)
    {
        record("touchmove", id, x, y);
    }

    @Implementation
    protected static void touchup(int id, int x, int y)
    {
        record("touchup", id, x, y);
    }

    @Implementation
    protected static void update()
    {
        record("update");
    }

    @Implementation
    protected static void webViewListenerBack(long listener, String url)
    {
        record("webViewListenerBack", listener, url);
    }

    @Implementation
    protected static void webViewListenerHidden(long listener)
    {
        record("webViewListenerHidden", listener);
    }

    @Implementation
    protected static void webViewListenerLoaded(long listener, String url)
    {
        record("webViewListenerLoaded", listener, url);
    }

    @Implementation
    protected static void webViewListenerLoadFailed(long listener, String url)
    {
        record("webViewListenerLoadFailed", listener, url);
    }

    @Implementation
    protected static int webViewListenerNavigate(long listener, String url)
    {
        record("webViewListenerNavigate", listener, url);
        return NavigateAnswer;
    }

    @Implementation
    protected static void webViewListenerJavascriptResult(long listener, String url, String result)
    {
        record("webViewListenerJavascriptResult", listener, url, result);
    }

    @Implementation
    protected static void purchaseInAppProductFailed(long session, int code)
    {
        record("purchaseInAppProductFailed", session, code);
    }

    @Implementation
    protected static void purchaseInAppProductSuccess(long session, String productIdentifier)
    {
        record("purchaseInAppProductSuccess", session, productIdentifier);
    }

    @Implementation
    protected static void listInAppPurchasesFailed(long session)
    {
        record("listInAppPurchasesFailed", session);
    }

    @Implementation
    protected static void listInAppPurchasesSuccess(long session, String[] inAppPurchases)
    {
        record("listInAppPurchasesSuccess", session, inAppPurchases);
    }

    @Implementation
    protected static void restoreInAppPurchasesSuccess(long session, String[] productIdentifiers)
    {
        record("restoreInAppPurchasesSuccess", session, productIdentifiers);
    }

    @Implementation
    protected static void setActivity(BaseActivity activity)
    {
        record("setActivity", activity.getClass().getSimpleName());
    }
}
