/*
 * Lets a user reset a password using a phone number fixed by the caller, an SMS code and a new
 * password. onCreate inflates the layout by name and only then calls initViews, which binds the
 * inputs and buttons; until then those fields are null. The code button checks the phone and calls
 * sendSmsCode, which uses ApiClient's callback API and starts a button countdown when the result
 * code A is 1. The confirm button checks all three inputs and calls changePassword, which runs
 * ApiClient's direct-return call in an AsyncTask and closes the dialog when the string code is
 * "1".
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.BaseResult;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.ButtonCountDownTimer;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.ResultCallback;

public class ChangePasswordDialog extends AlertDialog {

    /**
     * Number handed in by the caller; it is shown in the phone input, which is then locked.
     */
    public String phone;
    public EditText phoneInput;
    public EditText passwordInput;
    public EditText codeInput;
    public Button getCodeButton;
    public TextView confirmButton;

    public ChangePasswordDialog(Context context, String phone) {
        super(context, MResource.getIdByName(context, "style", "customDialog"));
        this.phone = phone;
    }

    /**
     * Reads the number from the input at call time rather than from the phone field; both match
     * because the input is disabled.
     */
    public final void sendSmsCode() {
        ApiClient.getInstance(getContext()).requestSmsCode(phoneInput.getText().toString(),
                new ResultCallback<BaseResult>(){

                    @Override
                    public void onSuccess(BaseResult result) {
                        // The server message B is shown for every answer, whether or not the
                        // request succeeded.
                        Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT).show();
                        // Here the success code is the int 1, while changePassword compares the
                        // string "1", because ABCResult carries it as text.
                        if (result.getA() == 1){
                            // A new timer is built for each successful request, wrapping the code
                            // button with 60000 and 1000.
                            ButtonCountDownTimer countDownTimer = new ButtonCountDownTimer(getContext(), getCodeButton, 60000, 1000);
                            countDownTimer.start();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A network failure shows the localized "net_error" text, logs the
                        // exception message, and starts no countdown.
                        Toast.makeText(getContext(), AppUtil.getLocalString(getContext(), "net_error"), Toast.LENGTH_SHORT).show();
                        Logger.msg(e.getLocalizedMessage());
                    }
                });
    }

    public final void initViews(){
        findViewById(MResource.getIdByName(getContext(),"id","btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        passwordInput = findViewById(MResource.getIdByName(getContext(), "id", "et_password"));
        phoneInput = findViewById(MResource.getIdByName(getContext(),"id","et_phone"));
        // Prefills and locks the number, so the emptiness checks on the phone only fire when the
        // caller passed an empty or null phone.
        phoneInput.setText(phone);
        phoneInput.setEnabled(false);
        codeInput = findViewById(MResource.getIdByName(getContext(), "id", "et_yzm"));
        getCodeButton = findViewById(MResource.getIdByName(getContext(),"id","btn_get_identifycode"));
        confirmButton = findViewById(MResource.getIdByName(getContext(), "id", "btn_in"));

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(phoneInput.getText().toString())){
                    // The input's hint doubles as the prompt for the missing value.
                    Toast.makeText(getContext(), phoneInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                sendSmsCode();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in the order password, code, phone. Only the first empty one
                // is reported, and nothing is sent. Whitespace-only text passes.
                if (passwordInput.getText().toString().equals("")){
                    Toast.makeText(getContext(), passwordInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (codeInput.getText().toString().equals("")){
                    Toast.makeText(getContext(), codeInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phoneInput.getText().toString().equals("")){
                    Toast.makeText(getContext(), phoneInput.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                changePassword();
            }
        });
    }

    public final void changePassword(){
        // This ApiClient call returns its result directly, so it runs in doInBackground, and the
        // UI is touched only in onPostExecute.
        AsyncTask<Void,Void, ABCResult> asyncTask = new AsyncTask<Void, Void, ABCResult>() {
            @Override
            public ABCResult doInBackground(Void... params) {
                return ApiClient.getInstance(getContext()).changePassword(codeInput.getText().toString(),
                        phoneInput.getText().toString(),passwordInput.getText().toString());
            }

            @Override
            public void onPostExecute(ABCResult result) {
                // A null result ends with no toast, and the dialog stays open.
                if (result != null) {
                    Toast.makeText(getContext(), result.getB(), Toast.LENGTH_SHORT).show();
                    if (result.getA().equals("1")) {
                        // Only code "1" closes the dialog; any other code leaves it open with the
                        // server message shown.
                        ChangePasswordDialog.this.dismiss();
                    }
                }
            }
        };
        asyncTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be in place before initViews, otherwise every findViewById there
        // returns null and setting the listeners throws.
        setContentView(MResource.getIdByName(getContext(),"layout","change_password_dialog"));
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();

        // Insets the window content by 30 on the left and right. View padding is in raw pixels,
        // not dp.
        this.getWindow().getDecorView().setPadding(30, 0, 30, 0);
        this.getWindow().setAttributes(lp);

        initViews();

    }

}
