package com.obrabex.libs.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class IdUtil {
    private static final String PREFS = "device_id";

    /**
     * The system's ANDROID_ID, or where the device has none, a random id kept in preferences so it
     * stays the same across starts.
     */
    public static String getDeviceUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }
}
