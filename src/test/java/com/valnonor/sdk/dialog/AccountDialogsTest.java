/*
 * Drives the password and phone dialogs against the test server: requesting a code, confirming
 * with a wrong and then the right code, and checking both the toasts and the user stored on the
 * server. Requests finish on other threads, so each step that reaches the server waits for its
 * toast. An UnbindPhoneDialog given an empty phone acts as a bind dialog with an editable field. A
 * bound phone makes it an unbind dialog with the field locked.
 */
package com.valnonor.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.valnonor.sdk.StandInTest;
import com.valnonor.sdk.util.AppUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountDialogsTest extends StandInTest {

    private static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts after a match stops the next awaitToast from seeing this same text.
        ShadowToast.reset();
    }

    @Test
    public void changePasswordWithTheSentCode() {
        ChangePasswordDialog dialog = new ChangePasswordDialog(game, "13800138000");
        dialog.show();
        assertEquals("13800138000", dialog.phoneInput.getText().toString());
        // With a bound phone passed in, the field is filled and locked.
        assertFalse(dialog.phoneInput.isEnabled());

        dialog.getCodeButton.performClick();
        awaitToast("验证码已发送");
        assertFalse(dialog.getCodeButton.isEnabled());
        // The code button is now counting down, so it is disabled and shows seconds.
        assertTrue(dialog.getCodeButton.getText().toString().endsWith("s"));

        dialog.confirmButton.performClick();
        // Confirm checks fields in order: an empty password is reported first, with its hint as
        // the toast, then an empty code.
        assertEquals(dialog.passwordInput.getHint().toString(), ShadowToast.getTextOfLatestToast());
        dialog.passwordInput.setText("newpass");
        dialog.confirmButton.performClick();
        assertEquals(dialog.codeInput.getHint().toString(), ShadowToast.getTextOfLatestToast());

        String code = server.lastCode("13800138000");
        // Picks a six-digit code that differs from the one the server sent.
        dialog.codeInput.setText(code.equals("000000") ? "111111" : "000000");
        dialog.confirmButton.performClick();
        awaitToast("验证码错误");
        assertTrue(dialog.isShowing());
        // A wrong code leaves the dialog open and the stored password unchanged.
        assertEquals("secret1", server.user("player1").password);

        dialog.codeInput.setText(code);
        dialog.confirmButton.performClick();
        awaitToast("密码修改成功");
        assertFalse(dialog.isShowing());
        assertEquals("newpass", server.user("player1").password);
    }

    /**
     * Requests a code for the phone, types the code the server recorded, and confirms; the dialog
     * must close after the expected reply.
     */
    private void confirmWithSentCode(UnbindPhoneDialog dialog, String phone, String reply) {
        Button codeButton = dialog.findView("btn_code");
        codeButton.performClick();
        awaitToast("验证码已发送");
        assertFalse(codeButton.isEnabled());
        dialog.codeInput.setText(server.lastCode(phone));
        dialog.unbindButton.performClick();
        awaitToast(reply);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bindThenUnbindPhone() {
        UnbindPhoneDialog bind = new UnbindPhoneDialog(game, "");
        bind.show();
        assertTrue(bind.phoneInput.isEnabled());
        TextView title = bind.findView("title");
        // An empty phone makes a bind dialog, so its title is not the unbind title.
        assertFalse(AppUtil.getLocalString(game, "解绑手机").contentEquals(title.getText()));
        // Clears the user's phone on the server so the bind starts from an unbound account.
        server.user("player1").phone = "";
        bind.phoneInput.setText("13900139000");
        confirmWithSentCode(bind, "13900139000", "绑定成功");
        assertEquals("13900139000", server.user("player1").phone);

        UnbindPhoneDialog unbind = new UnbindPhoneDialog(game, "13900139000");
        unbind.show();
        assertFalse(unbind.phoneInput.isEnabled());
        assertEquals(AppUtil.getLocalString(game, "解绑手机"), ((TextView) unbind.findView("title")).getText().toString());
        // A made-up code is refused and the dialog stays open for the real attempt.
        unbind.codeInput.setText("123");
        unbind.unbindButton.performClick();
        awaitToast("验证码错误");
        assertTrue(unbind.isShowing());
        confirmWithSentCode(unbind, "13900139000", "解绑成功");
        assertEquals("", server.user("player1").phone);
    }

    @Test
    public void unbindRequestForAnotherPhoneIsRefused() {
        UnbindPhoneDialog unbind = new UnbindPhoneDialog(game, "13700137000");
        unbind.show();
        unbind.codeButton.performClick();
        // A phone that is not the one bound on the server is refused when the code is requested.
        awaitToast("手机号与绑定的不符");
        // A refused request starts no countdown, so the button stays enabled.
        assertTrue(unbind.codeButton.isEnabled());
    }
}
