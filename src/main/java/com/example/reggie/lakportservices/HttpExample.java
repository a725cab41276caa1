/*
 * Shows seat availability for a route. On creation it starts a background task that posts to a
 * remote service, using the query string and destination passed in the launching intent. The task
 * then turns the JSON reply into table rows. The reply's "Seat Availability" array is read as a
 * flat sequence in which each voyage entry is followed by zero or more class entries. Each voyage
 * becomes a shaded row of class names, a row with a ship link, departure date and seat counts, and
 * a blank row. Tapping a ship name opens HttpSecondSchedule for that voyage, and a network
 * failure, an empty reply or a reply without the array ends the activity.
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
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpExample extends Activity {
    TextView httpData;
    JSONObject json;
    /**
     * Holds the "Seats" text of the class entry read most recently; the value "0" is what turns a
     * count red.
     */
    String seats = "0";
    /**
     * Set by doInBackground from the intent extras and read by onPostExecute for the heading, so
     * it has a value only after the request step has run.
     */
    String destination;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.httpex);

        new sampleAsync(this).execute();

    }


    /**
     * The task is a non-static inner class, so its steps call the activity's getIntent,
     * findViewById and finish directly. AsyncTask runs onPreExecute, then doInBackground off the
     * UI thread, then either onPostExecute or onCancelled.
     */
    class sampleAsync extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;
        JSONObject jo;
        JSONArray ja;


        sampleAsync(Activity activity){
            this.context = activity;
            // Built from the activity context; it is shown in onPreExecute and dismissed in both
            // onPostExecute and onCancelled.
            dialog = new ProgressDialog(context);
        }
        @Override
        protected void onPreExecute() {
           dialog.setMessage("Processing download.. Please wait...");
           dialog.show();
            Toast.makeText(getApplicationContext(), "Please Wait..", Toast.LENGTH_LONG).show();

        }
        /**
         * Returns the whole reply body as text, or null when anything in the request fails.
         */
        protected String doInBackground(String... params) {
            String data = null;
            try{
                OkHttpClient client = new OkHttpClient();
                // Both limits come to 30 seconds, only written in different units.
                client.setConnectTimeout(30000, TimeUnit.MILLISECONDS); // connect timeout
                client.setReadTimeout(30, TimeUnit.SECONDS);    // socket timeout
                // If the intent carries no extras, the getString call below throws a
                // NullPointerException, which ends up in the same catch as a network failure.
                final Bundle bundle = getIntent().getExtras();

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                // The body is the literal text "json" sent with a JSON content type; the actual
                // parameters travel in the URL.
                RequestBody body = RequestBody.create(JSON, "json");
                // Appended unchanged after "?", so a query_string of "a=1&b=2" produces
                // "...aspx?a=1&b=2&chk_string=...".
                String query_string = bundle.getString("query_string");
                destination = bundle.getString("destination");

                com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                        .url("https://ship-info.example/portal/shipping/ShipSeatAvilabilityT.aspx?"+query_string+"&chk_string=YOUR_CHECK_STRING")
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();
                // Reads the entire reply into memory; the string is what onPostExecute receives as
                // result.
                data = response.body().string();

            }catch (Exception e){
                // Toasts and cancel must run on the UI thread. Queuing them there marks the task
                // cancelled, so onCancelled, not onPostExecute, handles the null result.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Network is Slow ..Please try later", Toast.LENGTH_LONG).show();
                        cancel(true);
                    }
                });
            // Closes the activity once the failure has been reported, so the user does not land on
            // an empty table.
            finish();
            }

            return data;
        }
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            dialog.dismiss();
            // Together with the toast queued in doInBackground, a failed request shows this
            // message twice.
            Toast.makeText(getApplicationContext(),"Network is Slow ..Please try later", Toast.LENGTH_LONG).show();

        }
        protected void onPostExecute(String result)
        {
            dialog.dismiss();
            // The null test must come before isEmpty, because a failed request returns null and
            // isEmpty on it would throw.
            if(result == ""|| result == null|| result.length() < 0 || result.isEmpty()) {
                Toast.makeText(getApplicationContext(),"Route Does not exist", Toast.LENGTH_LONG).show();
            finish();
                            }
            else {
              // The table comes from the httpex layout, and rows are only appended to it.
              TableLayout ll = (TableLayout) findViewById(R.id.tableLayoutProduct);

            JSONArray arr = null;
                try {
                    // The outer catch covers text that is not JSON, the inner one a reply without
                    // "Seat Availability". Both end the activity, because no table can be built.
                    JSONObject json = new JSONObject(result);
                    try {
                       arr = json.getJSONArray("Seat Availability");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        finish();
                        return;
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    finish();
                    return;
                }

                final TextView heading = (TextView) findViewById(R.id.heading);
                heading.setText("Seat Availability: "+destination);
                // The ships and voyages arrays are sized to every entry, but only the first k
                // slots are filled, one per voyage entry; class entries take none.
                int array_size = arr.length();
                final String[] ships= new String[array_size];
                final String[] voyages= new String[array_size];



                // k counts voyages stored for the click handlers. z indexes the class cells of the
                // current voyage and is reset after each voyage.
                int k = 0;int z=0;
                // Besides this header, i is also advanced inside the body while it consumes class
                // entries.
                for(int i=0;i<array_size;i++) {

                    TableRow tbrow1 = new TableRow(HttpExample.this);
                    TableRow tbrow2 = new TableRow(HttpExample.this);
                    TableRow tbrow3 = new TableRow(HttpExample.this);
                    tbrow1.setBackgroundColor(Color.parseColor("#C9D1F7"));
                    // Only the first voyage's shaded row carries the "Ship" and "Departure Date"
                    // captions. Later voyages get blank cells there, so their class names sit in
                    // the same columns.
                    if(i == 0){
                        TextView tv4 = new TextView(HttpExample.this);
                        tv4.setText(" Ship  ");
                        TextView tv5 = new TextView(HttpExample.this);
                        tv5.setText(" Departure Date ");
                        tbrow1.addView(tv4);
                        tbrow1.addView(tv5);
                    }else {
                        TextView tv3 = new TextView(HttpExample.this);
                        tv3.setText(" ");
                        TextView tv4 = new TextView(HttpExample.this);
                        tv4.setText("  ");
                        tbrow1.addView(tv3);
                        tbrow1.addView(tv4);

                    }
                    TextView tv1 = new TextView(HttpExample.this);
                    TextView tv2 = new TextView(HttpExample.this);


                    TextView tv3 = new TextView(HttpExample.this);
                    TextView tv4 = new TextView(HttpExample.this);
                    try {

                        jo = arr.getJSONObject(i);
                      // An entry with "Message" stops the whole loop, so no rows are added for it
                      // or for anything after it.
                      if(jo.has("Message") == true){
                             heading.setText("No Voyages for this Ship");
                            break;
                        }

                        // A missing "Ship", "Voyage No" or "Departure Date" key throws a
                        // JSONException, caught at the end of the body. The rows built for that
                        // entry are then never added to the table.
                        String value = jo.get("Ship").toString();
                        ships[k] = value;
                        voyages[k] = (String) jo. get("Voyage No");
                        // The ship name is HTML-escaped before it goes into the markup, so
                        // characters such as "<" show as text; the blue underline marks it as
                        // tappable.
                        tv1.setText(Html.fromHtml("<font color=\"blue\"><u>"+TextUtils.htmlEncode(value)+"</u></font>"));
                        tv1.setEms(5);
                        // The listener runs later, when k has moved on, so it needs this frozen
                        // copy. For example, the second voyage stored gets n = 1 and opens
                        // ships[1] and voyages[1].
                        final int n = k;

                        tv1.setOnClickListener(new View.OnClickListener() {
                             @Override
                          public void onClick(View v) {
                                 // The chosen voyage is handed to HttpSecondSchedule as the
                                 // "Voyage" and "Ship" extras.
                                 Intent i = new Intent(HttpExample.this, HttpSecondSchedule.class);
                                i.putExtra("Voyage", voyages[n]);

                                i.putExtra("Ship", ships[n]);

                                 startActivity(i);

                            }
                        });

                        k++;
                        tbrow2.addView(tv1);
                        String departure = (String) jo. get("Departure Date");
                        tv2.setEms(7);
                        tv2.setText(departure+" ");
                        tbrow2.addView(tv2);

                       // The following entries hold the seat classes of this voyage
                       i++;
                       // A voyage that ends the array has no class entries after it.
                       jo = i < array_size ? arr.getJSONObject(i) : new JSONObject();
                       // Sized to the whole array, which is always enough for the class entries of
                       // one voyage.
                       TextView[] tv_heading = new TextView[array_size];
                       TextView[] tv_value = new TextView[array_size];

                         // Each class entry adds its class name to the shaded row and its seat
                         // count to the value row, directly under the name.
                         while(jo.has("Class") == true) {


                            tv_heading[z] = new TextView(HttpExample.this);
                             tv_value[z] = new TextView(HttpExample.this);
                            tv_heading[z].setEms(4);
                            tv_value[z].setEms(4);


                        tv_heading[z].setText(jo.get("Class").toString()+" ");

                        seats = jo.getString("Seats");

                        // Counts are dark blue, and a count of exactly "0" is shown in red.
                        tv_value[z].setTextColor(Color.parseColor("#160A98"));
                        if (seats.equals("0"))
                            tv_value[z].setTextColor(Color.RED);

                        tv_value[z].setText(jo.get("Seats").toString());


                        tbrow1.addView(tv_heading[z]);
                        tbrow2.addView(tv_value[z]);
                        i++;
                         // A class entry at the end of the array must not lead to a read past the
                         // end, so the walk stops here.
                         if(i>= arr.length())
                             break;

                        z++;
                        jo = arr.getJSONObject(i);

                    }
                // The walk leaves i on the next voyage entry, or one past the end, and the for
                // loop's own i++ would skip it. Example: after reading X and Y, i is 3 (ShipB);
                // stepping back to 2 makes the next pass start at 3.
                i--;z=0;

                        // The blank row separates voyages. All three rows are added only after
                        // every field of the voyage and its classes has been read.
                        final TextView blank = new TextView(HttpExample.this);
                        blank.setText(" ");
                        tbrow3.addView(blank);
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
