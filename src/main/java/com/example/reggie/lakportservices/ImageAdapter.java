/*
 * Supplies the home grid with one cell per service, each showing an icon and a name. The
 * constructor pairs six drawable ids with the Service_Names string array by index, so that array
 * needs at least six entries, and this order fixes which grid position means which service.
 * getView inflates service_item rows or reuses recycled ones, using a ViewHolder kept in the
 * view's tag.
 */
package com.example.reggie.lakportservices;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    ArrayList<Service_Item> list;

    public ImageAdapter(Context c) {
        mContext = c;
        list = new ArrayList<>();
        String[] temp_service = mContext.getResources().getStringArray(R.array.Service_Names);
        // Index i here matches index i of temp_service; the ship schedule icon appears at both 1
        // and 5.
        int[] mThumbIds = {
                R.drawable.seat_availability, R.drawable.ship_schedule,
                R.drawable.ticket_rate, R.drawable.ticket_status, R.drawable.smsnew, R.drawable.ship_schedule};

        for (int i = 0; i < mThumbIds.length; i++) {
            list.add(new Service_Item(mThumbIds[i], temp_service[i]));
        }
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Positions double as ids, since nothing in this class changes the list after the
        // constructor.
        return position;
    }

    class ViewHolder {
        TextView service_text;
        ImageView service_image;

        ViewHolder(View v) {
            service_image = (ImageView) v.findViewById(R.id.imageView);
            service_text = (TextView) v.findViewById(R.id.textView);
        }
    }

    // reuses or inflates a service row and fills in its icon, name and font
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.service_item, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the two findViewById lookups are
            // skipped.
            holder = (ViewHolder) row.getTag();
        }

        Service_Item temp = list.get(position);
        // The font file is loaded from assets again on every call, once per row bound.
        Typeface myTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/chaparral.ttf");
        holder.service_text.setTypeface(myTypeface);
        holder.service_image.setImageResource(temp.ImageId);
        holder.service_text.setText(temp.Service_name);

        return row;
    }

}
