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

    public EditText nameInput;
    public EditText idNumberInput;
    public Button codeButton;
    public Button unbindButton;

    // used in unbind and requestCode post data
    public String phone;
    public String idNumber;

    public UnbindPhoneDialog(Context context, String inputText) {
        super(context);
        setContentLayout("valnonor_dialog_phone");
        nameInput = findView("et_name");
        idNumberInput = findView("et_id");
        codeButton = findView("btn_code");
        unbindButton = findView("btn");
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRequestCodeClick(UnbindPhoneDialog.this);
            }
        });
        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnbindClick(UnbindPhoneDialog.this);
            }
        });
        nameInput.setText(inputText);
        nameInput.setEnabled(TextUtils.isEmpty(inputText));
        findView("iv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (!TextUtils.isEmpty(inputText)) {
            setText2("title", AppUtil.getLocalString(context , "解绑手机"));
        }
    }

    public static void onRequestCodeClick(UnbindPhoneDialog dialog) {
        dialog.requestCode();
    }

    // 向服务器请求手机验证码
    public final void requestCode() {
        phone = nameInput.getText().toString();

        ApiClient.getInstance(getContext()).requestUnbindCode(
                nameInput.isEnabled(), phone, new ResultCallback<Result>(){

                    @Override
                    public void onSuccess(Result result) {
                        Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT).show();
                        if (result.getZ() == 1){
                            ButtonCountDownTimer countDownTimer = new ButtonCountDownTimer(getContext(), codeButton, 60000, 1000);
                            countDownTimer.start();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(getContext(), AppUtil.getLocalString(getContext(), "net_error"), Toast.LENGTH_SHORT).show();
                        Logger.msg(e.getLocalizedMessage());
                    }
                });
    }

    public static void onUnbindClick(UnbindPhoneDialog dialog) {
        dialog.unbindPhone();
    }

    // 绑定或解绑手机
    public final void unbindPhone() {
        phone = nameInput.getText().toString();
        idNumber = idNumberInput.getText().toString();

        ApiClient.getInstance(getContext()).unbindPhone(
                nameInput.isEnabled(), phone, idNumber, new ResultCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {

                        Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT).show();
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
