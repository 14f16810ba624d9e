/*
 * Lists events from a JSON array in array order, one row per event showing its id, name, start,
 * end and location. During binding, the text 'null' in any casing is turned into an empty string
 * and timestamps are loosened for display. Tapping a row's select icon dismisses the dialog given
 * to the constructor. It then hands a newly built event object to the FragmentCommunicator under
 * the 'setEvent' action. The constructor sets the device time zone on the shared DateTimeFormats
 * formatters, which overrides the GMT zone that the other two adapters set on LOCAL_DATE_FORMAT.
 */
package com.app.fcpl.ams.adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.fcpl.ams.R;
import com.app.fcpl.ams.classes.FragmentCommunicator;
import com.app.fcpl.ams.constants.DateTimeFormats;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

    private JSONArray array;

    Context context;

    private FragmentCommunicator fragmentCommunicator;
    /**
     * Only dismissed here, when an event is selected.
     */
    private Dialog dialog;

    public EventsAdapter(Context context, JSONArray array, FragmentCommunicator fragmentCommunicator, Dialog dialog) {
        this.context = context;
        this.array = array;

        this.fragmentCommunicator = fragmentCommunicator;
        this.dialog = dialog;

        DateTimeFormats.LOCAL_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        DateTimeFormats.DATE_TIME_FORMAT.setTimeZone(TimeZone.getDefault());
    }

    @Override
    public EventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.model_event, null);
        return new EventsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Rows follow array order, unlike the attendance and job lists, which reverse it.
            // getString throws for any missing key, which skips the rest of this row.
            JSONObject jsonObject = array.getJSONObject(position);
            String eventIdString = jsonObject.getString("eventId");
            String eventNameString = jsonObject.getString("eventName");
            String eventStartDateTimeString = jsonObject.getString("eventStartDateTime");
            // replace changes every 'T', so the date/time separator becomes a space.
            eventStartDateTimeString = eventStartDateTimeString.replace("T"," ");
            // '.000' is replaced by a space, not removed, so a value with zero milliseconds keeps
            // a trailing space followed by any suffix that came after it.
            eventStartDateTimeString = eventStartDateTimeString.replace(".000"," ");
            String eventEndDateTimeString = jsonObject.getString("eventEndDateTime");
            eventEndDateTimeString = eventEndDateTimeString.replace("T"," ");
            eventEndDateTimeString = eventEndDateTimeString.replace(".000"," ");
            String eventLocationString = jsonObject.getString("eventLocation");

            // getString returns a JSON null as the text 'null', so that text is shown as empty.
            // The final copies let the click listener capture the cleaned values.
            eventNameString = "null".equalsIgnoreCase(eventNameString) ? "" : eventNameString;
            final String finalEventNameString = eventNameString;

            eventIdString = "null".equalsIgnoreCase(eventIdString) ? "" : eventIdString;
            final String finalEventIdString = eventIdString;

            eventStartDateTimeString = "null".equalsIgnoreCase(eventStartDateTimeString) ? "" : eventStartDateTimeString;
            final String finalEventStartDateTimeString = eventStartDateTimeString;

            eventEndDateTimeString = "null".equalsIgnoreCase(eventEndDateTimeString) ? "" : eventEndDateTimeString;
            final String finalEventEndDateTimeString = eventEndDateTimeString;

            eventLocationString = "null".equalsIgnoreCase(eventLocationString) ? "" : eventLocationString;
            final String finalEventLocationString = eventLocationString;

            holder.eventId.setText(finalEventIdString);
            holder.eventName.setText(finalEventNameString);
            holder.eventStartDateTime.setText(finalEventStartDateTimeString);
            holder.eventEndDateTime.setText(finalEventEndDateTimeString);
            holder.eventLocation.setText(finalEventLocationString);

            // The listener captures this row's cleaned strings, so the event it sends matches what
            // the row displays rather than the raw JSON.
            holder.selectEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog closes before the event is built, so a failure in put or
                        // respond still leaves it dismissed.
                        dialog.dismiss();
                        JSONObject event = new JSONObject();
                        event.put("eventId", finalEventIdString);
                        event.put("eventName", finalEventNameString);
                        event.put("eventStartDateTime", finalEventStartDateTimeString);
                        event.put("eventEndDateTime", finalEventEndDateTimeString);
                        event.put("eventLocation", finalEventLocationString);
                        // The receiver gets a new object, not the array entry, whose five keys
                        // hold the cleaned strings.
                        fragmentCommunicator.respond("setEvent", event);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so holders are reused only for
        // the same position.
        return position;
    }

    /**
     * Holds the row's five text fields and the select icon whose click sends the event.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView eventId;
        public TextView eventName;
        public TextView eventStartDateTime;
        public TextView eventEndDateTime;
        public TextView eventLocation;
        public ImageView selectEvent;

        public ViewHolder(View view) {
            super(view);

            eventId = (TextView) view.findViewById(R.id.event_id);
            eventName = (TextView) view.findViewById(R.id.event_name);
            eventStartDateTime = (TextView) view.findViewById(R.id.event_start_date_time);
            eventEndDateTime = (TextView) view.findViewById(R.id.event_end_date_time);
            eventLocation = (TextView) view.findViewById(R.id.event_location);

            selectEvent = (ImageView) view.findViewById(R.id.select_event);
        }
    }
}
