/*
 * Checks PhoneInfoMgr's static calls after @Before hands it the application context. GetSignal is
 * tested against GSM and LTE readings set on the telephony shadow. getWifiInfo is tested against
 * the Wi-Fi shadow's connection info and signal level, and showToast through ShadowToast.
 */
package com.jalrenex.phoneinfohelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoMgrTest {
    private Context context;

    @Before
    public void init() {
        context = RuntimeEnvironment.getApplication();
        // Init must come before the static getters, and it is repeated for each test because
        // Robolectric gives each test a fresh application.
        PhoneInfoMgr.Init(context);
    }

    @Test
    public void getSignalGivesDbmOfGsmSignal() {
        CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build();
        shadowOf(context.getSystemService(TelephonyManager.class))
                .setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(gsm)).build());
        assertEquals(-73, PhoneInfoMgr.GetSignal());

        CellSignalStrength lte = CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build();
        shadowOf(context.getSystemService(TelephonyManager.class))
                .setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(lte)).build());
        // An LTE-only reading gives 0, not -100: GetSignal reports dBm here only from a GSM entry.
        assertEquals(0, PhoneInfoMgr.GetSignal());
    }

    @Test
    public void wifiLevelIsZeroWithoutBssid() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(info);
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        // With a BSSID present, half of the shadow's full level gives level 2.
        assertEquals(2, PhoneInfoMgr.getWifiInfo());

        // With the BSSID cleared, even full level gives 0, so the result depends on a BSSID being
        // present before any signal is read.
        shadowOf(info).setBSSID(null);
        ShadowWifiManager.setSignalLevelInPercent(1f);
        assertEquals(0, PhoneInfoMgr.getWifiInfo());
    }

    @Test
    public void showToastShowsText() {
        PhoneInfoMgr.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }
}
