/*
 * Drives WebViewActivity under Robolectric as Unity would. open() stores the user agent, makes a
 * host activity current, calls showActivity and builds the activity from the intent it started,
 * counting Unity's onClose calls in closes. The tests then check the load settings, main-frame
 * error handling, the close paths, the JavaScript bridge and the keyboard layout listener through
 * the WebView's shadow.
 */
package com.almetra.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.almetra.sdk.R;
import com.almetra.unity.UserAgentHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "https://example.com/page";
    /**
     * Counts OnActionListener.onClose calls and is not reset by open(), so after a second open in
     * the same test the back-key case expects 2.
     */
    private int closes;
    /**
     * Kept so a test can drive the later lifecycle of the last opened activity: pause, stop and
     * destroy.
     */
    private ActivityController<WebViewActivity> controller;

    private WebViewActivity open(String userAgent) {
        UserAgentHelper.setUserAgent(userAgent);
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
        WebViewActivity.showActivity(PAGE, new WebViewActivity.OnActionListener() {
            @Override
            public void onClose() {
                closes++;
            }
        });
        // setup() runs create, start, resume and visible, so the page is loaded and the bridge
        // registered before any assertion.
        controller = Robolectric.buildActivity(WebViewActivity.class, shadowOf(unity).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static ShadowWebView page(Activity activity) {
        return shadowOf(webView(activity));
    }

    @Test
    public void showActivityLoadsUrlWithJavaScriptAndUserAgent() {
        WebView webView = webView(open("UnityGame/1.0"));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertEquals("UnityGame/1.0", webView.getSettings().getUserAgentString());

        // A second open with an empty agent checks that the WebView then keeps a non-empty user
        // agent of its own.
        assertNotEquals("", webView(open("")).getSettings().getUserAgentString());
    }

    @Test
    public void onlyMainFrameErrorBlanksThePage() {
        WebViewActivity activity = open(null);
        // The false pass runs first, so the subframe case is proven to leave PAGE loaded before
        // the main-frame pass blanks it.
        for (final boolean mainFrame : new boolean[]{false, true}) {
            // A dynamic proxy implements WebResourceRequest: getUrl gives PAGE and every other
            // method returns the loop's flag, so isForMainFrame decides the case.
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{WebResourceRequest.class},
                    (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(PAGE) : mainFrame);
            // The client is called directly, as WebView would call it on a failed load.
            page(activity).getWebViewClient().onReceivedError(webView(activity), request, new WebResourceError() {
                @Override
                public int getErrorCode() {
                    return -2;
                }

                @Override
                public CharSequence getDescription() {
                    return "host lookup";
                }
            });
            assertEquals(mainFrame ? "about:blank" : PAGE, page(activity).getLastLoadedUrl());
        }
    }

    @Test
    public void closeButtonAndBackKeyTellPageAndUnityThenFinish() {
        WebViewActivity activity = open(null);
        ShadowWebView page = page(activity);
        activity.findViewById(R.id.iv_close).performClick();
        assertEquals(1, closes);
        assertTrue(activity.isFinishing());
        assertEquals("onClose()", page.getLastEvaluatedJavascript());

        // The observer is captured before destroy so a layout can be fired afterwards. The last
        // evaluated script must stay onClose(), which shows that a layout after destroy sends
        // nothing new to the page.
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        controller.pause().stop().destroy();
        assertEquals("about:blank", page.getLastLoadedUrl());
        observer.dispatchOnGlobalLayout();
        assertEquals("onClose()", page.getLastEvaluatedJavascript());

        activity = open(null);
        // Both down and up are sent, because Activity handles the back key on key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(2, closes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageCallsReachTheActivity() {
        WebViewActivity activity = open(null);
        // This is the object the activity registered under the bridge name, so these calls reach
        // the same listener that page JavaScript would.
        JavaScriptHandlerImpl bridge = (JavaScriptHandlerImpl) page(activity).getJavascriptInterface(JavaScriptHandlerImpl.JS_INTERFACE_NAME);
        View close = activity.findViewById(R.id.iv_close);
        bridge.setNavBarCloseButton(true);
        assertEquals(View.GONE, close.getVisibility());
        bridge.setNavBarCloseButton(false);
        assertEquals(View.VISIBLE, close.getVisibility());

        bridge.closeView();
        assertEquals(1, closes);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardReachesPageAndContentFitsVisibleFrame() {
        WebViewActivity activity = open(null);
        View decor = activity.getWindow().getDecorView();
        // Laying the decor out 1000 high, taller than its visible frame, is read as a shown
        // keyboard; 506 and 470 are what the activity derives from those frames under Robolectric.
        decor.layout(0, 0, 320, 1000);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("onKeyboardVisible(true,506)", page(activity).getLastEvaluatedJavascript());
        assertEquals(470, activity.findViewById(R.id.fl_content).getLayoutParams().height);

        // Shrinking the decor to 470, the visible height asserted above, leaves no gap, so the
        // page hears that the keyboard is hidden, with height 0.
        decor.layout(0, 0, 320, 470);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("onKeyboardVisible(false,0)", page(activity).getLastEvaluatedJavascript());
    }
}
