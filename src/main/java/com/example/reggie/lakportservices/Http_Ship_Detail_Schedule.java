/*
 * Lets the user pick a ship from a spinner and opens Http_display_schedule for it. Each selection
 * stores the ship name, its position, and the code at the same position in a parallel code array;
 * the submit button passes all three as intent extras.
 */
package com.example.reggie.lakportservices;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

public class Http_Ship_Detail_Schedule extends Activity implements AdapterView.OnItemSelectedListener{
    TextView httpData;
    RelativeLayout r1,r2;

    TextView[] tv;
    JSONObject json;
    ScrollView sv;
    int seats = 0;
    String selected_ship;
    String ticket_id;
    String ship_code;
    int ship_position;
    String ship;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_schedule);
        TextView heading = (TextView) findViewById(R.id.heading);
        heading.setText(" ");

        // Spinner entries come from ship_list; ship_codes must be at least as long and in the same
        // order, because onItemSelected reads it at the same position.
        ArrayAdapter<CharSequence> spinner_items = ArrayAdapter.createFromResource(this, R.array.ship_list, android.R.layout.simple_list_item_1);
        CustomSpinner ships = (CustomSpinner) findViewById(R.id.spinner_ships);
        ships.setOnItemSelectedListener(this);
        ships.setAdapter(spinner_items);


        findViewById(R.id.submit_ship).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a selection is made, the extras carry a null name and code and position 0,
                // which the schedule screen treats as mode A.
                Intent intent = new Intent(Http_Ship_Detail_Schedule.this,Http_display_schedule.class);
                intent.putExtra("Ship_Position",ship_position);
                intent.putExtra("Selected_Ship",selected_ship);
                intent.putExtra("Ship_Code",ship_code);
                startActivity(intent);

            }
        });


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
        String items[] = getResources().getStringArray(R.array.ship_list);
        // Only selections from the ship spinner update the stored name, code and position.
        if(parent.getId() == R.id.spinner_ships){
            selected_ship = items[position];
            ship_code = getResources().getStringArray(R.array.ship_codes)[position];
            ship_position = position;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
