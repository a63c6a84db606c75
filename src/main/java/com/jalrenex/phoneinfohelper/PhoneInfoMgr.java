/*
 * Keeps static phone and Wi-Fi signal readings behind plain static methods. Init must run first:
 * it stores the context used by showToast and getWifiInfo, and it registers the listener that
 * updates the cellular value returned by GetSignal. getWifiInfo queries the current connection on
 * each call.
 */
package com.jalrenex.phoneinfohelper;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class PhoneInfoMgr
{

	private static int signal;
	private static int strength;

	private static WifiManager wifiManager;
	private static WifiInfo info;

	private static Context mContext;
	private static TelephonyManager telephonyManager;

    private	static PhoneStateListener phoneStateListener = new PhoneStateListener()
    {
        private int asu = 0;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            asu = signalStrength.getGsmSignalStrength();

			// asu 99 maps to 0; other values map linearly, so asu 20 gives 20*2-113 = -73.
			signal = asu == 99 ? 0 : asu*2 - 113;
            super.onSignalStrengthsChanged(signalStrength);
        }
    };



	public static void Init(Context context)
	{
		mContext = context;
		
		telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		//注册上面的监听器，否则不会回调
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
				PhoneStateListener.LISTEN_SIGNAL_STRENGTH |
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	public static void showToast(String text)
	{
		Toast.makeText(mContext,text,Toast.LENGTH_SHORT).show();
        
	}

	/**
	 * Returns 0 until the first signal-strength callback after Init.
	 */
	public static int GetSignal()
	{
		return signal;
	}


	public static int getWifiInfo()
	{
		wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);		
		
		info = wifiManager.getConnectionInfo();

		strength = 0;
		// With no BSSID the result stays 0; otherwise the RSSI is scaled to one of 5 levels, 0 to
		// 4.
		if (info.getBSSID() != null)
		{
			strength = WifiManager.calculateSignalLevel(info.getRssi(), 5);
		}

		return strength;
		
	}
	

}
