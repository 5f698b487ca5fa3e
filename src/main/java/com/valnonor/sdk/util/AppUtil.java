/*
 * Static helpers the SDK shares: string resources looked up by name, money formatting, background
 * image loading, saving a bitmap to the shared picture collection, and handing a bundle to the box
 * app by intent action. Image loads run on a small shared pool. The decoded bitmap goes back
 * through a main-looper handler, since views may only be changed on the main thread. The image,
 * save and intent helpers log their I/O or missing-activity failures through Logger rather than
 * throw them.
 */
package com.valnonor.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppUtil {

    // The platform's box app handles the actions the SDK hands on (top-up, rebate, ...).
    public static final String BOX_ACTION = "com.valnonor.box.action.SDK";

    /**
     * Two threads shared by all loadImage calls, so at most two downloads run at once and later
     * ones queue.
     */
    private static final ExecutorService imageExecutor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String getString(Context context, String name) {
        // A name with no such string gives id 0, and getString then throws
        // Resources.NotFoundException.
        return context.getString(MResource.getIdByName(context, "string", name));
    }

    public static String getLocalString(Context context, String name) {
        return getString(context, name);
    }

    // 金额显示：最多两位小数，去掉末尾的 0；null 显示为 0
    public static String formatMoney(String money) {
        if (money == null || money.isEmpty()) {
            return "0";
        }
        // Rounds half up to two places, then drops trailing zeros; toPlainString avoids exponent
        // form, so "12.345" gives 12.35 and "10.00" gives 10, not 1E+1. Text that is not a number
        // throws NumberFormatException.
        return new BigDecimal(money).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Downloads the image off the main thread and shows it; sampleSize is the decoder's
     * inSampleSize, 1 for full size, 2 for half.
     */
    public static void loadImage(final String url, final ImageView imageView, final int sampleSize) {
        imageExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream returns null for bytes that are not an image, and that null is
                    // posted too, clearing the view.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // A malformed URL or failed download is only logged; the view keeps what it
                    // showed.
                    Logger.msg(e.getLocalizedMessage());
                }
            }
        });
    }

    // 把图片以 JPEG 存进系统相册（媒体库）
    public static void saveBitmap(Context context, Bitmap bitmap, String fileName, int quality) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        ContentResolver resolver = context.getContentResolver();
        // insert returns null when the media store refuses the row, and then nothing is written.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Logger.msg(e.getLocalizedMessage());
        }
    }

    // 把 bundle 里的动作交给平台的盒子应用
    public static void startAction(Context context, Bundle bundle) {
        Intent intent = new Intent(BOX_ACTION);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the action, the failure is only logged.
            Logger.msg(e.getLocalizedMessage());
        }
    }

    public static void openAction(Context context, Bundle bundle) {
        startAction(context, bundle);
    }
}
