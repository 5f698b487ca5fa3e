/*
 * Gives dialogs a transparent, untitled window with a light dim. Subclasses look up views, texts
 * and click handlers by resource name instead of generated ids. Each lookup goes through
 * MResource.getIdByName with a type such as "id" or "layout", so setContentLayout must run before
 * findView or any setter that uses it. The setters return the dialog itself, so calls can be
 * chained in a subclass constructor.
 */
package com.valnonor.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

public class BaseDialog extends Dialog {

    /**
     * Read only by the constructor, so it takes effect once; changing it afterwards does not call
     * setCanceledOnTouchOutside again.
     */
    public boolean canceledOnTouchOutside = true;

    public BaseDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        // This has to be requested before any content view is set, which is why it runs in the
        // constructor ahead of setContentLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(drawable);
        // 0.2 on the 0 to 1 dim scale leaves the screen behind the dialog mostly visible.
        setDimAmount(0.2f);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * The generic return type lets callers assign the result to EditText, Button and so on without
     * a cast. A mismatched target type fails with ClassCastException at the assignment.
     */
    public <V extends View> V findView(String idName) {
        return findViewById(MResource.getIdByName(getContext(), "id", idName));
    }

    public BaseDialog setNotCancelable() {
        setCancelable(false);
        return this;
    }

    public BaseDialog setDimAmount(float amount) {
        getWindow().getAttributes().dimAmount = amount;
        return this;
    }

    /**
     * Adapts the platform listener to a no-argument callback and drops the DialogInterface; it
     * replaces any dismiss listener set before.
     */
    public BaseDialog setDismissListener(DismissListener dismissListener) {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissListener.onDismiss();
            }
        });
        return this;
    }

    public BaseDialog setClickListener(String viewId, ClickCallback callback) {
        // Throws NullPointerException if viewId is not in the current layout.
        findView(viewId).setOnClickListener(new ButtonClickListener(this, callback));
        return this;
    }

    public BaseDialog setText(String viewId, CharSequence text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public BaseDialog setVisible(String viewId, boolean visible) {
        findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseDialog setContentLayout(String idName) {
        getWindow().setContentView(MResource.getIdByName(getContext(), "layout", idName));
        return this;
    }

    /**
     * Pairs a click with the dialog it belongs to, so the callback receives both the dialog and
     * the clicked view.
     */
    public class ButtonClickListener implements View.OnClickListener {

        public final BaseDialog dialog;
        public final ClickCallback callback;

        public ButtonClickListener(BaseDialog dialog, ClickCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            callback.onViewClicked(dialog, v);
        }
    }

    public interface ClickCallback {
        void onViewClicked(BaseDialog dialog, View v);
    }

    public interface DismissListener{
        void onDismiss();
    }

}
