/*
 * Checks two refusals that are shown by toast. In the register dialog, differing password and
 * repeat fields give "两次输入的密码不一致". After backBtn returns to the login dialog, the change-password
 * dialog given a wrong old password for the added user "ann" gives "用户名或密码错误" and stays open.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.belsano.manifest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Refusals of registering and changing the password: mismatched register passwords, "返回", a wrong old password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterEditRefusalsTest {

    @Test
    public void mismatchedPasswordsAndWrongOldPasswordAreRefused() {
        Game.server.reset();
        Game.started();
        Game.server.addUser("ann", "pw1");
        MQHelper.JniLogin();
        Game.click(Game.awaitDialogWith(R.id.loginBtn), R.id.regBtn);
        Dialog reg = Game.awaitDialogWith(R.id.password_repeat);
        Game.type(reg, R.id.username, "cat");
        Game.type(reg, R.id.password, "pw3");
        Game.type(reg, R.id.password_repeat, "pw4");
        // The click runs inside toastAfter, so the toast it raises is the text compared.
        assertEquals("两次输入的密码不一致", Game.toastAfter(() -> Game.click(reg, R.id.regBtn)));
        Game.click(reg, R.id.backBtn);
        Game.click(Game.awaitDialogWith(R.id.loginBtn), R.id.editPwdBtn);
        Dialog edit = Game.awaitDialogWith(R.id.password_old);
        Game.type(edit, R.id.username, "ann");
        Game.type(edit, R.id.password_old, "bad");
        Game.type(edit, R.id.password, "pw2");
        Game.type(edit, R.id.password_repeat, "pw2");
        assertEquals("用户名或密码错误", Game.toastAfter(() -> Game.click(edit, R.id.editPwdBtn)));
        assertTrue(edit.isShowing());
    }
}
