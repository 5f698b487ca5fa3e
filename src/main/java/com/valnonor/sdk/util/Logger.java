/*
 * Logs debug text under one fixed tag, printing a null as null.
 */
package com.valnonor.sdk.util;

import android.util.Log;

public class Logger {

    public static void msg(String msg) {
        Log.d("ValnonorSDK", String.valueOf(msg));
    }
}
