package com.valnonor.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valnonor.sdk.dialog.PrivacyDialog;
import com.valnonor.sdk.domain.OnPaymentListener;

/**
 * The SDK's start. The game calls getInstance from its activity with its payment listener; until
 * the user has agreed to the privacy terms, the privacy dialog shows first.
 */
public class ValnonorSDKManager {

    public static ValnonorSDKManager instance;
    public final Activity activity;
    public OnPaymentListener onPaymentListener;

    public ValnonorSDKManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first call, from the game's activity, creates the manager; a later call returns it and
     * keeps the listener unless it hands in a new one.
     */
    public static synchronized ValnonorSDKManager getInstance(Context context, OnPaymentListener listener) {
        // Only the first call builds the manager and may show the privacy dialog; later calls skip
        // both.
        if (instance == null) {
            // The cast means the first context must be an Activity; any other Context throws
            // ClassCastException here.
            instance = new ValnonorSDKManager((Activity) context);
            // The preference defaults to true, so a first run with nothing stored shows the
            // dialog. It cannot be dismissed by back or outside taps.
            if (context.getSharedPreferences("user_setting", Context.MODE_PRIVATE).getBoolean("isprivacy", true)) {
                PrivacyDialog privacyDialog = new PrivacyDialog(instance.activity);
                privacyDialog.setCancelable(false);
                privacyDialog.show();
            }
        }
        if (listener != null) {
            instance.onPaymentListener = listener;
        }
        return instance;
    }

    public OnPaymentListener getOnPaymentListener() {
        return onPaymentListener;
    }

    // 用户同意隐私协议后，向游戏的界面申请 SDK 需要的权限（保存账号截图在 API 29 以下要存储权限）
    public static void onRequestPermissionsResult() {
        // Runtime permissions exist only from API 23 (M). Before getInstance there is no activity
        // to ask from.
        if (instance == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (instance.activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1; the answer arrives in the game activity's own
            // onRequestPermissionsResult.
            instance.activity.requestPermissions(new String[]{permission}, 1);
        }
    }
}
