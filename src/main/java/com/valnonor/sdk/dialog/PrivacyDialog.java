/*
 * Shows a privacy consent prompt whose state is held in the jump button's label, which starts as
 * whatever the privacy_dialog layout sets. While the label reads 隐私协议, the close button only asks
 * the user to read the agreement. A tap on the jump button then swaps in a notice whose agreement
 * title links to FloatWebActivity and relabels the button 不同意. From then on, close records consent
 * in shared preferences, notifies ValnonorSDKManager and dismisses, while the jump button ends the
 * process.
 */
package com.valnonor.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKManager;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.MResource;

public class PrivacyDialog extends AlertDialog {

    /**
     * Kept so the link title string can be resolved when the span is clicked.
     */
    public final Activity activity;
    public TextView detailsView;
    public TextView jumpButton;

    public PrivacyDialog(Activity activity) {
        super(activity, MResource.getIdByName(activity,"style","MyDialogPriva"));
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(),"layout","privacy_dialog"));

        findViewById(MResource.getIdByName(getContext(),"id","close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the literal label, so the layout's initial text must equal 隐私协议
                // exactly for this gate to hold.
                if (jumpButton.getText().equals("隐私协议")){
                    Toast.makeText(getContext(), "请先阅读用户隐私协议。", Toast.LENGTH_SHORT).show();
                }else {
                    // Writes isprivacy as false into the user_setting file with commit, which
                    // finishes writing synchronously before the SDK is notified and the dialog
                    // closes.
                    getContext().getSharedPreferences("user_setting", Context.MODE_PRIVATE).edit().putBoolean("isprivacy",false).commit();
                    ValnonorSDKManager.onRequestPermissionsResult();
                    dismiss();
                }
            }
        });

        // These lookups run after the close listener is created but before any click can reach it,
        // so jumpButton is assigned by the time that listener reads it.
        detailsView = findViewById(MResource.getIdByName(getContext(), "id", "detailes"));
        jumpButton = findViewById(MResource.getIdByName(getContext(), "id", "jump"));
        jumpButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (jumpButton.getText().equals("隐私协议")){
                    SpannableStringBuilder spannable = new SpannableStringBuilder("在您开始游戏前仔细阅读并充分理解《用户隐私协议》。若您已阅读、理解并同意上述条款内容，可点击已阅读并同意进入游戏，若您不同意上述条款内容，将无法进入游戏，可点击不同意并退出游戏。同时，本应用需获取以下权限才能正常使用");
                    // Offsets 16 to 24 cover the eight characters 《用户隐私协议》, brackets included,
                    // with the end index exclusive. Editing the text before that title shifts
                    // these offsets.
                    spannable.setSpan(new ForegroundColorSpan(Color.BLUE), 16, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ClickableSpan clickableSpan = new ClickableSpan (){
                        @Override
                        public void onClick (View widget){//如果用户点击了该链接，则会调用该方法，并传回被点击的view对象
                            Intent intent = new Intent(getContext(), FloatWebActivity.class);
                            intent.putExtra("title",activity.getString(MResource.getIdByName(activity,"string","login_tip2")));
                            intent.putExtra("url","http://api.sdkhost.example/sdkapicoupon/Agreement/xieyi");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                    };

                    spannable.setSpan(clickableSpan, 16, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod routes touches on the text to the ClickableSpan; without
                    // it the blue title would not respond.
                    detailsView.setMovementMethod(LinkMovementMethod.getInstance());
                    detailsView.setText(spannable);
                    detailsView.setTextSize(12);

                    // The new label moves both buttons to their second state: close now records
                    // consent, and this button exits.
                    jumpButton.setText("不同意");

                }else if(jumpButton.getText().equals("不同意")){
                    // Ends the whole process at once, without dismissing the dialog first.
                    System.exit(0);
                }

            }
        });

    }

}
