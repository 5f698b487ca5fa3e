package com.valnonor.sdk.ui;

import android.os.Bundle;

import com.valnonor.sdk.floatwindow.FloatWebActivity;

/**
 * The web pay page at extra "url". However the user leaves it, PayActivity gets result code 300
 * and asks whether the payment went through.
 */
public class JZWebPayActivity extends FloatWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set at the start, so leaving by the back button or any other way still returns 300.
        setResult(300);
    }
}
