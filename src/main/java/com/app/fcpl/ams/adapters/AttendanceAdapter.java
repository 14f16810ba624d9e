/*
 * Binds a JSON array of attendance records to RecyclerView rows in reverse array order, each row
 * showing a date, time, location and colour-coded status. The constructor sets time zones on
 * formatters held statically in DateTimeFormats, so building this adapter changes them for every
 * other user of those formatters, including the other adapters here. onBindViewHolder reads one
 * record per row and attaches a click listener that opens the record's coordinates in the Maps
 * app.
 */
package com.app.fcpl.ams.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.fcpl.ams.R;
import com.app.fcpl.ams.constants.DateTimeFormats;
import com.app.fcpl.ams.constants.Variables;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.ViewHolder> {

    private JSONArray array;

    private Context context;

    public AttendanceAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;

        // LOCAL_DATE_FORMAT is set to GMT while the date and time formatters use the device zone.
        // EventsAdapter's constructor resets LOCAL_DATE_FORMAT to the device zone, so whichever
        // adapter was built last decides its zone.
        DateTimeFormats.LOCAL_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone ("GMT"));
        DateTimeFormats.DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        DateTimeFormats.TIME_FORMAT.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public AttendanceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_attendance, null);
        return new AttendanceAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Items are shown newest first
            int index = array.length() - 1 - position;
            // Example: with 5 records, position 0 reads index 4 and position 4 reads index 0.
            final JSONObject object = (JSONObject) array.get(index);

            String datetime = object.getString("datetime");
            // Throws ParseException when the datetime text does not match LOCAL_DATE_FORMAT, which
            // ends binding here and leaves the row's views as they were.
            DateTimeFormats.LOCAL_DATE_FORMAT.parse(datetime);

            holder.date.setText(object.getString("date"));
            holder.time.setText(object.getString("time"));
            holder.location.setText(object.getString("location"));

            // getInt throws if the key is missing or not numeric. A value matching none of the
            // four cases leaves the status text empty and keeps whatever colour the view already
            // had.
            int attendanceStatus = object.getInt("attendanceStatus");
            String status = "";
            switch (attendanceStatus) {
                case Variables.ATTENDANCE_INT_DAY_IN:
                    status = "Day In";
                    holder.status.setTextColor(context.getResources().getColor(R.color.colorPrimaryGreen));
                    break;
                case Variables.ATTENDANCE_INT_DAY_OUT:
                    status = "Day Out";
                    holder.status.setTextColor(context.getResources().getColor(R.color.colorPrimaryPurple));
                    break;
                case Variables.ATTENDANCE_INT_JOB_START:
                    status = "Job Start";
                    holder.status.setTextColor(context.getResources().getColor(R.color.colorPrimaryRed));
                    break;
                case Variables.ATTENDANCE_INT_JOB_END:
                    status = "Job End";
                    holder.status.setTextColor(context.getResources().getColor(R.color.colorPrimaryOrange));
                    break;
            }
            holder.status.setText(status);

            // The coordinates are captured as finals so this row's listener keeps this record's
            // position. getDouble throws if either key is absent or not numeric.
            final Double latitude = object.getDouble("latitude");
            final Double longitude = object.getDouble("longitude");
            holder.locationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL carries the pair as 'latitude,longitude'. setClassName sends it
                    // straight to the Maps app activity rather than letting the system pick a
                    // handler.
                    String uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (Label which you want)";
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    // NEW_TASK lets startActivity work when the stored context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This runs later, on click, outside onBindViewHolder's try block, so an
                    // exception thrown here is not caught by it.
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return array.length();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the display position, so the record shown at a given id changes when the array
        // grows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    /**
     * Looks up the row's child views once at inflation so that binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final LinearLayout locationLayout;

        private final TextView date;
        private final TextView time;
        private final TextView location;
        private final TextView status;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            locationLayout = (LinearLayout) view.findViewById(R.id.locationLayout);

            date = (TextView) view.findViewById(R.id.date);
            time = (TextView) view.findViewById(R.id.time);
            location = (TextView) view.findViewById(R.id.location);
            status = (TextView) view.findViewById(R.id.status);
        }
    }
}
