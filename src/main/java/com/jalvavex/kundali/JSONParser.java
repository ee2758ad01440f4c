/*
 * Reads a URL's whole response as one UTF-8 string and parses it, so callers never see an
 * exception.
 */
package com.jalvavex.kundali;

import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class JSONParser {

    // Fetches the url and returns its body as a JSONObject, or an empty one when that fails
    public JSONObject getJSONFromUrl(String url) {
        try (InputStream is = new URL(url).openStream()) {
            // The \\A delimiter makes next() return all of the stream; an empty body throws here,
            // which also gives the empty object.
            return new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            Log.e("JSON Parser", "Error fetching or parsing " + url + ": " + e);
            return new JSONObject();
        }
    }
}
