/*
 * Lets SDK screens find views and set text by resource name instead of generated ids.
 */
package com.valnonor.sdk.ui;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valnonor.sdk.util.MResource;

/**
 * The SDK's screens: views are looked up by id name.
 */
public class BaseActivity extends FragmentActivity {

    public <V extends View> V findViewById(String idName) {
        return findViewById(MResource.getIdByName(this, "id", idName));
    }

    public void setText(String idName, CharSequence text) {
        // The view must be a TextView, or the cast throws ClassCastException.
        TextView textView = findViewById(idName);
        textView.setText(text);
    }
}
