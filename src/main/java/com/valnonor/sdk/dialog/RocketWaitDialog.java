/*
 * Shows a waiting dialog with a rocket animation while a background thread checks
 * ValnonorSDKAppService.confirmStatus every three seconds. When the status reads 1, the rocket is
 * hidden, the daozhang text is shown through the shared handler, and polling stops. Showing the
 * dialog starts both the animation and the polling thread. Dismissing it clears the shared
 * waitDialogShowing flag and ends the loop. The cancel text appears two seconds after creation and
 * dismisses the dialog, while the fanli text opens an action through AppUtil.
 */
package com.valnonor.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.MResource;

public class RocketWaitDialog extends AlertDialog implements View.OnClickListener {

    public ImageView rocketImage;
    public TextView daozhangText;
    public TextView fanliText;
    public TextView cancelText;

    public AnimationDrawable rocketAnimation;

    public static double sProgress = 0.0;

    public Runnable pollTask;

    /**
     * Volatile because the polling thread reads it while the dismiss listener and the posted
     * success runnable write it from another thread.
     */
    public volatile boolean running = true;

    /**
     * Static, so every dialog posts its view changes through this one handler rather than touching
     * views from the polling thread.
     */
    public static final Handler handler = new Handler();

    public RocketWaitDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "MyDialogPriva"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "activity_wait_confirmation"));

        rocketImage = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "wait_rocketImage"));
        rocketImage.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "rocket_thrust"));
        rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        daozhangText = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "wait_daozhang_text"));
        fanliText = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "wait_fanli_text"));
        cancelText = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "wait_cancle_text"));

        daozhangText.setOnClickListener(this);
        fanliText.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // The cancel control is made visible two seconds after onCreate, through the view's own
        // message queue.
        cancelText.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelText.setVisibility(View.VISIBLE);
            }
        }, 2000);

        // Polls the confirmation state until it arrives or the dialog is dismissed
        pollTask = new Runnable() {
            @Override
            public void run() {
                // The first check waits half a second and later checks come three seconds apart,
                // so a dismiss can take up to three seconds to end the thread.
                try {
                    Thread.sleep(500);
                    while (running) {
                        showSuccessView();
                        Thread.sleep(3000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    while (running) {
                        showSuccessView();
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        };

        rocketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rocketAnimation.start();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                running = false;
                ValnonorSDKAppService.waitDialogShowing = false;
            }
        });

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Each show starts a new polling thread and restarts the frame animation.
                rocketAnimation.start();
                new Thread(pollTask).start();
            }
        });
    }

    public void showSuccessView() {
        // Only status 1 counts; any other value leaves the dialog waiting until the next check.
        if (ValnonorSDKAppService.confirmStatus == 1) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rocketAnimation.stop();
                    rocketImage.setVisibility(View.INVISIBLE);
                    daozhangText.setVisibility(View.VISIBLE);
                    // Clearing running here, on the handler's thread, is what lets the polling
                    // loop end after its current sleep.
                    running = false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cancelText.getId()) {
            dismiss();
        }

        if (v.getId() == fanliText.getId()) {
            Bundle bundle = new Bundle();
            bundle.putInt("actionId", 6);
            AppUtil.openAction(getContext(), bundle);
        }

    }
}
