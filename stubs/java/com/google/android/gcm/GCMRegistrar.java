/*
 * Stand-in for the GCM client library (push service and its device check), which no registry
 * serves. It talks to no push service and registers nothing by itself: only a test's own call to
 * setRegistrationId stores a registration id. The ids and the on-server flag live in the app's
 * shared preferences, as the library keeps them.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The device check: a stand-in device always has what GCM needs. */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    /** Stores a registration id as the push service would have given it. For tests. */
    public static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    /** Asks the push service for an id; there is none here, so nothing is stored. */
    public static void register(Context context, String... senderIds) {
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(PROPERTY_REG_ID).remove(PROPERTY_ON_SERVER).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    public static void onDestroy(Context context) {
    }
}
