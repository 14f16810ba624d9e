/*
 * Dialog that, as soon as its view is created, fetches calendar events for the saved email from an
 * hour before to an hour after the current time, and lists them with EventsAdapter. The hosting
 * activity must implement FragmentCommunicator; it is passed to the adapter together with this
 * dialog. An empty result shows a toast and closes the dialog.
 */
package com.app.fcpl.ams.dialogs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.fcpl.ams.R;
import com.app.fcpl.ams.adapters.EventsAdapter;
import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.AppRequestQueue;
import com.app.fcpl.ams.classes.FragmentCommunicator;
import com.app.fcpl.ams.classes.VolleyResponse;
import com.app.fcpl.ams.constants.APIs;
import com.app.fcpl.ams.constants.DateTimeFormats;
import com.app.fcpl.ams.constants.Methods;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;

public class EventsDialog extends DialogFragment {
    private Context context;
    private RecyclerView recyclerView;
    private FragmentCommunicator fragmentCommunicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_events, null);
        context = rootView.getContext();
        // Throws ClassCastException if the hosting activity does not implement
        // FragmentCommunicator.
        fragmentCommunicator = (FragmentCommunicator) getActivity();

        // Must come before the window gets its content, which is why it runs here, before the view
        // is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimRightBottomMiddle;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // Runs every time the view is created, so the system rebuilding the dialog also sends a
        // new request.
        getGoogleEvents();
        return rootView;
    }

    private void getGoogleEvents() {
        try {
            if (Methods.isNetworkAvailable(getContext())) {
                Methods.showProgressDialog(getContext(), getString(R.string.message_retrieving_events), false);
                String emailAdrs = AppPreferences.getEmailAdrs(getContext());

                // The shared LOCAL_DATE_FORMAT is set to GMT by AttendanceDialog, so the device
                // zone is set again on each fetch.
                DateTimeFormats.DATE_TIME_FORMAT.setTimeZone(TimeZone.getDefault());
                DateTimeFormats.LOCAL_DATE_FORMAT.setTimeZone(TimeZone.getDefault());

                Calendar startCalendar = Calendar.getInstance(TimeZone.getDefault());
                // Example: at 14:20 local time the window runs from 13:20 to 15:20.
                startCalendar.add(Calendar.MINUTE, -60);

                Calendar endCalendar = Calendar.getInstance(TimeZone.getDefault());
                endCalendar.add(Calendar.MINUTE, 60);

                DateTimeFormats.LOCAL_DATE_FORMAT_X.setTimeZone(TimeZone.getDefault());
                // The time is formatted in the device zone with a literal "Z" added, and the
                // zone's ID goes to the server as a separate timeZoneID parameter.
                String eventStartDateTime = DateTimeFormats.LOCAL_DATE_FORMAT.format(startCalendar.getTime()) + "Z";
                String eventEndDateTime = DateTimeFormats.LOCAL_DATE_FORMAT.format(endCalendar.getTime()) + "Z";

                String url = APIs.getBaseUrl(getContext()) + APIs.URL_GET_EVENTS +
                        "?email=" + Uri.encode(emailAdrs) +
                        "&eventStartDateTime=" + eventStartDateTime +
                        "&eventEndDateTime=" + eventEndDateTime +
                        "&timeZoneID=" + TimeZone.getDefault().getID();
                AppRequestQueue.processJsonArrayRequest(getContext(), Request.Method.GET, url, null, new VolleyResponse.OnJsonArrayResponseListener() {
                    @Override
                    public void onJsonArrayResponse(JSONArray response) {
                        // Hidden first, so it goes away even when the response is null. A dialog
                        // already closed has nothing left to fill.
                        Methods.hideProgressDialog();
                        if (response != null && isAdded()) {
                            EventsAdapter eventsAdapter = new EventsAdapter(getContext(), response, fragmentCommunicator, getDialog());
                            recyclerView.setAdapter(eventsAdapter);
                            if (response.length() == 0) {
                                Toast.makeText(context, "No Events for current time", Toast.LENGTH_SHORT).show();
                                getDialog().dismiss();
                            }
                        }
                    }
                });
            } else {
                Methods.openNetworkDialog(getContext());
            }
        } catch (Exception e) {
            // Failures are only logged; no message is shown to the user.
            e.printStackTrace();
        }
    }
}
