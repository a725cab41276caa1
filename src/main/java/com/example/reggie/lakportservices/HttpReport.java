/*
 * Shows a passenger and cargo report, one table block per voyage, for an island and a date. A
 * background task posts to a remote service with the island code and date from the launching
 * intent, and the reply's "Ship Voyage" array is laid out as a table. Each entry gets a shaded
 * caption row, with real captions only for the first entry, then a row of eleven values and a
 * blank row. If the first entry carries "Message", a no-voyages heading is shown instead. A
 * network failure, an empty reply, text that is not JSON or a reply without the array ends the
 * activity.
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
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpReport extends Activity {

    JSONObject json;
    /**
     * Stays null unless "Ship Voyage" was read successfully; onPostExecute treats null as the
     * signal to finish.
     */
    JSONArray arr;
    /**
     * Filled from the intent extras in doInBackground and read in onPostExecute, where date and
     * location make up the heading.
     */
    String island_code, date;
    int seats = 0;
    String location = "";
    /**
     * Looked up in onCreate before the task starts, so onPostExecute can set it straight away.
     */
    TextView heading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.httpex);
        heading = (TextView) findViewById(R.id.heading);
        new sampleAsync(this).execute();

    }

    /**
     * Same structure as the seat availability task: a dialog and toast first, the request off the
     * UI thread, then either table building or cancellation.
     */
    class sampleAsync extends AsyncTask<String, String, String> {
        Context context;
        ProgressDialog dialog;
        JSONObject jo;
        JSONArray ja;


        sampleAsync(Activity activity){
            this.context = activity;
            // Shown in onPreExecute and dismissed in both onPostExecute and onCancelled.
            dialog = new ProgressDialog(context);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Processing download.. Please wait...");
            dialog.show();
            Toast.makeText(getApplicationContext(), "Please Wait..", Toast.LENGTH_LONG).show();

        }
        protected String doInBackground(String... params) {
            String data = null;
            try{
                OkHttpClient client = new OkHttpClient();
                // Both limits come to 30 seconds, only written in different units.
                client.setConnectTimeout(30000, TimeUnit.MILLISECONDS); // connect timeout
                client.setReadTimeout(30, TimeUnit.SECONDS);    // socket timeout
                // If the intent has no extras, the getString calls below throw a
                // NullPointerException, which is handled as a network failure.
                final Bundle bundle = getIntent().getExtras();

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                // The body is the literal text "json" sent with a JSON content type; the island
                // code and date travel in the URL.
                RequestBody body = RequestBody.create(JSON, "json");
                island_code = bundle.getString("island_code");

                date = bundle.getString("date");
                location = bundle.getString("location");
                // The values are concatenated unchanged, so island_code "X1" and date "D" give
                // "...aspx?Islandcode=X1&Date=D&chk_string=...".
                com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                        .url("https://ship-info.example/portal/shipping/Android_ShipReport.aspx?Islandcode="+island_code+"&Date="+date+"&chk_string=YOUR_CHECK_STRING")
                        .post(body)
                        .build();
                // Prints the URL to standard output, which shows up in logcat, without the check
                // string.
                System.out.println("https://ship-info.example/portal/shipping/Android_ShipReport.aspx?Islandcode="+island_code+"&Date="+date);

                Response response = client.newCall(request).execute();
                // The whole reply body becomes the result handed to onPostExecute.
                data = response.body().string();


            }catch (Exception e){
                // The toast and cancel run on the UI thread. Once the task is marked cancelled,
                // onCancelled receives the null result instead of onPostExecute.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Network is Slow ..Please try later", Toast.LENGTH_LONG).show();
                        cancel(true);
                    }
                });
                // Closes the activity after a failed request, so no empty report stays on screen.
                finish();
            }

            return data;
        }
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            dialog.dismiss();
            // With the toast queued in doInBackground, a failed request shows this message twice.
            Toast.makeText(getApplicationContext(),"Network is Slow ..Please try later", Toast.LENGTH_LONG).show();
        }
        @SuppressLint("NewApi")
        protected void onPostExecute(String result)
        {
            dialog.dismiss();
            // The null test must come before isEmpty, because a failed request returns null.
            if(result == ""|| result == null|| result.length() < 0 || result.isEmpty() ){
                Toast.makeText(getApplicationContext(),"Route Does not exist", Toast.LENGTH_LONG).show();
                finish();
                            }
            else {
                super.onPostExecute(result);
                final TableLayout ll = (TableLayout) findViewById(R.id.tableLayoutProduct);
                json = null;
                // Text that is not JSON ends the activity before any table work starts.
                try {
                    json = new JSONObject(result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    finish();
                    return;
                }
                try {
                    try {

                        // A reply without "Ship Voyage" throws here, leaving arr null, which leads
                        // to finish below. An empty array instead throws at getJSONObject(0),
                        // leaving arr non-null, so the heading is shown over an empty table.
                        arr = json.getJSONArray("Ship Voyage");

                        jo = arr.getJSONObject(0);
                        // Only the first entry is checked for "Message". Returning leaves the
                        // heading as the only content, and the dialog has already been dismissed
                        // above.
                        if (jo.has("Message") == true) {
                            heading.setText("No Voyages for this Ship");
                            return;
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Only a null array leads to finish; an array of any length, including zero, gets
                // the heading.
                if (arr != null && arr.length() >= 0) {
                    // For example, location "Harbour" and date "D" give the heading "Harbour on
                    // D".
                    heading.setText(location + " on " + date);

                    // Each array entry yields one caption row, one value row and one blank row.
                    for (int i = 0; i < arr.length(); i++) {
                        TableRow tbrow1 = new TableRow(HttpReport.this);
                        TableRow tbrow2 = new TableRow(HttpReport.this);
                        TableRow tbrow3 = new TableRow(HttpReport.this);
                        try {
                            jo = arr.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Every entry gets a shaded row above its values, so entries stay visually
                        // apart even without captions.
                        tbrow1.setBackgroundColor(Color.parseColor("#C9D1F7"));
                        // The eleven captions follow the same order in which the values are added
                        // to the value row below.
                        if (i == 0) {
                            TextView tv4 = new TextView(HttpReport.this);
                            tv4.setText(" Voyage  ");
                            tbrow1.addView(tv4);
                            TextView tv5 = new TextView(HttpReport.this);
                            tv5.setText(" Ship  ");
                            tbrow1.addView(tv5);
                            TextView tv6 = new TextView(HttpReport.this);
                            tv6.setText(" Island  ");
                            tbrow1.addView(tv6);
                            TextView tv7 = new TextView(HttpReport.this);
                            tv7.setText(" Passenger In  ");
                            tbrow1.addView(tv7);
                            TextView tv8 = new TextView(HttpReport.this);
                            tv8.setText(" Passenger Out  ");
                            tbrow1.addView(tv8);
                            TextView tv9 = new TextView(HttpReport.this);
                            tv9.setText(" Cargo Packs In  ");
                            tbrow1.addView(tv9);
                            TextView tv10 = new TextView(HttpReport.this);
                            tv10.setText(" Cargo Packs Out  ");
                            tbrow1.addView(tv10);
                            TextView tv11 = new TextView(HttpReport.this);
                            tv11.setText(" Cargo Weight In ");
                            tbrow1.addView(tv11);
                            TextView tv12 = new TextView(HttpReport.this);
                            tv12.setText(" Cargo Weight Out  ");
                            tbrow1.addView(tv12);
                            TextView tv13 = new TextView(HttpReport.this);
                            tv13.setText(" Arrival Date  ");
                            tbrow1.addView(tv13);
                            TextView tv133 = new TextView(HttpReport.this);
                            tv133.setText(" Departure Date ");
                            tbrow1.addView(tv133);

                        } else {
                            // Later entries get blank cells in place of captions, so the shaded
                            // row still spans the table above each entry's values.
                            TextView tv3 = new TextView(HttpReport.this);
                            tv3.setText(" ");
                            TextView tv4 = new TextView(HttpReport.this);
                            tv4.setText("  ");
                            TextView tv5 = new TextView(HttpReport.this);
                            tv5.setText(" ");
                            TextView tv6 = new TextView(HttpReport.this);
                            tv6.setText("  ");
                            TextView tv7 = new TextView(HttpReport.this);
                            tv7.setText("  ");
                            TextView tv8 = new TextView(HttpReport.this);
                            tv8.setText(" ");
                            TextView tv9 = new TextView(HttpReport.this);
                            tv9.setText("  ");
                            TextView tv10 = new TextView(HttpReport.this);
                            tv10.setText("  ");
                            TextView tv11 = new TextView(HttpReport.this);
                            tv11.setText(" ");
                            TextView tv12 = new TextView(HttpReport.this);
                            tv12.setText("  ");
                            TextView tv13 = new TextView(HttpReport.this);
                            tv13.setText("  ");
                            TextView tv133 = new TextView(HttpReport.this);
                            tv133.setText(" ");
                            TextView tv134 = new TextView(HttpReport.this);
                            tv133.setText(" ");
                            TextView tv135 = new TextView(HttpReport.this);
                            tv133.setText(" ");
                            tbrow1.addView(tv3);
                            tbrow1.addView(tv4);
                            tbrow1.addView(tv5);
                            tbrow1.addView(tv6);
                            tbrow1.addView(tv7);
                            tbrow1.addView(tv8);
                            tbrow1.addView(tv9);
                            tbrow1.addView(tv10);
                            tbrow1.addView(tv11);
                            tbrow1.addView(tv12);
                            tbrow1.addView(tv13);
                            tbrow1.addView(tv133);
                            tbrow1.addView(tv134);
                            tbrow1.addView(tv135);


                        }
                        // The view names do not follow the column order; the order of the addView
                        // calls is what lines values up with the captions. The weights use tv10
                        // and tv12, the dates tv8 and tv9.
                        TextView tv1 = new TextView(HttpReport.this);
                        TextView tv2 = new TextView(HttpReport.this);
                        TextView tv3 = new TextView(HttpReport.this);
                        TextView tv4 = new TextView(HttpReport.this);
                        TextView tv5 = new TextView(HttpReport.this);
                        TextView tv6 = new TextView(HttpReport.this);
                        TextView tv7 = new TextView(HttpReport.this);
                        TextView tv8 = new TextView(HttpReport.this);
                        TextView tv9 = new TextView(HttpReport.this);
                        TextView tv10 = new TextView(HttpReport.this);
                        TextView tv11 = new TextView(HttpReport.this);
                        TextView tv12 = new TextView(HttpReport.this);


                        // A missing key throws a JSONException, caught at the end of this block,
                        // and none of the entry's three rows are added. The loop then goes on with
                        // the next entry; if the failing entry is the first, the caption row is
                        // lost as well.
                        try {
                            jo = arr.getJSONObject(i);

                            // get(...).toString() turns numeric fields into their text form, so
                            // counts and weights need no separate handling.
                            String value = jo.get("Voyage").toString();

                            System.out.println("The value of result is " + value);

                            tv1.setText(value + "  ");
                            tv1.setEms(5);
                            tbrow2.addView(tv1);

                            // Ship, island and the four passenger and cargo-pack counts each take
                            // a 5-em cell, in caption order.
                            value = jo.get("Ship").toString();
                            tv2.setText(value + "  ");
                            tv2.setEms(5);
                            tbrow2.addView(tv2);

                            value = jo.get("Island").toString();
                            tv3.setText(value + "  ");
                            tv3.setEms(5);
                            tbrow2.addView(tv3);

                            value = jo.get("Passenger In").toString();
                            tv4.setText(value + "  ");
                            tv4.setEms(5);
                            tbrow2.addView(tv4);

                            value = jo.get("Passenger Out").toString();
                            tv5.setText(value + "  ");
                            tv5.setEms(5);
                            tbrow2.addView(tv5);

                            value = jo.get("Cargo Packs In").toString();
                            tv6.setText(value + "  ");
                            tv6.setEms(5);
                            tbrow2.addView(tv6);


                            value = jo.get("Cargo Packs Out").toString();
                            tv7.setText(value + "  ");
                            tv7.setEms(5);
                            tbrow2.addView(tv7);


                            // Weight In and Weight Out come before the dates, matching the caption
                            // order.
                            value = jo.get("Cargo Weight In").toString();
                            tv10.setText(value + "  ");
                            tv10.setEms(5);
                            tbrow2.addView(tv10);

                            value = jo.get("Cargo Weight Out").toString();
                            tv12.setText(value + "  ");
                            tv12.setEms(5);
                            tbrow2.addView(tv12);


                            value = jo.get("Arrival Date").toString();
                            tv8.setText(value + "  ");
                            // Dates get twice the width of the other columns, 10 ems against 5.
                            tv8.setEms(10);
                            tbrow2.addView(tv8);

                            value = jo.get("Departure Date").toString();
                            tv9.setText(value + "  ");
                            tv9.setEms(10);
                            tbrow2.addView(tv9);

                            if (i >= arr.length())
                                break;


                            // The blank row separates entries. All three rows are added only after
                            // every field of the entry has been read.
                            TextView blank = new TextView(HttpReport.this);
                            blank.setText(" ");
                            tbrow3.addView(blank);
                            ll.addView(tbrow1);
                            ll.addView(tbrow2);
                            ll.addView(tbrow3);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // Reached only when "Ship Voyage" could not be read, so arr is still null.
                    finish();
                }

            }
        }
    }

}
