/*
 * Keeps the latest cellular signal readings, taken from a telephony listener, in static fields
 * that other code reads.
 */
package app.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.zallarel.camera.MyApplication;

public class SignalMonitor {
    public static int signalStrength;
    /**
     * Starts at -1, the value reported before any signal callback has run.
     */
    public static int signalLevel=-1;



@SuppressLint("MissingPermission")
public static void listenSignalStrength(){
    TelephonyManager tm = (TelephonyManager) MyApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);

    tm.listen(new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            SignalMonitor.signalLevel = signalStrength.getLevel();
            // GSM ASU to dBm: ASU 15 gives -83. The unknown value 99 gives 85, which fails the
            // negative check, so the previous value is kept.
            int val = signalStrength.getGsmSignalStrength() * 2 - 113;
            if(val<0)
                SignalMonitor.signalStrength = val;
        }
    }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
}
}
