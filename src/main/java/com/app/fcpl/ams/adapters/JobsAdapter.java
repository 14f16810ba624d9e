/*
 * Shows job records newest first, where each array element is itself a JSON array holding a start
 * record and, once the job has ended, an end record. A row fills the start section and its map
 * link. If an end record exists, it also fills the end section and the time spent, taken from the
 * two parsed datetimes; otherwise those parts are hidden. An event block is filled from fields on
 * the start record and hidden when all five of them are empty. The constructor sets time zones on
 * the static DateTimeFormats formatters shared with the other adapters.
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
import com.app.fcpl.ams.constants.Methods;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobsAdapter extends RecyclerView.Adapter<JobsAdapter.ViewHolder> {

    private JSONArray array;

    private Context context;

    public JobsAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;

        // LOCAL_DATE_FORMAT is set to GMT, so the start and end datetimes are parsed in one fixed
        // zone. Constructing an EventsAdapter afterwards switches it to the device zone.
        DateTimeFormats.LOCAL_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone ("GMT"));
        DateTimeFormats.DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        DateTimeFormats.TIME_FORMAT.setTimeZone(TimeZone.getDefault());
        DateTimeFormats.LOCAL_DATE_FORMAT_X.setTimeZone(TimeZone.getDefault());
        DateTimeFormats.DATE_TIME_FORMAT.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public JobsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_job, null);
        return new JobsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Items are shown newest first; each item holds the job start and, if present, the job end
            int index = array.length() - 1 - position;
            // Example: with 3 jobs, position 0 reads index 2. The code reads the start record at
            // inner index 0 and the end record at inner index 1.
            JSONArray jsonArray = array.getJSONArray(index);
            // An empty inner array binds nothing, leaving the row's views as inflated.
            if (jsonArray.length() > 0) {
                JSONObject startObject = jsonArray.getJSONObject(0);

                String datetime = startObject.getString("datetime");
                // Kept as a Date so the duration below can use its millisecond value. Text that
                // fails to parse throws and stops binding for this row.
                Date startDate = DateTimeFormats.LOCAL_DATE_FORMAT.parse(datetime);
                String date = startObject.getString("date");
                String time = startObject.getString("time");
                holder.startDate.setText(date);
                holder.startTime.setText(time);

                holder.startLocation.setText(startObject.getString("location"));
                // getString throws if jobNote is absent, which skips the map link and everything
                // after it.
                holder.startJobNote.setText(startObject.getString("jobNote"));

                final Double latitude = startObject.getDouble("latitude");
                final Double longitude = startObject.getDouble("longitude");
                // Map link for the start location, using coordinates captured at bind time. The
                // URL goes straight to the Maps app activity, and NEW_TASK allows starting from a
                // non-Activity context.
                holder.startLocationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (Label which you want)";
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                // A second entry means the job has ended, so the end section and time spent can be
                // filled.
                if (jsonArray.length() > 1) {
                    JSONObject endObject = jsonArray.getJSONObject(1);

                    datetime = endObject.getString("datetime");
                    Date endDate = DateTimeFormats.LOCAL_DATE_FORMAT.parse(datetime);
                    date = endObject.getString("date");
                    time = endObject.getString("time");
                    holder.endDate.setText(date);
                    holder.endTime.setText(time);

                    holder.endLocation.setText(endObject.getString("location"));
                    holder.endJobNote.setText(endObject.getString("jobNote"));

                    final Double endLatitude = endObject.getDouble("latitude");
                    final Double endLongitude = endObject.getDouble("longitude");
                    holder.endLocationLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String uri = "http://maps.google.com/maps?q=loc:" + endLatitude + "," + endLongitude + " (Label which you want)";
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

                    // The millisecond gap between end and start is passed to Methods.getDuration
                    // for display. Example: a start at 09:00 and an end at 10:30 the same day give
                    // 5,400,000 ms. An end earlier than the start gives a negative value.
                    String spentTimeString = Methods.getDuration(endDate.getTime() - startDate.getTime());
                    holder.spentTime.setText(spentTimeString);

                } else {
                    // These views are set to GONE here and are not set back to VISIBLE anywhere in
                    // this adapter.
                    holder.endView.setVisibility(View.GONE);
                    holder.endLayout.setVisibility(View.GONE);
                    holder.spentTimeView.setVisibility(View.GONE);
                    holder.spentTime.setVisibility(View.GONE);
                }

                // Event fields come only from the start record. A missing key among the five
                // throws and leaves the event block unbound.
                String eventIdString = startObject.getString("eventId");
                String eventNameString = startObject.getString("eventName");
                String eventStartDateTimeString = startObject.getString("eventStartDateTime");
                String eventEndDateTimeString = startObject.getString("eventEndDateTime");
                String eventLocationString = startObject.getString("eventLocation");

                // Only the two datetimes map the text 'null' to empty. Id, name and location are
                // compared as returned, so 'null' text in any of them keeps the event block
                // visible.
                eventStartDateTimeString = "null".equalsIgnoreCase(eventStartDateTimeString) ? "" : eventStartDateTimeString;
                eventEndDateTimeString = "null".equalsIgnoreCase(eventEndDateTimeString) ? "" : eventEndDateTimeString;

                // The event block is hidden only when all five values are empty strings.
                if (eventIdString.isEmpty() && eventNameString.isEmpty() && eventStartDateTimeString.isEmpty() && eventEndDateTimeString.isEmpty() && eventLocationString.isEmpty())
                {
                    holder.eventView.setVisibility(View.GONE);
                    holder.eventLayout.setVisibility(View.GONE);
                }
                else
                {
                    holder.eventId.setText(eventIdString);
                    holder.eventName.setText(eventNameString);

                    // Same display cleanup as EventsAdapter: every 'T' becomes a space and '.000'
                    // becomes a space.
                    eventStartDateTimeString = eventStartDateTimeString.replace("T"," ");
                    eventStartDateTimeString = eventStartDateTimeString.replace(".000"," ");
                    holder.eventStartDateTime.setText(eventStartDateTimeString);

                    eventEndDateTimeString = eventEndDateTimeString.replace("T"," ");
                    eventEndDateTimeString = eventEndDateTimeString.replace(".000"," ");
                    holder.eventEndDateTime.setText(eventEndDateTimeString);

                    holder.eventLocation.setText(eventLocationString);
                }
            }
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row gets its own view type, so a holder whose sections were hidden is only reused
        // at the same position.
        return position;
    }

    /**
     * Caches the start, end, event and spent-time views. endView, eventView and spentTimeView are
     * plain Views because they are only shown or hidden.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View mView;

        private final TextView startDate;
        private final TextView startTime;
        private final TextView startLocation;
        private final TextView startJobNote;
        private final LinearLayout startLocationLayout;

        private final View endView;
        private final LinearLayout endLayout;
        private final TextView endDate;
        private final TextView endTime;
        private final TextView endLocation;
        private final TextView endJobNote;
        private final LinearLayout endLocationLayout;

        private final View eventView;
        private final LinearLayout eventLayout;
        private final TextView eventId;
        private final TextView eventName;
        private final TextView eventStartDateTime;
        private final TextView eventEndDateTime;
        private final TextView eventLocation;

        private final View spentTimeView;
        private final TextView spentTime;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            startDate = (TextView) view.findViewById(R.id.startDate);
            startTime = (TextView) view.findViewById(R.id.startTime);
            startLocation = (TextView) view.findViewById(R.id.startLocation);
            startJobNote = (TextView) view.findViewById(R.id.startJobNote);
            startLocationLayout = (LinearLayout) view.findViewById(R.id.startLocationLayout);

            endView = view.findViewById(R.id.endView);
            endLayout = (LinearLayout) view.findViewById(R.id.endLayout);
            endDate = (TextView) view.findViewById(R.id.endDate);
            endTime = (TextView) view.findViewById(R.id.endTime);
            endLocation = (TextView) view.findViewById(R.id.endLocation);
            endJobNote = (TextView) view.findViewById(R.id.endJobNote);
            endLocationLayout = (LinearLayout) view.findViewById(R.id.endLocationLayout);

            eventView = view.findViewById(R.id.event_view);
            eventLayout = (LinearLayout) view.findViewById(R.id.event_layout);
            eventId = (TextView) view.findViewById(R.id.event_id);
            eventName = (TextView) view.findViewById(R.id.event_name);
            eventStartDateTime = (TextView) view.findViewById(R.id.event_start_date_time);
            eventEndDateTime = (TextView) view.findViewById(R.id.event_end_date_time);
            eventLocation = (TextView) view.findViewById(R.id.event_location);

            spentTimeView = view.findViewById(R.id.spentTimeView);
            spentTime = (TextView) view.findViewById(R.id.spentTime);
        }
    }
}
