/*
 * Shows a new account's user name and password. When the close button is tapped, it saves an image
 * of the dialog's root layout before dismissing. saveScreenshot renders that layout through the
 * view drawing cache. On Android 10 (Q) and later it hands the bitmap to AppUtil.saveBitmap. On
 * older versions it writes a JPEG itself to the external storage root and asks the media scanner
 * to index it.
 */
package com.valnonor.sdk.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import com.valnonor.sdk.util.AppUtil;
import com.valnonor.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class SaveAccountDialog extends BaseDialog {

    public SaveAccountDialog(Context context, String userAccount, String password) {
        super(context);

        setContentLayout("valnonor_dialog_save");
        setText("tv_username", userAccount);
        setText("tv_password", password);
        setClickListener("close", new ClickCallback() {
            @Override
            public void onViewClicked(BaseDialog dialog, View v) {
                // Saving runs before dismiss, while the layout is still attached and drawn, so the
                // drawing cache has content.
                saveScreenshot();
                dismiss();
            }
        });
    }

    // 保存该LinearLayout为jpg图片
    public final void saveScreenshot() {
        LinearLayout rootLayout = (LinearLayout) findView("root");
        rootLayout.setDrawingCacheEnabled(true);
        rootLayout.buildDrawingCache();
        // Copies the cache into a separate bitmap, so later cache rebuilds do not alter the image
        // being saved.
        Bitmap bitmap = Bitmap.createBitmap(rootLayout.getDrawingCache());
        // The millisecond timestamp gives each save its own file name.
        String filename = "account" + System.currentTimeMillis() + ".jpg";

        if(bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppUtil.saveBitmap(getContext(), bitmap, filename, 100);
            } else {
                try {
                    String externalDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File f = new File(externalDirectory, filename);
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        // Quality 100 is the top of JPEG's 0 to 100 range. The finally block
                        // closes the stream even if compress or flush throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    Uri uri = Uri.fromFile(f);
                    // The broadcast asks the media scanner to index the new file, so gallery apps
                    // can list it.
                    getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } catch (Exception e) {
                    // Any failure here is only logged, and the dialog still closes after this
                    // method returns.
                    Logger.msg(e.getLocalizedMessage());
                }
                // Runs on this branch after both the success and the caught-failure paths.
                bitmap.recycle();
            }
        }
    }

}
