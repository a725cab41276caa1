/*
 * Shows the ship schedule for one route as a table, fetched when the screen opens. onCreate starts
 * the inner task, which reads "query_string" and "destination" from the launching intent's extras
 * and posts to the schedule endpoint off the UI thread. It hands the response text to
 * onPostExecute, which parses the JSON object and turns its schedule array into rows in
 * tableLayoutProduct. Each ship name becomes a link that opens HttpSecondSchedule with that
 * entry's ship and voyage. A failed request cancels the task and closes the screen; an empty
 * result, unparsable JSON or a missing array also closes it.
 */
package com.example.reggie.lakportservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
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

public class Http_schedule extends Activity {
    JSONObject json;
    /**
     * Set in the background task from the intent extras and read later in onPostExecute for the
     * heading, so it only holds a value once doInBackground has run.
     */
    String destination;
    /**
     * Holds the stop count of the entry most recently rendered; each loop pass overwrites it.
     */
    int stops = 0;
    /**
     * Set to the schedule array's length in onPostExecute, where it sizes the Ships and Voyages
     * arrays.
     */
    int array_length = 0;
    TextView httpData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.httpex);

        // The task starts anew on each onCreate, so a recreated activity downloads the schedule
        // again.
        new sampleAsync(this).execute();


    }

    /**
     * Downloads on a worker thread and builds the table on the UI thread; its progress dialog is
     * shown in onPreExecute and dismissed by onPostExecute or onCancelled.
     */
    class sampleAsync extends AsyncTask<String, String, String> {
        Context context;
        JSONObject jo;
        JSONArray ja;
        ProgressDialog dialog;

        sampleAsync(Activity activity) {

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
        protected String doInBackground(String... urls) throws NullPointerException {
            String data = null;
            try {

                OkHttpClient client = new OkHttpClient();
                client.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
                client.setReadTimeout(30, TimeUnit.SECONDS);
                // The extras must hold "query_string", appended as is to the URL after mode=A&,
                // and "destination"; if the intent has no extras, the resulting exception falls
                // into the catch below.
                Bundle bundle = getIntent().getExtras();
                final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                // The body is the literal text "json" sent with a JSON content type; the route
                // parameters travel in the URL instead.
                RequestBody body = RequestBody.create(JSON, "json");
                String query_string = bundle.getString("query_string");
                destination = bundle.getString("destination");

                Request request = new Request.Builder()
                        .url("https://ferry-portal.example/portal/Shipping/Android_ShipSchedule.aspx?mode=A&" + query_string + "&chk_string=YOUR_CHECK_STRING")
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();
                // The whole response is read into a string here on the worker thread, because
                // onPostExecute needs it as text.
                data = response.body().string();


            } catch (Exception e) {
                // Any failure, including hitting the 30 second connect or read limit, posts a
                // cancel to the UI thread and closes the activity, while data stays null.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancel(true);
                    }
                });

                // finish only marks the activity to close; the method still returns null.
                finish();
            }


            return data;
        }

        /**
         * Runs in place of onPostExecute once the task is cancelled, so on failure this is where
         * the dialog closes and the slow network message appears.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "Network is Slow ..Please try later", Toast.LENGTH_LONG).show();


        }

        @Override
        protected void onPostExecute(String result) throws NullPointerException {

            dialog.dismiss();
            // A null or empty response is taken as no schedule for the route, so the screen closes
            // after a toast rather than showing an empty table.
            if (result == "" || result == null || result.length() < 0 || result.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Route Does not exist", Toast.LENGTH_LONG).show();
                finish();
            } else {

                TableLayout ll = (TableLayout) findViewById(R.id.tableLayoutProduct);

                JSONObject json;
                try {
                    json = new JSONObject(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparsable text closes the screen without a message.
                    finish();
                    return;
                }

                JSONArray arr = null;
                try {
                    // The key includes a trailing space and must match the server's field name
                    // exactly; if it is absent, arr stays null and the screen closes below.
                    arr = json.getJSONArray("Ship Schedule ");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (arr == null) {
                    finish();
                    return;
                }

                TextView heading = (TextView) findViewById(R.id.heading);
                heading.setText("Ship Schedule: " + destination);

                // Example: an array of 3 entries gives Ships and Voyages of length 3, indexed by
                // the same i as the rows.
                array_length = arr.length();
                final String[] Ships = new String[array_length];
                final String[] Voyages = new String[array_length];
                for (int i = 0; i < arr.length(); i++) {


                    // Each entry adds three rows: tbrow1 is the column heading row for the first
                    // entry and a spacer row for later ones, tbrow2 holds the data and tbrow3 is a
                    // blank separator. For two entries the table gets six rows in that order.
                    TableRow tbrow1 = new TableRow(Http_schedule.this);
                    TableRow tbrow2 = new TableRow(Http_schedule.this);
                    TableRow tbrow3 = new TableRow(Http_schedule.this);
                    // Every tbrow1 gets this background, so the heading row and the later spacer
                    // rows are all shaded.
                    tbrow1.setBackgroundColor(Color.parseColor("#C9D1F7"));


                    if (i == 0) {
                        // column headings above the first entry
                        TextView tv4 = new TextView(Http_schedule.this);
                        tv4.setText(" Ship  ");

                        TextView tv5 = new TextView(Http_schedule.this);
                        tv5.setText(" Departure Date ");

                        TextView tv6 = new TextView(Http_schedule.this);
                        tv6.setText(" Voyage  ");

                        TextView tv7 = new TextView(Http_schedule.this);
                        tv7.setText(" Stop ");


                        tbrow1.addView(tv4);
                        tbrow1.addView(tv5);
                        tbrow1.addView(tv6);
                        tbrow1.addView(tv7);
                    } else {
                        // Later entries get four near-empty cells so the spacer row keeps four
                        // columns.
                        TextView tv3 = new TextView(Http_schedule.this);
                        tv3.setText(" ");
                        TextView tv4 = new TextView(Http_schedule.this);
                        tv4.setText("  ");
                        TextView tv5 = new TextView(Http_schedule.this);
                        tv3.setText(" ");
                        TextView tv6 = new TextView(Http_schedule.this);
                        tv4.setText("  ");


                        tbrow1.addView(tv3);
                        tbrow1.addView(tv4);
                        tbrow1.addView(tv5);
                        tbrow1.addView(tv6);

                    }
                    // tv1 holds the ship name link; the other three hold the departure date,
                    // voyage and stop count.
                    TextView tv1 = new TextView(Http_schedule.this);
                    tv1.setEms(5);
                    TextView departure_date = new TextView(Http_schedule.this);
                    TextView voyage = new TextView(Http_schedule.this);
                    TextView stop = new TextView(Http_schedule.this);


                    try {
                        jo = arr.getJSONObject(i);

                        // An entry with a Message key means the server found no voyages; the
                        // heading is replaced and the loop ends, while rows added for earlier
                        // entries stay in place.
                        if (jo.has("Message")) {
                            heading.setText("No Voyages for this Ship");
                            return;
                        }

                        Ships[i] = jo.get("Ship").toString();
                        Voyages[i] = (String) jo.get("Voyage");
                        // j is a final copy of i, so the click listener below looks up this row's
                        // ship and voyage and not the loop's last index.
                        final int j = i;
                        // The ship name is HTML-escaped before it is wrapped in blue underlined
                        // markup, so characters such as < in the name show as text.
                        tv1.setText(Html.fromHtml("<font color=\"blue\"><u>" + TextUtils.htmlEncode(Ships[i]) + "</u></font>"));

                        tv1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent ourIntent = new Intent(Http_schedule.this, HttpSecondSchedule.class);
                                // HttpSecondSchedule receives this entry's voyage and ship under
                                // the keys "Voyage" and "Ship".
                                ourIntent.putExtra("Voyage", Voyages[j]);
                                ourIntent.putExtra("Ship", Ships[j]);
                                startActivity(ourIntent);

                            }
                        });
                        tbrow2.addView(tv1);


                        String s = (String) jo.get("Departure FromDate");
                        departure_date.setEms(7);
                        departure_date.setText(s + " ");

                        voyage.setEms(5);
                        voyage.setText(Voyages[i] + " ");

                        tbrow2.addView(departure_date);
                        tbrow2.addView(voyage);


                        stop.setEms(3);
                        // The stop value is read as a string and parsed; 0 shows in red and any
                        // other count in dark blue, so "0" gives red and "2" gives blue.
                        stops = Integer.parseInt(jo.getString("Stop"));
                        if (stops == 0) {
                            stop.setTextColor(Color.RED);
                        } else {
                            stop.setTextColor(Color.parseColor("#160A98"));
                        }
                        String s1 = (String) jo.get("Stop");
                        // The raw string, not the parsed number, is shown.
                        stop.setText(s1 + " ");

                        tbrow2.addView(stop);
                        TextView blank = new TextView(Http_schedule.this);
                        blank.setText(" ");
                        tbrow3.addView(blank);
                        // The three rows are added only after every field of the entry was read,
                        // so an entry that throws JSONException adds no rows and the loop moves on
                        // to the next entry.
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
