/*
 * Robolectric tests for the FreeKundli screen compare its fourteen text lines and its chart with
 * answers fetched from the same server through JSONParser, at the kundli.host system property.
 * launch holds the screen's AsyncTask on a paused executor, then releases it and drains the main
 * looper, so each test starts on a loaded screen. Failure cases check that the lines stay empty
 * and that the order button still closes the screen.
 */
package com.jalvavex.kundali;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreeKundliTest {

    // Opens the screen; its lines stay empty until the server's answer is let through
    static FreeKundli launch(String dob, String tob) {
        // AsyncTask work queues on this executor until runAll, which is why the next check sees
        // empty text.
        PausedExecutorService fetch = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(fetch);
        FreeKundli screen = Robolectric.buildActivity(FreeKundli.class, new Intent().putExtra("DOB", dob).putExtra("TOB", tob)).setup().get();
        assertEquals("", line(screen, 0).getText().toString());
        fetch.runAll();
        // Delivers the result posted back to the main thread; without it, the lines would still be
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    // The fourteen lines, in the layout's order
    static TextView line(FreeKundli screen, int i) {
        // The lines are the children of TAG_Ascendent's parent, so i is a child index and every
        // child must be a TextView.
        return (TextView) ((ViewGroup) screen.findViewById(R.id.TAG_Ascendent).getParent()).getChildAt(i);
    }

    private static JSONObject kundli(String dob, String time) throws Exception {
        // Takes the first entry of ProductKundali; a failed fetch gives an empty object, so
        // getJSONArray throws and the test fails.
        return new JSONParser().getJSONFromUrl("http://" + System.getProperty("kundli.host")
                + "/kundali/kundalidetails.php?dob=" + dob + "&time=" + time).getJSONArray("ProductKundali").getJSONObject(0);
    }

    @Test
    public void showsTheKundliTheServerAnswers() throws Exception {
        FreeKundli screen = launch("15/08/1990", "10:30 AM");
        // The screen gets 10:30 AM but the server is asked for 10:30:00, so the screen must send
        // 24-hour time with seconds.
        JSONObject kundli = kundli("15/08/1990", "10:30:00");
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < 14; i++) {
            // Each line reads label : value, and the label is the JSON key compared.
            String[] line = line(screen, i).getText().toString().split(" : ");
            assertEquals(kundli.getString(line[0]), line[1]);
            labels.add(line[0]);
        }
        assertEquals(14, labels.size());
    }

    @Test
    public void chartLoadsBehindTheProgressDialogAndKeepsItsLinks() throws Exception {
        FreeKundli screen = launch("26/01/1985", "18:45");
        WebView web = screen.findViewById(R.id.web_view);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(kundli("26/01/1985", "18:45:00").getString("image"), shadowWeb.getLastLoadedUrl());
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(pd.isShowing());

        WebViewClient client = shadowWeb.getWebViewClient();
        // The shadow loads nothing, so the end of loading is signalled by hand.
        client.onPageFinished(web, shadowWeb.getLastLoadedUrl());
        assertFalse(pd.isShowing());
        assertNotNull(web.getAnimation());
        assertSame(screen.anim, screen.kundli_order.getAnimation());

        String link = "http://" + System.getProperty("kundli.host") + "/kundali/chart.svg?dob=1/1/2000&time=00:00:00";
        // Returning true keeps the link inside the same web view, which shows the dialog again.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowWeb.getLastLoadedUrl());
        assertTrue(pd.isShowing());
    }

    @Test
    public void orderButtonPulsesAndClosesTheScreen() {
        FreeKundli screen = launch("15/08/1990", "10:30 AM");
        assertSame(screen.anim, screen.kundli_order.getAnimation());
        screen.kundli_order.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void interstitialAdIsShown() {
        launch("15/08/1990", "10:30 AM");
        // The ad stub logs once per show, so one entry means exactly one ad was shown.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void badDateOrNoServerLeavesTheLinesEmptyAndTheButtonWorking() {
        assertEmptyAndCloses(launch("31/02/1990", "10:30 AM"));
        String host = System.getProperty("kundli.host");
        // Nothing listens on port 1, so the fetch fails; finally restores the host for later
        // tests.
        System.setProperty("kundli.host", "127.0.0.1:1");
        try {
            assertEmptyAndCloses(launch("15/08/1990", "10:30 AM"));
        } finally {
            System.setProperty("kundli.host", host);
        }
    }

    private static void assertEmptyAndCloses(FreeKundli screen) {
        for (int i = 0; i < 14; i++) assertEquals("", line(screen, i).getText().toString());
        screen.kundli_order.performClick();
        assertTrue(screen.isFinishing());
    }
}
