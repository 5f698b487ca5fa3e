/*
 * Screen where the signed-in user asks for account cancellation. The user must leave the
 * disclaimer checkbox ticked and enter a password; a background request then goes to ApiClient,
 * and the JSON reply decides the outcome. On code 1 the activity returns result 200 to its caller
 * and closes, and any other code shows the server's msg. The checkbox state lives in agreed, and
 * the link opens the disclaimer in FloatWebActivity.
 */
package com.valnonor.sdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.MResource;

import org.json.JSONException;
import org.json.JSONObject;

public class CancellationActivity extends BaseActivity {

    private TextView usernameHint;
    private EditText pswInput;

    /**
     * Starts true, so the disclaimer counts as accepted until the user taps the icon; only the
     * agreeIcon listener changes it.
     */
    private boolean agreed = true;
    private ImageView agreeIcon;

    private void requestCancellation(final String password) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Runs off the main thread; a null result leaves the screen as it is with no
                // message, and a missing "code" or "msg" key or unparsable JSON shows net_error.
                return ApiClient.getInstance(CancellationActivity.this).cancelAccount(password);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getInt("code") == 1) {
                            // Result code 200 is what the launching screen receives when the
                            // server accepted the request.
                            setResult(200);
                            finish();
                            Toast.makeText(CancellationActivity.this, "已提交请等待审核", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CancellationActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(CancellationActivity.this, AppUtil.getString(CancellationActivity.this, "net_error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "activity_cancellation"));
        findViewById(MResource.getIdByName(this, "id", "sumbit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The disclaimer check comes first, so an unticked box is reported even when the
                // password is also empty.
                if (!agreed) {
                    Toast.makeText(CancellationActivity.this, "请先同意免责声明", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only an exactly empty string is rejected; a password made of spaces is sent as
                // typed.
                if (pswInput.getText().toString().equals("")) {
                    Toast.makeText(CancellationActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                requestCancellation(pswInput.getText().toString());
            }
        });
        usernameHint = (TextView) findViewById(MResource.getIdByName(this, "id", "username"));
        // Reads the username from the static currentUser, which must be set before this screen
        // opens or this line throws NullPointerException.
        usernameHint.setText("输入" + ValnonorSDKAppService.currentUser.username + "的账号密码。");
        pswInput = (EditText) findViewById(MResource.getIdByName(this, "id", "psw"));
        findViewById(MResource.getIdByName(this, "id", "web_jump")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the disclaimer page in the SDK's web activity, passing the page title and
                // address as the title and url extras.
                Intent intent = new Intent(CancellationActivity.this, FloatWebActivity.class);
                intent.putExtra("title", "免责声明");
                intent.putExtra("url", "http://api.sdk.example/sdkapicoupon/agreement/rule");
                startActivity(intent);
            }
        });
        findViewById(MResource.getIdByName(this, "id", "back_image")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        agreeIcon = (ImageView) findViewById(MResource.getIdByName(this, "id", "iv_agree"));
        agreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips agreed and swaps the icon drawable so the image follows the new
                // state.
                if (agreed) {
                    agreed = false;
                    agreeIcon.setImageResource(MResource.getIdByName(CancellationActivity.this, "drawable", "valnonor_corner_square"));
                } else {
                    agreed = true;
                    agreeIcon.setImageResource(MResource.getIdByName(CancellationActivity.this, "drawable", "valnonor_crossout"));
                }
            }
        });
    }
}
