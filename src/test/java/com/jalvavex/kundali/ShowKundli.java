package com.jalvavex.kundali;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

// The start: does the phone's part, launching FreeKundli for the birth given as -Ddob and -Dtob,
// and prints what the screen shows (README: mvn -q test -Dtest=ShowKundli -Ddob=15/08/1990 "-Dtob=10:30 AM")
@RunWith(RobolectricTestRunner.class)
public class ShowKundli {

    @Test
    public void show() {
        ShadowLog.stream = System.out;
        FreeKundli screen = FreeKundliTest.launch(System.getProperty("dob"), System.getProperty("tob"));
        ShadowLog.stream = null;
        for (int i = 0; i < 14; i++) System.out.println(FreeKundliTest.line(screen, i).getText());
        System.out.println("Chart: " + shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
