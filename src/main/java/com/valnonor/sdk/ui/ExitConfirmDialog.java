/*
 * A dialog with confirm and cancel buttons, built from the valnonor_dialog_exit layout in the
 * customDialog style. Both buttons close it; only confirm calls the ConfirmCallback, and it does
 * so before dismissing.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valnonor.sdk.sideview.HomePageWindow;
import com.valnonor.sdk.util.MResource;

/**
 * Asks whether to hide the floating ball; confirm runs the callback.
 */
public class ExitConfirmDialog extends AlertDialog {

    public final HomePageWindow.ConfirmCallback callback;

    public ExitConfirmDialog(Context context, HomePageWindow.ConfirmCallback callback) {
        // The theme is found by name, like the SDK's other resources.
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "valnonor_dialog_exit"));
        findViewById(MResource.getIdByName(getContext(), "id", "tv_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onConfirm();
                dismiss();
            }
        });
        findViewById(MResource.getIdByName(getContext(), "id", "tv_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
