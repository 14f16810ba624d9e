/*
 * Binds a JSON array of day entries into RecyclerView rows, newest first. Each outer element is an
 * inner array whose first object is a start record and whose optional second object is an end
 * record, each with datetime, date, time, location, latitude and longitude strings. The
 * constructor sets time zones on the shared DateTimeFormats instances that onBindViewHolder uses
 * to parse datetimes, so it runs before any binding. Binding fills the start and end views and
 * computes the elapsed milliseconds between the two records. It also wires listeners that open a
 * maps app at a coordinate, show JobsDialog, or start MapsActivity for that day.
 */
package com.app.fcpl.ams.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.fcpl.ams.MapsActivity;
import com.app.fcpl.ams.ProfileActivity;
import com.app.fcpl.ams.R;
import com.app.fcpl.ams.constants.DateTimeFormats;
import com.app.fcpl.ams.constants.Methods;
import com.app.fcpl.ams.dialogs.JobsDialog;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.ViewHolder> {

    /**
     * Outer array of per-day entries; each entry is itself a JSONArray of records read by
     * onBindViewHolder.
     */
    private JSONArray array;
    /**
     * Used to start activities from the click listeners and, for the jobs button, cast to
     * ProfileActivity to reach its fragment manager.
     */
    private Context context;

    public SummaryAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;

        // These formatters are static and shared, so the zones set here apply wherever else they
        // are used. LOCAL_DATE_FORMAT reads datetimes as GMT for duration arithmetic, while the
        // other three use the device zone for the day string.
        DateTimeFormats.LOCAL_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        DateTimeFormats.LOCAL_DATE_FORMAT_X.setTimeZone(TimeZone.getDefault());
        DateTimeFormats.DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        DateTimeFormats.TIME_FORMAT.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.model_summary, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Rows appear in reverse array order: with 5 entries, position 0 binds index 4 and
            // position 4 binds index 0.
            int index = this.array.length() - 1 - position;
            final JSONArray jsonArray = array.getJSONArray(index);
            // An empty inner array leaves the row unbound, with no text or listeners set.
            if (jsonArray.length() > 0) {
                final JSONObject jsonObject = jsonArray.getJSONObject(0);
                final String datetime = jsonObject.getString("datetime");
                // The same datetime string is parsed twice: here in the device zone to build the
                // day string passed to JobsDialog and MapsActivity, and below as GMT for the
                // duration.
                final Date filterDate = DateTimeFormats.LOCAL_DATE_FORMAT_X.parse(datetime);
                final String filterDateStr = DateTimeFormats.DATE_FORMAT.format(filterDate);

                Date startDate = DateTimeFormats.LOCAL_DATE_FORMAT.parse(datetime);

                final String startDateStr = jsonObject.getString("date");
                final String startTimeStr = jsonObject.getString("time");

                // Display uses the record's preformatted date and time strings, not the parsed
                // Date.
                holder.startDate.setText(startDateStr);
                holder.startTime.setText(startTimeStr);
                holder.startLocation.setText(jsonObject.getString("location"));

                String startLatStr = jsonObject.getString("latitude");
                String startLongStr = jsonObject.getString("longitude");
                // A latitude or longitude given as the text null, in any case, or as an empty
                // string falls back to 0.0. Any other unparsable text throws
                // NumberFormatException, which the outer catch only logs, so the rest of the row
                // stays unbound.
                double startLat = 0.0;
                double startLong = 0.0;
                if (!"null".equalsIgnoreCase(startLatStr) && !startLatStr.isEmpty()) {
                    startLat = Double.parseDouble(startLatStr);
                }
                if (!"null".equalsIgnoreCase(startLongStr) && !startLongStr.isEmpty()) {
                    startLong = Double.parseDouble(startLongStr);
                }
                // Copied into final locals so the anonymous listener can capture them.
                final double finalStartLat = startLat;
                final double finalStartLong = startLong;
                holder.startLocationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a maps query for the start coordinates and targets the maps app's
                        // activity by package and class name. NEW_TASK is set because
                        // startActivity is called on a Context rather than on an Activity.
                        String uri = "http://maps.google.com/maps?q=loc:" + finalStartLat + "," + finalStartLong + " (Label which you want)";
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                // Stays 0 when there is no end record, so JobsDialog then receives a total
                // duration of 0.
                long dayDiffMillies = 0;
                // A second object in the inner array is the end record; any further objects are
                // ignored.
                if (jsonArray.length() > 1) {
                    final JSONObject jsonObjectEnd = jsonArray.getJSONObject(1);
                    String endDatetime = jsonObjectEnd.getString("datetime");
                    Date endDate = DateTimeFormats.LOCAL_DATE_FORMAT.parse(endDatetime);

                    String endDateStr = jsonObjectEnd.getString("date");
                    String endTimeStr = jsonObjectEnd.getString("time");

                    holder.endDate.setText(endDateStr);
                    holder.endTime.setText(endTimeStr);
                    holder.endLocation.setText(jsonObjectEnd.getString("location"));

                    String endLatStr = jsonObjectEnd.getString("latitude");
                    String endLongStr = jsonObjectEnd.getString("longitude");
                    double endLat = 0.0;
                    double endLong = 0.0;
                    if (!"null".equalsIgnoreCase(endLatStr) && !endLatStr.isEmpty()) {
                        endLat = Double.parseDouble(endLatStr);
                    }
                    if (!"null".equalsIgnoreCase(endLongStr) && !endLongStr.isEmpty()) {
                        endLong = Double.parseDouble(endLongStr);
                    }
                    final double finalEndLat = endLat;
                    final double finalEndLong = endLong;
                    holder.endLocationLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same map launch as for the start location, using the end
                            // coordinates.
                            String uri = "http://maps.google.com/maps?q=loc:" + finalEndLat + "," + finalEndLong + " (Label which you want)";
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

                    // Both dates come from LOCAL_DATE_FORMAT, so its zone applies equally to each.
                    // For example, a start of 09:00 and an end of 17:30 on the same day give
                    // 30,600,000 ms, which Methods.getDuration turns into the shown text.
                    dayDiffMillies = endDate.getTime() - startDate.getTime();

                    String dayDiff = Methods.getDuration(dayDiffMillies);
                    holder.spentTime.setText(dayDiff);

                } else {
                    // Without an end record, the end divider, end block and spent time are hidden.
                    holder.endView.setVisibility(View.GONE);
                    holder.endLayout.setVisibility(View.GONE);
                    holder.spentTime.setVisibility(View.GONE);
                }
                final long finalDayDiffMillies = dayDiffMillies;
                holder.jobsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires the adapter's context to be a ProfileActivity; any other
                        // context makes this cast throw when the button is tapped.
                        FragmentManager fm = ((ProfileActivity) context).getSupportFragmentManager();
                        DialogFragment dialog = new JobsDialog();
                        Bundle args = new Bundle();
                        // Dialog arguments are the elapsed milliseconds, 0 with no end record, and
                        // the device-zone day string.
                        args.putLong("totalDuration", finalDayDiffMillies);
                        args.putString("date", filterDateStr);

                        dialog.setArguments(args);
                        dialog.show(fm, "JobsDialog");
                    }
                });
                holder.mapBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens MapsActivity with the same day string under the extra key date.
                        Intent intent = new Intent(context, MapsActivity.class);
                        intent.putExtra("date", filterDateStr);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
        } catch (Exception ex) {
            // Any JSON, date-parse or number error for this row is only logged; the row keeps
            // whatever was bound before the failure.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One row per outer entry, including entries whose inner array is empty.
        return array.length();
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions and are not tied to the JSON content.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView only gives
        // back a holder for the same position it was created for.
        return position;
    }


    /**
     * Holds the row's views, looked up once from model_summary when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final LinearLayout startLocationLayout;
        private final TextView startDate;
        private final TextView startTime;
        private final TextView startLocation;
        private final LinearLayout endLocationLayout;
        /**
         * endView, endLayout and spentTime are the views hidden when a day has no end record.
         */
        private final View endView;
        private final LinearLayout endLayout;
        private final TextView endDate;
        private final TextView endTime;
        private final TextView endLocation;
        private final TextView spentTime;
        private final Button jobsBtn;
        private final Button mapBtn;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            startLocationLayout = mView.findViewById(R.id.startLocationLayout);
            startDate = mView.findViewById(R.id.startDate);
            startTime = mView.findViewById(R.id.startTime);
            startLocation = mView.findViewById(R.id.startLocation);
            endLocationLayout = mView.findViewById(R.id.endLocationLayout);
            endView = mView.findViewById(R.id.endView);
            endLayout = mView.findViewById(R.id.endLayout);
            endDate = mView.findViewById(R.id.endDate);
            endTime = mView.findViewById(R.id.endTime);
            endLocation = mView.findViewById(R.id.endLocation);
            spentTime = mView.findViewById(R.id.spentTime);
            jobsBtn = mView.findViewById(R.id.jobsBtn);
            mapBtn = mView.findViewById(R.id.mapBtn);
        }
    }
}
