/*
 * Shows ticket fares for one route as a table. onCreate starts a background task that reads
 * query_string, destination and category from the launching intent, posts to the fare endpoint
 * with OkHttp and returns the raw reply. onPostExecute then runs on the UI thread and parses the
 * reply's "Ticket Fare" array. That array is read as groups: a ship entry, then the entries after
 * it that carry a Class key. Each group becomes a header row of class names, a value row with the
 * ship name and fares, and a blank spacer row. A failed request, an unparseable reply or a missing
 * array closes the screen.
 */
package com.example.reggie.lakportservices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Http_Fare extends Activity {
    TextView httpData;
    /**
     * Fare list from the last parsed reply; it lives on the activity, so it is null until a reply
     * with a Ticket Fare array arrives.
     */
    JSONArray arr;
    /**
     * Holds the integer part of the last fare parsed while the rows are built.
     */
    int fare = 0;
    JSONObject json;
    /**
     * Set from the intent extras in doInBackground, then read by onPostExecute for the heading and
     * category labels.
     */
    String destination;
    String category;

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.httpex);
        // A new download runs each time the activity is created.
        new sampleAsync(this).execute();

    }


    /**
     * Fetches the fare reply off the UI thread and renders it; doInBackground returns the body
     * text, or null when the request throws.
     */
    class sampleAsync extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        JSONArray ja;
        JSONObject jo;

        sampleAsync(Activity activity) {
            context = activity;
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Processing download.. Please wait...");
            dialog.show();
            Toast.makeText(getApplicationContext(), "Please Wait..", Toast.LENGTH_LONG).show();

        }

        @Override
        protected String doInBackground(String... params) {

            String responseString = null;
            try {

                OkHttpClient client = new OkHttpClient();
                // Both timeouts are 30 seconds, one given in milliseconds and the other in
                // seconds.
                client.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(30, TimeUnit.SECONDS);
                // Extras are read here on the background thread, not in onCreate; a launch without
                // extras leaves bundle null, and the exception that follows lands in the catch
                // below.
                Bundle bundle = getIntent().getExtras();
                // The body is just the literal text json; every parameter travels in the URL
                // instead.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "json");
                String query_string = bundle.getString("query_string");
                destination = bundle.getString("destination");
                category = bundle.getString("category");
                // query_string is inserted verbatim after the question mark, so the caller must
                // pass it already formed as key=value pairs joined by ampersands.
                Request request = new Request.Builder()
                        .url("https://ferryportal.example/portal/Shipping/Android_Tcketfare.aspx?" + query_string + "&chk_string=CHECK_STRING_PLACEHOLDER")
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();
                responseString = response.body().string();

            } catch (final Exception e) {
                // Toast needs the UI thread, so the message and cancel(true) are posted there; if
                // the task is flagged cancelled before it completes, onCancelled runs instead of
                // onPostExecute.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network is Slow ..Please try later", Toast.LENGTH_LONG).show();
                        cancel(true);
                    }
                });


                // The activity is finished straight away and responseString stays null.
                finish();
            }

            return responseString;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "Network is Slow ..Please try later", Toast.LENGTH_LONG).show();
        }

        @Override
        @SuppressLint("NewApi")
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // A null or empty body is treated as an unknown route: the user is told and the screen
            // closes.
            if (result == "" || result == null || result.length() < 0 || result.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Route Does not exist", Toast.LENGTH_LONG).show();
                finish();
            } else {
                super.onPostExecute(result);

                TableLayout ll = (TableLayout) findViewById(R.id.tableLayoutProduct);

                json = null;
                try {
                    // Unparseable text closes the screen after logging, without a message to the
                    // user.
                    json = new JSONObject(result);
                } catch (JSONException e) {


                    e.printStackTrace();
                    finish();
                    return;
                }


                try {
                    // A reply without this key only logs; arr then keeps whatever it held before,
                    // which on a first run is null and closes the screen below.
                    arr = json.getJSONArray("Ticket Fare");
                } catch (Exception e) {
                    e.printStackTrace();

                }
                if (arr == null || arr.length() < 0) {

                    finish();

                } else {


                    TextView heading = (TextView) findViewById(R.id.heading);
                    TextView cat = (TextView) findViewById(R.id.category);
                    cat.setText("Category:  " + category);
                    heading.setText("Ticket Fare: " + destination);


                    // Column index into the per-ship view arrays, restarted at 0 for every ship.
                    int z = 0;

                    // Each pass handles one ship group and moves i through that group's class
                    // entries. Example: for [Ship A, Class X, Class Y, Ship B, Class X], A is read
                    // at i=0. The inner loop reads 1 and 2 and stops at 3, i steps back to 2, and
                    // the increment lands on 3 for B. The inner loop then reads 4 and breaks with
                    // i=5, the step back gives 4, and the loop ends.
                    for (int i = 0; i < arr.length(); i++) {

                        TableRow tbrow1 = new TableRow(Http_Fare.this);//---------------First Row------------------------

                        TableRow tbrow2 = new TableRow(Http_Fare.this);//---------------Second Row------------------------
                        TableRow tbrow3 = new TableRow(Http_Fare.this);
                        tbrow1.setBackgroundColor(Color.parseColor("#C9D1F7"));


                        // Only the first group's header row gets the Ship label; later groups
                        // start with a blank cell so their columns line up.
                        if (i == 0) {
                            TextView tv4 = new TextView(Http_Fare.this);
                            tv4.setText(" Ship  ");
                            tbrow1.addView(tv4);

                        } else {
                            TextView tv3 = new TextView(Http_Fare.this);
                            tv3.setText(" ");
                            tbrow1.addView(tv3);
                        }


                        TextView tv = new TextView(Http_Fare.this);

                        try {
                            jo = arr.getJSONObject(i);
                            // An entry without a Ship key throws here, and the catch below skips
                            // that entry entirely.
                            String s = jo.get("Ship").toString();
                            tv.setText(s + "  ");
                            tv.setEms(5);
                            tbrow2.addView(tv);


                            // The entries after a ship that carry a "Class" key are that ship's fares
                            i = i + 1;
                            // If the ship entry is last in the array, this index is out of range;
                            // the JSONException is caught below and that ship's rows are not
                            // added.
                            jo = arr.getJSONObject(i);
                            // A ship can have at most nine class entries, one array slot per class
                            // column.
                            TextView[] tv_heading = new TextView[9];
                            TextView[] tv_value = new TextView[9];
                            while (jo.has("Class")) {

                                tv_heading[z] = new TextView(Http_Fare.this);
                                tv_value[z] = new TextView(Http_Fare.this);

                                tv_heading[z].setEms(4);
                                tv_value[z].setEms(4);

                                tv_heading[z].setText(jo.get("Class").toString() + " ");


                                // Fare must be numeric text; the cast keeps only the integer part,
                                // so "150.75" stores 150 while the cell shows the original string.
                                fare = (int) Float.parseFloat(jo.getString("Fare"));
                                tv_value[z].setTextColor(Color.parseColor("#160A98"));
                                tv_value[z].setText(jo.get("Fare").toString());

                                tbrow1.addView(tv_heading[z]);
                                tbrow2.addView(tv_value[z]);

                                i++;
                                // Stops at the end of the array with i one past the last entry,
                                // which is what the step back below expects.
                                if (i >= arr.length()) {
                                    break;
                                }


                                z++;

                                jo = arr.getJSONObject(i);

                            }

                            // i now points at the first entry without a Class key, or one past the
                            // end; stepping back one lets the for loop's increment land on it as
                            // the next ship.
                            i = i - 1;
                            z = 0;
                            TextView blank = new TextView(Http_Fare.this);
                            blank.setText(" ");
                            tbrow3.addView(blank);


                            // Rows are appended in order: class names, then the ship name with its
                            // fares, then the spacer.
                            ll.addView(tbrow1);
                            ll.addView(tbrow2);
                            ll.addView(tbrow3);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }


                }


            }
        }
    }
}
