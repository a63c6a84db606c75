/*
 * Plays the Unity host in one Robolectric test. It opens WebViewActivity through showActivity,
 * prints the URL loaded and the user agent applied, and presses back. It then feeds GSM and Wi-Fi
 * readings to PhoneInfoMgr and prints its signal, Wi-Fi level and toast. The system properties
 * url, ua, gsm and wifi override the inputs.
 */
package com.almetra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.almetra.sdk.view.WebViewActivity;
import com.almetra.unity.UserAgentHelper;
import com.jalrenex.phoneinfohelper.PhoneInfoMgr;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

/**
 * The start: does Unity's part, as the README's start command runs it (surefire's default includes skip it).
 * Robolectric's shadows stand in for the device.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        // showActivity starts from this activity, so it must be set first; the intent it sends is
        // read back from this activity's shadow.
        UnityPlayer.currentActivity = unity;
        UserAgentHelper.setUserAgent(System.getProperty("ua", ""));
        WebViewActivity.showActivity(System.getProperty("url", "https://example.com/"), new WebViewActivity.OnActionListener() {
            @Override
            public void onClose() {
                System.out.println("Unity's onClose ran");
            }
        });
        // Robolectric does not launch started activities itself, so the intent captured by the
        // host's shadow is built here into a live, resumed WebViewActivity.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
        // Back closes the view the way a user would, and isFinishing then shows whether the
        // activity ended.
        activity.onBackPressed();
        System.out.println("activity finished: " + activity.isFinishing());

        PhoneInfoMgr.Init(unity);
        // Integer.getInteger reads the -Dgsm system property, falling back to -73 dBm.
        CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(Integer.getInteger("gsm", -73)).build();
        shadowOf(unity.getSystemService(TelephonyManager.class))
                .setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(gsm)).build());
        // Default -60 dBm maps below to (-60+100)/45, about 0.89 of full level; -55 or stronger
        // clamps to 1, and -100 or weaker to 0.
        int wifiRssi = Integer.getInteger("wifi", -60);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A BSSID is set because PhoneInfoMgr reports level 0 without one, as PhoneInfoMgrTest
        // checks.
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setRssi(wifiRssi);
        shadowOf(unity.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(info);
        // the shadow's level ignores the RSSI: give it a device's range, -100 to -55 dBm
        ShadowWifiManager.setSignalLevelInPercent(Math.max(0, Math.min(1, (wifiRssi + 100) / 45f)));
        System.out.println("signal: " + PhoneInfoMgr.GetSignal() + " dBm");
        System.out.println("Wi-Fi level: " + PhoneInfoMgr.getWifiInfo());
        PhoneInfoMgr.showToast("Hello from Unity");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
