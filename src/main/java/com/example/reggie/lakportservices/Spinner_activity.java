/*
 * Lets the user pick a route, a fare category or a ticket id, depending on the chosen_option
 * extra, and passes the choice on to another activity. onCreate picks the layout for that option
 * and makes this activity the listener of its spinners. onItemSelected stores the code and label
 * of each selection in fields. The submit click handler then reads those fields, builds a query
 * string and a destination label, and starts the matching activity found by class name.
 * submitClicked separately sends a date from a date picker together with island and location
 * values.
 */
package com.example.reggie.lakportservices;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class Spinner_activity extends Activity implements AdapterView.OnItemSelectedListener
{
      /**
       * Origin and destination spinners, assigned only in the fare layout and in the seat/schedule
       * layout, where both share one adapter.
       */
      CustomSpinner from,to;
     ImageButton submitButton;
     /**
      * Display text of the chosen fare category, taken from category_values and sent as the
      * category extra.
      */
     String Category_code="";
     /**
      * Code of the selected origin, looked up in spinner_values by spinner position; from_item
      * holds the matching label from spinner_items.
      */
     String from_value="";
      String from_item="";
      String to_item="";
     String to_value="";
     /**
      * category_value keeps its initial value until the category spinner fires, and the submit
      * handler relies on that to choose the fare branch.
      */
     String query_string="",destination = "",category_value="",island_code = "",chosen_option = "",location = "";
    /**
     * One-slot array that submitClicked reads as the island code.
     */
    final String[] sample = new String[1];
    Class ourclass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // This value decides both the layout and which submit branch runs, so it is read before any
       // view is set up.
       chosen_option = getIntent().getExtras().getString("chosen_option");
        // A single adapter over spinner_items is shared by the from and to spinners, so a position
        // means the same entry in both spinners and in the parallel spinner_values array.
        ArrayAdapter<CharSequence> spinner_items = ArrayAdapter.createFromResource(this, R.array.spinner_items, android.R.layout.simple_list_item_1);
        if(chosen_option.equals("ticket_fare")) {
            setContentView(R.layout.fare_list);
            ArrayAdapter<CharSequence> ar = ArrayAdapter.createFromResource(this,R.array.category_values,android.R.layout.simple_list_item_1);
            CustomSpinner category = (CustomSpinner) findViewById(R.id.category);
            category.setOnItemSelectedListener(this);
            category.setAdapter(ar);
            from = (CustomSpinner) findViewById(R.id.spinner_from);
            from.setOnItemSelectedListener(this);
            to = (CustomSpinner) findViewById(R.id.spinner_to);
            to.setOnItemSelectedListener(this);
            from.setAdapter(spinner_items);
            to.setAdapter(spinner_items);

        }
        else if(chosen_option.equals("ticket_status"))
        {
            setContentView(R.layout.ticket_search);
        }
        else if(chosen_option.equals("seat_availability") || chosen_option.equals("ship_schedule")) {
            setContentView(R.layout.select_list);
            from = (CustomSpinner) findViewById(R.id.spinner_from);
            from.setOnItemSelectedListener(this);
            to = (CustomSpinner) findViewById(R.id.spinner_to);
            to.setOnItemSelectedListener(this);
            from.setAdapter(spinner_items);
            to.setAdapter(spinner_items);
        }
        // Each layout is expected to contain a view with id submit, looked up only after
        // setContentView has run.
        submitButton = (ImageButton) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Fare branch, taken once the category spinner has assigned category_value;
                    // for example, origin code A, destination B and category C give
                    // Fromcode=A&Tocode=B&cat=C.
                    if (category_value != "")
                    {
                        query_string = "Fromcode=" +from_value+ "&Tocode=" +to_value+ "&cat=" + category_value;
                        destination = from_item+"-"+to_item;
                        Class  ourclass =  Class.forName("com.example.reggie.lakportservices.Http_Fare");
                        Intent ourIntent = new Intent(Spinner_activity.this,ourclass);
                        ourIntent.putExtra("destination", destination);
                        ourIntent.putExtra("query_string", query_string);
                        ourIntent.putExtra("category", Category_code);
                        startActivity(ourIntent);

                    }
                    else if(chosen_option.equals("ticket_status"))
                    {
                        EditText editText = (EditText) findViewById(R.id.editText);
                        String ticket_id = editText.getText().toString();
                        // matches() requires the whole text to fit the pattern: four letters then
                        // four digits, so ABCD1234 passes while ABC1234 or ABCD12345 fail.
                        if(ticket_id.matches("^[a-zA-Z]{4}[0-9]{4}"))
                        {
                            ourclass = Class.forName("com.example.reggie.lakportservices.HttpTicketStatus");
                            Intent ourIntent = new Intent(Spinner_activity.this, ourclass);
                            ourIntent.putExtra("ticket_id",ticket_id);
                            startActivity(ourIntent);
                        }
                       else
                        {
                            // Shows the message on the field and starts no activity.
                            editText.setError("Enter Valid ticket id");
                        }


                    }
                    else {

                        // Seat and schedule queries carry only the two codes, and the label joins
                        // the two place names with a hyphen.
                        query_string = "Fromcode=" + from_value + "&Tocode=" + to_value;
                       destination = from_item+"-"+to_item;
                        if(chosen_option.equals("ship_schedule"))
                            ourclass = Class.forName("com.example.reggie.lakportservices.Http_schedule");
                        else
                            ourclass = Class.forName("com.example.reggie.lakportservices.HttpExample");
                        Intent ourIntent = new Intent(Spinner_activity.this, ourclass);
                        ourIntent.putExtra("destination", destination);
                        ourIntent.putExtra("query_string", query_string);
                        startActivity(ourIntent);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // values and items are parallel arrays, both indexed by the spinner position.
        String []values = getResources().getStringArray(R.array.spinner_values);
        String []items = getResources().getStringArray(R.array.spinner_items);

       if(parent.getId() == R.id.category)
       {
           // For the category spinner the position selects a code from category_codes and the
           // shown text from category_values, the array its adapter displays.
           String[] category_items = getResources().getStringArray(R.array.category_codes);
           category_value = category_items[position];
           Category_code = (getResources().getStringArray(R.array.category_values))[position];

       }
        ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);

        // Each spinner updates only its own pair of fields, so the latest selection on each side
        // is what gets submitted.
        if(parent.getId() == R.id.spinner_from) {
            from_value = values[position];
            from_item = items[position];
        }
        if(parent.getId() == R.id.spinner_to) {
            to_value = values[position];
            to_item = items[position];
        }

    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        return;
    }

    /**
     * Builds a day/month/year date string and starts the report activity with the island code from
     * sample, the date and location.
     */
    public void submitClicked(View v) throws ClassNotFoundException {
        String island_code = sample[0];
        DatePicker datePicker = (DatePicker)findViewById(R.id.datePicker3);
        int day = datePicker.getDayOfMonth();
        // getMonth is zero-based, so month index 2 becomes 3, and day 5 then gives 5/3/ followed
        // by the year.
        int month = datePicker.getMonth() + 1;
        int year = datePicker.getYear();
        String date = day + "/" + month + "/" + year;
        ourclass = Class.forName("com.example.reggie.lakportservices.HttpReport");
        Intent ourIntent = new Intent(Spinner_activity.this,ourclass);
        ourIntent.putExtra("island_code",island_code);
        ourIntent.putExtra("date",date);
        ourIntent.putExtra("location",location);
        startActivity(ourIntent);

    }

}
