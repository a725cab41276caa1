/*
 * Downloads and shows the voyage schedule for the ship chosen on the previous screen. onCreate
 * reads the ship code, position and name from the intent and starts a background task.
 * doInBackground picks a request mode from the position, sets single_ship, posts with OkHttp and
 * returns the raw body. onPostExecute parses the "Ship Programme" array and adds three rows per
 * entry: labels or blanks, then voyage number, optional ship, place and the arrival and departure
 * dates, then a spacer. An entry with a Message key stops the table with a no-voyages note;
 * failures close the screen.
 */
package com.example.reggie.lakportservices;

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

public class Http_display_schedule extends Activity {
    /**
     * Request URL chosen in doInBackground from ship_position.
     */
    String url;
    /**
     * Stays 0 unless doInBackground makes a single-ship request; onPostExecute reads it afterwards
     * to decide whether the Ship column appears.
     */
    int single_ship = 0;
    /**
     * Dates of the entry being rendered; they live on the activity, so an entry missing a date key
     * shows the value left from an earlier entry.
     */
    String departureDate;
    String arrivalDate;
    String heading_text;
    String ship_code;
    int ship_position;
    String selected_ship;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are required here: a launch without them leaves bundle null and onCreate throws.
        Bundle bundle = getIntent().getExtras();
        //Extract the data…
        ship_code = bundle.getString("Ship_Code");
        // A missing position defaults to 0, which requests mode A.
        ship_position = bundle.getInt("Ship_Position", 0);
        selected_ship = bundle.getString("Selected_Ship");


        setContentView(R.layout.httpex);

