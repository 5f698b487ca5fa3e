/*
 * Checks two dialogs. The rocket wait dialog animates while the shared confirmation status is 0
 * and reacts once it turns 1. The save-account dialog writes its content to the media store as a
 * JPEG when closed. Main-looper time is advanced by hand so that delayed steps run at once.
 */
package com.valnonor.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.StandInTest;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.util.AppUtil;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * Native graphics lets bitmaps really be drawn and compressed, so the saved JPEG bytes can be
 * checked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaitAndSaveDialogsTest extends StandInTest {

    @Test
    public void rocketWaitsForTheConfirmation() {
        ValnonorSDKAppService.confirmStatus = 0;
        ValnonorSDKAppService.waitDialogShowing = true;
        RocketWaitDialog dialog = new RocketWaitDialog(game);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.rocketAnimation.isRunning());
        assertFalse(dialog.cancelText.isShown());
        // The cancel text appears only after two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.cancelText.isShown());
        assertFalse(dialog.daozhangText.isShown());

        ValnonorSDKAppService.confirmStatus = 1;
        // Once the status is 1 the dialog stops and shows daozhangText; that may take a later
        // poll, so waitFor keeps idling the looper.
        waitFor(() -> dialog.daozhangText.isShown());
        assertFalse(dialog.running);
        assertFalse(dialog.rocketAnimation.isRunning());

        dialog.fanliText.performClick();
        // Read from the application's shadow; the intent carries BOX_ACTION and an actionId extra
        // of 6.
        Intent rebate = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(AppUtil.BOX_ACTION, rebate.getAction());
        assertEquals(6, rebate.getIntExtra("actionId", 0));

        dialog.cancelText.performClick();
        // Cancel closes the dialog and clears the shared waiting flag.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(ValnonorSDKAppService.waitDialogShowing);
    }

    @Test
    public void saveAccountStoresAJpegOnClose() {
        SaveAccountDialog dialog = new SaveAccountDialog(game, "player1", "secret1");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("player1", ((TextView) dialog.findView("tv_username")).getText().toString());
        assertEquals("secret1", ((TextView) dialog.findView("tv_password")).getText().toString());

        ShadowContentResolver resolver = shadowOf(game.getContentResolver());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The first media-store insert is expected to get row id 1, so a stream registered for
        // that uri captures what gets written.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), jpeg);
        View close = dialog.findView("close");
        close.performClick();

        assertFalse(dialog.isShowing());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The file name is account, then digits, then .jpg.
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("account\\d+\\.jpg"));
        byte[] bytes = jpeg.toByteArray();
        // JPEG data starts with the bytes FF D8, so these two prove a JPEG was written.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }
}
