/*
 * Static helpers for device traits and for one private preferences file. A device identifier is
 * derived once from telephony and Android settings values, saved, and read back on later calls.
 * The same file also holds boolean flags under keys the caller chooses, so flag keys share space
 * with the identifier's key.
 */
package de.cymelix.spooftext.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Name of the private preferences file used by the identifier and by the boolean flags.
     */
    private static final String PREFERENCE_LOCATION_KEY = "•de.cymelix.geekwin.deviceinfo";
    private static final String UID_LOCATION_KEY = "uid_location_key";

    public static String getUniqueID(Context context) {
        String deviceId;
        deviceId = readUniqueID(context);
        // An identifier is computed only when none is stored, so later calls return the saved
        // value even if the telephony values change.
        if (deviceId == null) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            // Concatenating with an empty string turns a null result into the text "null", so the
            // hashCode calls below cannot fail on it.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            // The high 64 bits are the sign-extended hash of the Android ID. The low 64 bits hold
            // the device ID hash in the upper 32 and the SIM serial hash in the lower 32. The mask
            // keeps a negative serial hash such as -1 as 0xffffffff, so it does not fill the upper
            // half with ones.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            deviceId = deviceUuid.toString();
            saveUniqueID(context, deviceId);
        }
        return deviceId;
    }

    public static boolean isTablet(Context context){
        // Compares the screen size bucket, so both large and extra-large layouts count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static void saveUniqueID(Context context, String id){
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_LOCATION_KEY, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but readUniqueID sees the new value at once
        // through the in-memory copy.
        sharedPref.edit().putString(UID_LOCATION_KEY, id).apply();
    }

    private static String readUniqueID(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_LOCATION_KEY, Context.MODE_PRIVATE);
        // Returns null when nothing is stored, which getUniqueID treats as the signal to compute
        // an identifier.
        return sharedPref.getString(UID_LOCATION_KEY,null);
    }

    public static String getPhoneLanguage(){
       return Locale.getDefault().getLanguage();
    }

    public static boolean isSharedPrefDataBoolean(Context context,String preferenceKey){
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_LOCATION_KEY, Context.MODE_PRIVATE);
        // A key that was never set reads as false.
        return sharedPref.getBoolean(preferenceKey, false);
    }
    public static void setSharedPrefDataBoolean(Context context,String preferenceKey,boolean valueToSave){
        SharedPreferences sharedPref = context.getSharedPreferences(PREFERENCE_LOCATION_KEY, Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean(preferenceKey, valueToSave).apply();
    }
}
