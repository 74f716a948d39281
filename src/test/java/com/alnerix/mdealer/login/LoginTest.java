package com.alnerix.mdealer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alnerix.mdealer.AppTest;

import org.junit.Test;

public class LoginTest extends AppTest {
    @Test
    public void launcherOpensLogin() {
        Activity screen = launch();
        assertTrue(screen instanceof Login);
        assertEquals(android.view.View.VISIBLE, screen.findViewById(com.alnerix.mdealer.R.id.btn_login).getVisibility());
    }

    @Test
    public void loginOpensMainMenu() {
        Activity screen = login("0971000002", "dealer456");
        assertTrue(screen.getClass().getName(), screen instanceof com.alnerix.mdealer.MainActivity);
    }
}
