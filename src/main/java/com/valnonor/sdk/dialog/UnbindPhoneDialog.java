/*
 * Binds a phone number to the account, or removes the bound one, depending on whether the caller
 * passes a bound number. An empty boundPhone leaves the phone input editable; a non-empty one
 * prefills and locks it and changes the title. The input's enabled state is then passed to each
 * ApiClient call as its first argument, so every request carries which flow is running. Both
 * requests first copy the current inputs into the fields, show the server message B, and treat Z
 * equal to 1 as success.
 */
package com.valnonor.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnonor.sdk.domain.Result;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.ButtonCountDownTimer;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.ResultCallback;

public class UnbindPhoneDialog extends BaseDialog {

    public EditText phoneInput;
    public EditText codeInput;
    public Button codeButton;
    public Button unbindButton;

    // used in unbind and requestCode post data
    public String phone;
    public String code;

    /**
     * The views are looked up right after setContentLayout, which must come first for findView to
     * resolve them.
     */
    public UnbindPhoneDialog(Context context, String boundPhone) {
        super(context);
        setContentLayout("valnonor_dialog_phone");
        phoneInput = findView("et_name");
        codeInput = findView("et_id");
        codeButton = findView("btn_code");
        unbindButton = findView("btn");
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindPhone();
            }
        });
        phoneInput.setText(boundPhone);
        // Enabled means no number is bound yet, so the user types one in; this state is what the
        // requests later send as their mode flag.
        phoneInput.setEnabled(TextUtils.isEmpty(boundPhone));
        findView("iv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The layout's own title is kept for binding; only the unbind case replaces it, using
        // AppUtil.getLocalString with that key.
        if (!TextUtils.isEmpty(boundPhone)) {
            setText("title", AppUtil.getLocalString(context , "解绑手机"));
        }
    }

    // 向服务器请求手机验证码
    public final void requestCode() {
        // Copied at call time, so the request sends whatever the input holds when the button is
        // tapped.
        phone = phoneInput.getText().toString();

        ApiClient.getInstance(getContext()).requestUnbindCode(
                phoneInput.isEnabled(), phone, new ResultCallback<Result>(){

                    @Override
                    public void onSuccess(Result result) {
                        Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT).show();
                        // Only Z equal to 1 starts the countdown on the code button; the message
                        // is shown for every answer.
                        if (result.getZ() == 1){
                            ButtonCountDownTimer countDownTimer = new ButtonCountDownTimer(getContext(), codeButton, 60000, 1000);
                            countDownTimer.start();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On a network failure no countdown starts, and the dialog stays open.
                        Toast.makeText(getContext(), AppUtil.getLocalString(getContext(), "net_error"), Toast.LENGTH_SHORT).show();
                        Logger.msg(e.getLocalizedMessage());
                    }
                });
    }

    // 绑定或解绑手机
    public final void unbindPhone() {
        phone = phoneInput.getText().toString();
        // Neither value is checked for emptiness before it is sent.
        code = codeInput.getText().toString();

        ApiClient.getInstance(getContext()).unbindPhone(
                phoneInput.isEnabled(), phone, code, new ResultCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {

                        Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT).show();
                        // Closes only on success; any other code keeps the dialog open with the
                        // server message shown.
                        if (result.getZ() == 1){
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {

                        Toast.makeText(getContext(), AppUtil.getLocalString(getContext(), "net_error"), Toast.LENGTH_SHORT).show();
                        Logger.msg(e.getLocalizedMessage());
                    }
                });
    }

}
