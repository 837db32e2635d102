/*
 * Launches the app as the phone's launcher does and checks where a new user lands. That screen
 * must be FBLoginActivity, with a guide pager of three pages and both the Skip button and the
 * login button visible.
 */
package com.prilarex.customer;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.Screens;
import host.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(HostRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheGuidePagesOfFacebookLogin() throws Exception {
        // Screens hands each activity that a launched screen starts on to the next, so this is the
        // screen that stays on top.
        Activity screen = Screens.launch();

        assertTrue(screen instanceof FBLoginActivity);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonSkip).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.FBLoginButton).getVisibility());
    }
}
