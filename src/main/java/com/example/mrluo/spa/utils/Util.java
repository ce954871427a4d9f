/*
 * Static helpers with no shared state. They turn a JSON array into a list of maps restricted to
 * chosen keys, send a Back key press, cut the span between angle brackets out of a string, derive
 * a day count from a year-month-day string, and mask the middle of a string.
 */
package com.example.mrluo.spa.utils;

import android.app.Instrumentation;
import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
    /**
     * Parses jsonStr as an object, takes the array under jsonFlagName, and copies only the
     * mapFlagValues keys from each element into a fresh map. Malformed JSON or a missing key is
     * logged, and the maps built so far are returned. An element that is not an object throws an
     * uncaught ClassCastException.
     */
    public static List<Map<String, Object>> convertJSON2List( String jsonStr,
                                                              String jsonFlagName, String[] mapFlagValues ) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>( );
        try {
            JSONArray array = new JSONObject( jsonStr )
                    .getJSONArray( jsonFlagName );
            for ( int i = 0; i < array.length( ); i++ ) {
                JSONObject o = (JSONObject) array.opt( i );
                Map<String, Object> joDomain = new HashMap<String, Object>( );
                for ( String s : mapFlagValues ) {
                    joDomain.put( s, o.get( s ) );
                }
                result.add( joDomain );
            }
        } catch ( JSONException e ) {
            Log.e( "error", e.getMessage( ) );
        }
        return result;
    }
    public static void back() {
        // Instrumentation.sendKeyDownUpSync cannot run on the main thread, so the key press is
        // sent from a new thread, and any failure is swallowed.
        new Thread() {
            @Override
            public void run() {
                try{
                    final Instrumentation inst= new Instrumentation();
                    inst.sendKeyDownUpSync( KeyEvent.KEYCODE_BACK);
                }catch (Exception e){
                }
            }
        }.start();
    }
    public static String getmessage(String str) {
        // Keeps the text from the first '<' through the last '>', so "x<a><b>y" gives "<a><b>".
        // Without a '<', indexOf returns -1 and substring throws.
        return str.substring(str.indexOf("<"),str.lastIndexOf(">")+1);
    }

    /**
     * Expects year-month-day with a 1-based month, matching the +1 applied to Calendar.MONTH;
     * fewer than three parts throws. If the current month is past the given one, the result is
     * "0". Otherwise, when today is 0 to 14 days after the given day, it returns 14 minus that
     * gap, so day 3 checked on day 10 gives "7". Anything else yields an empty string.
     */
    public static String getDated(String cDate) {
        String[] start = cDate.split("-");
        Calendar c = Calendar.getInstance();
        int mY = c.get(Calendar.YEAR);
        int mM = c.get(Calendar.MONTH) + 1;
        int mD = c.get(Calendar.DAY_OF_MONTH);
        int nY = mY - Integer.parseInt(start[0]);
        int nM = mM - Integer.parseInt(start[1]);
        int nD = mD - Integer.parseInt(start[2]);
        String d = "";
        if (nM > 0) {
            d = "0";
        } else {
            if (nD > -1) {
                if (nD < 15) {
                    int n = 14 - nD;
                    d = n + "";
                }
            }
        }
        return d;
    }

    public static String getxing(String str){
        // Strings of up to three characters come back unchanged, and lengths four to eight pass
        // through the loop with nothing masked. Nine characters "012345678" become "0123*5678",
        // and ten characters "0123456789" become "0123**6789".
        if (str.length() > 3) {
            StringBuffer p = new StringBuffer(str);
            // mask everything except the first four and last four characters
            for (int i = 4; i < p.length() - 4; i++) {
                p.replace(i, i + 1, "*");
            }
            str = p.toString();
        }
        return str;
    }



}
