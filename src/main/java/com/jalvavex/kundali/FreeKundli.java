/*
 * Displays a birth chart for the date and time of birth passed in the launching intent. onCreate
 * builds a request address from those values and fetches a JSON object on a background thread.
 * Each entry of the "ProductKundali" array then fills fourteen labelled text views and loads the
 * entry's chart image into a WebView. One ProgressDialog is shared by the result callback, the
 * order button and MyWebViewClient: it is shown while the image page loads and dismissed when the
 * page finishes, and that also starts the entrance animations. An interstitial ad is created and
 * loaded at the end of onCreate and is shown as soon as it loads.
 */
package com.jalvavex.kundali;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeKundli extends AppCompatActivity {

    /**
     * These views are looked up inside the result loop, not in onCreate, so they stay null until
     * the first array entry has been processed.
     */
    TextView Ascendent, Ascendent_Lord, Moon_Sign, Moon_Sign_Lord, Birth_Star, Birth_Star_Lord, Lucky_Gem, Lucky_No, Lucky_Day,
            Lucky_Color, Sun_Sign, Current_Vimshottari_Dasa, Manglik, Currently_Under_SadeSati;

    /**
     * Key of the array of result objects. The keys after it name fields inside each object and
     * must match the response exactly, spaces and parentheses included, because getString throws
     * JSONException on a missing key.
     */
    private static final String TAG_ProductKundali = "ProductKundali";
    private static final String TAG_Ascendent = "Ascendent(Lagan)";
    private static final String TAG_Ascendent_Lord = "Ascendent Lord";
    private static final String TAG_Moon_Sign = "Moon Sign(Rashi)";
    private static final String TAG_Moon_Sign_Lord = "Moon Sign Lord";
    private static final String TAG_Birth_Star = "Birth Star(Nakshatra)";
    private static final String TAG_Birth_Star_Lord = "Birth Star Lord";
    private static final String TAG_Lucky_Gem = "Lucky Gem";
    private static final String TAG_Lucky_No = "Lucky No";
    private static final String TAG_Lucky_Day = "Lucky Day";
    private static final String TAG_Lucky_Color = "Lucky Color";
    private static final String TAG_Sun_Sign = "Sun Sign (As per western system)";
    private static final String TAG_Current_Vimshottari_Dasa = "Current Vimshottari Dasa";
    private static final String TAG_Manglik = "Manglik";
    private static final String TAG_Currently_Under_SadeSati = "Currently Under SadeSati";

    /**
     * Filled from the intent extras in onCreate and used to build url_kundli there.
     */
    String DOB;
    String TOB;

    private static String url_hive = "http://api.androidhive.info/contacts/";
    private static String url_kundli_demo = "http://203.0.113.206/demo/kundli_json.txt";

    String url_kundli;
    String url = "http://horoscope.starstell.com/getchart.aspx?dob="+DOB+"&time="+TOB+":00&country=india&city=delhi&chartstyle=north%20indian%20chart%20style";

    //JSON Node Name
    private static final String TAG_CONTACTS = "contacts";
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "name";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_GENDER = "gender";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_PHONE_MOBILE = "mobile";
    private static final String TAG_PHONE_HOME = "home";
    private static final String TAG_PHONE_OFFICE = "office";

    private static final String TAG_image = "image";
    /**
     * The dialog is created lazily in onPostExecute, so it is null until the first result entry
     * arrives; the button handler checks for that.
     */
    private WebView webView;
    private ProgressDialog pd;
    // contacts JSONArray

    JSONArray contacts = null;

    Button kundli_order;
    Animation anim,bounce,push_down_in;

    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freekundli);

        // A permitAll policy detects nothing, so main-thread disk or network access in this
        // activity triggers no StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        DOB = getIntent().getStringExtra("DOB");
        TOB = getIntent().getStringExtra("TOB");

        // Only the marker is removed and the hour is left as it is, so "7:30 PM" and "7:30 AM"
        // both become "7:30" and then time=7:30:00 once ":00" is appended below.
        TOB = TOB.replace(" PM","");
        TOB = TOB.replace(" AM","");
        // The host comes from the system property kundli.host and falls back to a fixed default.
        // DOB and TOB are inserted without encoding, and the uuid and tran_id values are constant.
        url_kundli = "http://"+System.getProperty("kundli.host","203.0.113.202")+"/kundali/kundalidetails.php?dob="+DOB+"&time="+TOB+":00&country=india&city=delhi&chartstyle=north%20indian%20chart%20style&uuid=1234&tran_id=123456";

        Log.e("time of birth",TOB);
        Log.e("Date of birth",DOB);

        JSONParser jParser = new JSONParser();
        Log.e("kundli url",url_kundli);

        // Fetching the kundli off the UI thread, then showing it
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                // Runs on a worker thread; whatever this returns is handed to onPostExecute on the
                // main thread.
                return jParser.getJSONFromUrl(url_kundli);
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                // Not on a screen closed meanwhile
                if (isFinishing() || isDestroyed()) {
                    // Returning here avoids touching views or creating a dialog for an activity
                    // that is already going away.
                    return;
                }

                try {
                    // Getting Array of Contacts
                    contacts = json.getJSONArray(TAG_ProductKundali);

                    // looping through All Contacts
                    for(int i = 0; i < contacts.length(); i++){
                        // Every entry writes to the same views, so with several entries the last
                        // one's values stay visible and the WebView reloads once per entry. An
                        // empty array leaves the layout text unchanged and never shows the dialog.
                        JSONObject c = contacts.getJSONObject(i);

                        // Storing each json item in variable
                        String lagan = c.getString(TAG_Ascendent);
                        String lagan_lord = c.getString(TAG_Ascendent_Lord);
                        String moonsign = c.getString(TAG_Moon_Sign);
                        String moonsign_lord = c.getString(TAG_Moon_Sign_Lord);
                        String birthstar = c.getString(TAG_Birth_Star);
                        String birthstar_lord = c.getString(TAG_Birth_Star_Lord);
                        String lucky_gem = c.getString(TAG_Lucky_Gem);
                        String lucky_no = c.getString(TAG_Lucky_No);
                        String lucky_day = c.getString(TAG_Lucky_Day);
                        String lucky_color = c.getString(TAG_Lucky_Color);
                        String sun_sign = c.getString(TAG_Sun_Sign);
                        String vimshottari_dosa = c.getString(TAG_Current_Vimshottari_Dasa);
                        String manglik = c.getString(TAG_Manglik);
                        String sade_sati = c.getString(TAG_Currently_Under_SadeSati);

                        // This value is passed as-is to WebView.loadUrl, so it must be a complete
                        // address.
                        String kundli_image = c.getString(TAG_image);
                        Log.e("kundli_info",""+lagan+"  \n  "+lagan_lord+"  \n  "+moonsign+"  \n  "+moonsign_lord+"  \n  "+birthstar+"  \n  "+birthstar_lord
                                +"  \n  "+lucky_gem+"  \n  "+lucky_no+"  \n  "+lucky_day+"  \n  "+lucky_color+"  \n  "+sun_sign+"  \n  "+vimshottari_dosa+"  \n  "
                                +manglik+"  \n  "+sade_sati+"  \n  "+kundli_image);

                        // Calling ID for Layout
                        Ascendent= findViewById(R.id.TAG_Ascendent);
                        Ascendent_Lord= findViewById(R.id.TAG_Ascendent_Lord);
                        Moon_Sign= findViewById(R.id.TAG_Moon_Sign);
                        Moon_Sign_Lord= findViewById(R.id.TAG_Moon_Sign_Lord);
                        Birth_Star= findViewById(R.id.TAG_Birth_Star);
                        Birth_Star_Lord= findViewById(R.id.TAG_Birth_Star_Lord);
                        Lucky_Gem= findViewById(R.id.TAG_Lucky_Gem);
                        Lucky_No= findViewById(R.id.TAG_Lucky_No);
                        Lucky_Day= findViewById(R.id.TAG_Lucky_Day);
                        Lucky_Color= findViewById(R.id.TAG_Lucky_Color);
                        Sun_Sign= findViewById(R.id.TAG_Sun_Sign);
                        Current_Vimshottari_Dasa= findViewById(R.id.TAG_Current_Vimshottari_Dasa);
                        Manglik= findViewById(R.id.TAG_Manglik);
                        Currently_Under_SadeSati = findViewById(R.id.TAG_Currently_Under_SadeSati);

                        // Calling Webview For Kundli Image and Progress Bar
                        webView = findViewById(R.id.web_view);

                        // Creating the progress dialog
                        if (pd == null) {
                            // The dialog is created once and reused, so later entries re-show the
                            // same dialog instead of stacking new ones.
                            pd = new ProgressDialog(FreeKundli.this);
                        }

                        // Setting the message to the progress bar
                        pd.setMessage("Please wait,  Your Chart is being prepared");

                        // Displaying the progress Bar
                        pd.show();

                        // Setting Webview Client
                        webView.setWebViewClient(new MyWebViewClient());

                        // get the settings of the webpage run on the webview
                        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        // Together with SINGLE_COLUMN, this loads the page zoomed out to fit the
                        // WebView's width.
                        webView.getSettings().setLoadWithOverviewMode(true);

                        // Loading the KUndli Image in a webview

                        webView.loadUrl(kundli_image);


                        // Calling data to layout
                        Ascendent.setText("Ascendent(Lagan) : "+lagan);
                        // Each label prefix repeats the text of its JSON key, so the screen shows
                        // the same names the response uses.
                        Ascendent_Lord.setText("Ascendent Lord : "+lagan_lord);
                        Moon_Sign.setText("Moon Sign(Rashi) : "+moonsign);
                        Moon_Sign_Lord.setText("Moon Sign Lord : "+moonsign_lord);
                        Birth_Star.setText("Birth Star(Nakshatra) : "+birthstar);
                        Birth_Star_Lord.setText("Birth Star Lord : "+birthstar_lord);
                        Lucky_Gem.setText("Lucky Gem : "+lucky_gem);
                        Lucky_No.setText("Lucky No : "+lucky_no);
                        Lucky_Day.setText("Lucky Day : "+lucky_day);
                        Lucky_Color.setText("Lucky Color : "+lucky_color);
                        Sun_Sign.setText("Sun Sign (As per western system) : "+sun_sign);
                        Current_Vimshottari_Dasa.setText("Current Vimshottari Dasa : "+vimshottari_dosa);
                        Manglik.setText("Manglik : "+manglik);
                        Currently_Under_SadeSati.setText("Currently Under SadeSati : "+sade_sati);
                    }



                } catch (JSONException e) {
                    // A missing key or a missing array ends the whole loop. Views filled in
                    // earlier iterations keep their text, and the user sees a short toast.
                    e.printStackTrace();
                    Toast.makeText(FreeKundli.this,"Kundli could not be loaded",Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

        kundli_order = findViewById(R.id.kundli_order);

        // Dismissing first keeps a showing dialog from outliving the finished activity; the null
        // check covers a click before any result has arrived.
        kundli_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pd != null) {
                    pd.dismiss();
                }
                finish();

            }
        });

        // The button's opacity pulses between 0.6 and 1.0. Each half takes 500 ms and reverses
        // without end, so one full fade-out-and-back cycle takes 1000 ms, starting 20 ms after
        // launch.
        anim = new AlphaAnimation(0.6f,1.0f);
        anim.setDuration(500);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        kundli_order.startAnimation(anim);

        // Ads
        // Create the interstitial.
        mInterstitialAd = newInterstitialAd();
        // This must come after newInterstitialAd, because loadInterstitial dereferences
        // mInterstitialAd.
        loadInterstitial();

    }
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // Showing from onAdLoaded displays the ad the moment it is ready, a load failure is
        // ignored silently, and closing the ad calls goToNextLevel.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // Proceed to the next level.
                goToNextLevel();
            }
        });
        return interstitialAd;
    }
    /**
     * Show the interstitial ad.
     */
    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise toast and move on.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            // When reached through onAdLoaded, isLoaded is expected to be true, so the else branch
            // mainly covers calls made before loading completes.
            mInterstitialAd.show();
        } else {
            // Without a ready ad, the user is told and the flow continues through goToNextLevel as
            // if the ad had closed.
            Toast.makeText(this,"Ad did not load",Toast.LENGTH_SHORT).show();
            goToNextLevel();
        }
    }

    private void loadInterstitial() {
        // The request agent only tags the request; no targeting or test-device options are set.
        AdRequest adRequest = new AdRequest.Builder()

                .setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The body is empty, so closing the ad or failing to show it leaves the user on this screen.
     */
    private void goToNextLevel() {

    }

    // WebViewClient to allow the link of the webview to go under it
    private class MyWebViewClient extends WebViewClient {

        /**
         * Loading the address here and returning true keeps link navigation inside this WebView
         * instead of handing it to another app. pd is non-null by then because the client is
         * installed after the dialog is created.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL to the WebView
            view.loadUrl(url);

            // Displaying the ProgressBar
            if(!pd.isShowing()){
                // Re-showing the dialog for each navigation lets onPageFinished dismiss it again
                // and replay the animations.
                pd.show();
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
            // Only a finish that closes a showing dialog runs the animations, so extra finish
            // callbacks for the same load do not replay them; the last call restarts the button's
            // opacity pulse.
            if (pd.isShowing()) {
                pd.dismiss();
                bounce = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bounce);
                push_down_in = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_down_in);
                kundli_order.startAnimation(bounce);
                webView.startAnimation(push_down_in);
                kundli_order.startAnimation(anim);
            }

        }

    }




}
