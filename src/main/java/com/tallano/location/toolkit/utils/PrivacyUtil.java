/*
 * Stores the privacy flags in a private preferences file and reads them back; each flag reads as
 * false until it has been written.
 */
package com.tallano.location.toolkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's privacy answers, kept in its SharedPreferences: whether it showed its policy, whether
 * the policy names this SDK, and whether the user agreed.
 */
public class PrivacyUtil {
    private static final String PREFS = "com.tallano.location.privacy";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void showPrivacyDialog(Context context, boolean isContains, boolean isShow) {
        // commit writes synchronously, so a read made right after sees both flags, which are saved
        // together in one edit.
        prefs(context).edit().putBoolean("privacy_contains", isContains).putBoolean("privacy_show", isShow).commit();
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        prefs(context).edit().putBoolean("privacy_agree", isAgree).commit();
    }

    public static boolean getPrivacyAgree(Context context) {
        return prefs(context).getBoolean("privacy_agree", false);
    }

    public static boolean getIsAgree(Context context) {
        SharedPreferences preferences = prefs(context);
        // All three flags must be true. A fresh install with nothing stored gives false, and
        // agreeing alone is not enough until both policy flags have been saved as true.
        return preferences.getBoolean("privacy_show", false) && preferences.getBoolean("privacy_contains", false)
                && preferences.getBoolean("privacy_agree", false);
    }
}
