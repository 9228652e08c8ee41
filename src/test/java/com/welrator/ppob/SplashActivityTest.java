/*
 * Checks that a splash screen set up without logging in first goes on to start the login activity,
 * waiting for it through Support.nextStarted.
 */
package com.welrator.ppob;

import static org.junit.Assert.assertEquals;

import com.welrator.ppob.activity.LoginActivity;
import com.welrator.ppob.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void withoutTokenTheSplashLeadsToLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), Support.nextStarted(splash).getComponent().getClassName());
    }
}
