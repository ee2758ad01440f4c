/*
 * Reuses FreeKundliTest's launch and line helpers, then prints the fourteen lines and the chart
 * URL to standard output.
 */
package com.jalvavex.kundali;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

// The README's start: launches FreeKundli for the birth given as -Ddob and -Dtob, prints what it shows
@RunWith(RobolectricTestRunner.class)
public class ShowKundli {

    @Test
    public void show() {
        // Echoes Android logs, such as fetch errors and the ad line, to standard output only while
        // the screen loads.
        ShadowLog.stream = System.out;
        FreeKundli screen = FreeKundliTest.launch(System.getProperty("dob"), System.getProperty("tob"));
        ShadowLog.stream = null;
        for (int i = 0; i < 14; i++) System.out.println(FreeKundliTest.line(screen, i).getText());
        System.out.println("Chart: " + shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