        // Each creation of the activity starts its own download.
        new sampleAsync(this).execute();
    }

    /**
     * Does the network call off the UI thread and builds the table in onPostExecute;
     * doInBackground returns the body text, or null if anything throws.
     */
    class sampleAsync extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        Context context;
        JSONArray ja;
        JSONObject jo;
        TextView heading = (TextView) findViewById(R.id.heading);


        /**
         * The task is built in onCreate after setContentView, so the dialog and the heading lookup
         * run on the UI thread against the loaded layout.
         */
        sampleAsync(Activity activity) {
            heading = (TextView) findViewById(R.id.heading);
            context = activity;
            dialog = new ProgressDialog(context);

        }


        @Override
        protected void onPreExecute() {
            dialog.setMessage("Processing download.. Please wait...");
            dialog.show();
            Toast.makeText(getApplicationContext(), "Please Wait..", Toast.LENGTH_LONG).show();
        }


        @Override
        protected String doInBackground(String... params) {

            String responseString = null;

            try {
                OkHttpClient client = new OkHttpClient();
                // Connect and read timeouts are both 30 seconds.
                client.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(30, TimeUnit.SECONDS);
                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                // The posted body is the literal text json; the mode and the ship code travel in
                // the URL query.
                RequestBody body = RequestBody.create(JSON, "json");

                // Positions 0, 9 and 10 map to modes A, H and C, which do not use a ship code.
                // Every other position asks for one ship by code and sets single_ship to 1, so the
                // Ship column is left out.
                switch (ship_position) {

                    case 0:
                        url = "https://ferryportal.example/portal/shipping/Android_ShipScheduleShipwise.aspx?mode=A&chk_string=CHECK_STRING_PLACEHOLDER";
                        break;
                    case 9:
                        url = "https://ferryportal.example/portal/shipping/Android_ShipScheduleShipwise.aspx?mode=H&chk_string=CHECK_STRING_PLACEHOLDER";
                        break;

                    case 10:
                        url = "https://ferryportal.example/portal/shipping/Android_ShipScheduleShipwise.aspx?mode=C&chk_string=CHECK_STRING_PLACEHOLDER";
                        break;
                    default:
                        // ship_code is appended without encoding, so it must contain only
                        // characters allowed in a query string.
                        url = "https://ferryportal.example/portal/shipping/Android_ShipScheduleShipwise.aspx?mode=S&shipcode=" + ship_code + "&chk_string=CHECK_STRING_PLACEHOLDER";
                        single_ship = 1;
                        break;
                }

                Request request = new Request.Builder().url(url).post(body).build();
                Response response = client.newCall(request).execute();
                responseString = response.body().string();
            } catch (Exception e) {

                // Toast needs the UI thread, so finish and cancel(true) are posted with it;
                // onCancelled runs instead of onPostExecute if the flag is set before the task
                // completes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network is Slow ..Please try later", Toast.LENGTH_LONG).show();

                        finish();
                        cancel(true);
                    }
                });
                // finish is also called here directly, and the null responseString is returned.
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

        /**
         * Runs on the UI thread after doInBackground unless the task was cancelled, and relies on
         * the single_ship value set there.
         */
        protected void onPostExecute(String result) {
            dialog.dismiss();


            // A null or empty body is reported as an unknown route and the screen closes.
            if (result == "" || result == null || result.length() < 0 || result.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Route Does not exist", Toast.LENGTH_LONG).show();
                finish();

            } else {
                TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayoutProduct);
                JSONObject json;
                JSONArray arr;
                try {
                    // Unparseable text closes the screen after logging, with no message to the
                    // user.
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();

                    return;
                }

                try {
                    arr = json.getJSONArray("Ship Programme");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing array is mapped to null, so the check below closes the screen; the
                    // heading is set before that check.
                    arr = null;
                }

                TextView heading = (TextView) findViewById(R.id.heading);


                heading_text = "Ship Schedule: " + selected_ship;
                heading.setText(heading_text);

                if (arr == null) {
                    finish();
                    return;
                }

                int arrLength = arr.length();


                // Each entry yields three table rows; the first entry's top row holds the column
                // labels, later entries get a row of blanks.
                for (int i = 0; i < arrLength; i++) {

                    try {
                        jo = arr.getJSONObject(i);
                        // A Message entry is taken as the reply for a ship with no voyages: the
                        // heading gets a second line and rendering stops, keeping any rows already
                        // added.
                        if (jo.has("Message")) {
                            heading.setText(heading_text + "\n" + "No Voyages for this Ship");
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    TableRow tbrow1 = new TableRow(Http_display_schedule.this);//---------------First Row------------------------

                    TableRow tbrow2 = new TableRow(Http_display_schedule.this);//---------------Second Row------------------------
                    TableRow tbrow3 = new TableRow(Http_display_schedule.this);
                    // Every entry's top row gets a light background so groups stand apart.
                    tbrow1.setBackgroundColor(Color.parseColor("#C9D1F7"));
                    // When single_ship is 0 the reply can mix ships, so each row gets an extra Ship
                    // column; when it is 1 that column is omitted, since every row is the same ship.
                    if (i == 0) {

                        // Column labels are built for the first entry only.
                        TextView tv = new TextView(Http_display_schedule.this);
                        tv.setText(" Voyage No ");

                        TextView tv1 = null;
                        if (single_ship == 0) {

                            tv1 = new TextView(Http_display_schedule.this);
                            tv1.setText(" Ship ");
                        }


                        TextView tv5 = new TextView(Http_display_schedule.this);
                        tv5.setText(" Place ");


                        TextView tv2 = new TextView(Http_display_schedule.this);
                        tv2.setText(" Departure Date  ");


                        TextView tv3 = new TextView(Http_display_schedule.this);
                        tv3.setText(" Arrival Date ");


                        tbrow1.addView(tv);
                        if (single_ship == 0) {
                            tbrow1.addView(tv1);
                        }

                        // Label order (Voyage No, optional Ship, Place, Arrival Date, Departure
                        // Date) matches the order in which the value cells are added below.
                        tbrow1.addView(tv5);
                        tbrow1.addView(tv3);
                        tbrow1.addView(tv2);

                    } else {

                        // Later entries get four blank cells in the top row instead of labels, so
                        // every entry keeps the same three-row pattern.
                        TextView blank = new TextView(Http_display_schedule.this);
                        blank.setText(" ");

                        TextView blank4 = new TextView(Http_display_schedule.this);
                        blank4.setText("  ");

                        TextView blank5 = new TextView(Http_display_schedule.this);
                        blank5.setText(" ");

                        TextView blank1 = new TextView(Http_display_schedule.this);
                        blank1.setText("  ");


                        if (single_ship == 0) {
                            TextView blank3 = new TextView(Http_display_schedule.this);
                            blank1.setText("  ");
                        }

                        tbrow1.addView(blank);
                        tbrow1.addView(blank4);
                        tbrow1.addView(blank5);
                        tbrow1.addView(blank1);

                    }

                    // Value row cells: tv1 holds the voyage number, tv2 the ship, tv8 the place,
                    // tv3 the arrival date and tv4 the departure date.
                    TextView tv = new TextView(Http_display_schedule.this);
                    tv.setEms(5);
                    TextView tv1 = new TextView(Http_display_schedule.this);
                    tv1.setTextColor(Color.parseColor("#160A98"));

                    TextView tv2 = new TextView(Http_display_schedule.this);

                    TextView tv3 = new TextView(Http_display_schedule.this);
                    TextView tv4 = new TextView(Http_display_schedule.this);
                    TextView blank = new TextView(Http_display_schedule.this);
                    TableRow tbrow = new TableRow(Http_display_schedule.this);
                    TableRow tbrow4 = new TableRow(Http_display_schedule.this);
                    TextView tv6 = new TextView(Http_display_schedule.this);
                    TextView tv7 = new TextView(Http_display_schedule.this);
                    TextView blank4 = new TextView(Http_display_schedule.this);
                    TextView tv8 = new TextView(Http_display_schedule.this);
                    TextView tv9 = new TextView(Http_display_schedule.this);


                    try {
                        // Both values are cast to String, so the reply must send them as JSON
                        // strings.
                        arrivalDate = (String) jo.get("arr_date");
                        departureDate = (String) jo.get("dep_date");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // The voyage number is shown only where it changes from the previous entry
                        if (i > 0) {
                            // Compared with the previous entry's voyage number; for example, V12,
                            // V12, V13 displays V12, blank, V13. equals compares the raw values,
                            // so a string and a number with the same digits count as different.
                            JSONObject jo_part = arr.getJSONObject(i - 1);

                            if (jo.get("Voyage No").equals(jo_part.get("Voyage No"))) {
                                tv1.setText(" ");

                            } else {

                                tv1.setText((String) jo.get("Voyage No"));
                            }

                        } else {

                            tv1.setText((String) jo.get("Voyage No"));

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (single_ship == 0) {
                        try {
                            // The ship name is filled only when the reply can mix ships.
                            tv2.setText((String) jo.get("Ship"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    tv1.setEms(5);
                    tv2.setEms(5);

                    tbrow2.addView(tv1);
                    if (single_ship == 0) {
                        tbrow2.addView(tv2);
                    }

                    tv3.setText(arrivalDate);
                    tv4.setText(departureDate);

                    try {
                        // A missing place key leaves this cell empty, and the row is still added.
                        tv8.setText((String) jo.get("place"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    tv3.setEms(10);
                    tv4.setEms(10);
                    blank4.setEms(5);
                    tbrow2.addView(tv8);
                    tv8.setEms(5);

                    tbrow2.addView(tv3);
                    tbrow2.addView(tv4);


                    blank.setText(" ");
                    tbrow3.addView(blank);

                    // Rows are appended in order: labels or blanks, then values, then the spacer.
                    tableLayout.addView(tbrow1);
                    tableLayout.addView(tbrow2);
                    tableLayout.addView(tbrow3);


                }

            }
        }
    }
}
