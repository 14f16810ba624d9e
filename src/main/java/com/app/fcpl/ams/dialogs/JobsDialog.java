/*
 * Dialog listing one day's jobs for the saved email, with an optional time summary. The caller
 * passes "totalDuration" and "date" as arguments. Each job in the response is read as a [start,
 * end] pair of date and time objects, and the durations of complete pairs are added up. A non-zero
 * totalDuration shows total, job and idle time (total minus job); zero hides the summary, and an
 * empty result closes the dialog.
 */
package com.app.fcpl.ams.dialogs;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.fcpl.ams.R;
import com.app.fcpl.ams.adapters.JobsAdapter;
import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.AppRequestQueue;
import com.app.fcpl.ams.classes.VolleyResponse;
import com.app.fcpl.ams.constants.APIs;
import com.app.fcpl.ams.constants.DateTimeFormats;
import com.app.fcpl.ams.constants.Methods;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobsDialog extends DialogFragment {
    private RecyclerView recyclerView;
    private LinearLayout timeLayout;
    private TextView totalTime, jobsTime, idleTime;

    /**
     * In milliseconds, as it is passed to Methods.getDuration; 0 means no summary is shown.
     */
    private long totalDuration;
    private String date;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_jobs, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimRightBottomMiddle;

        // Arguments must be set; a missing "totalDuration" reads as 0 and hides the summary, and a
        // missing "date" goes into the URL as "null".
        totalDuration = getArguments().getLong("totalDuration");
        date = getArguments().getString("date");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.timeLayout);
        totalTime = (TextView) rootView.findViewById(R.id.totalTime);
        jobsTime = (TextView) rootView.findViewById(R.id.jobsTime);
        idleTime = (TextView) rootView.findViewById(R.id.idleTime);
        loadJobs();
        return rootView;
    }

    private void loadJobs() {
        if (Methods.isNetworkAvailable(getContext())) {
            Methods.showProgressDialog(getContext(), getString(R.string.message_retrieving_jobs), false);

            String emailAdrs = AppPreferences.getEmailAdrs(getContext());
            // The email is URL-encoded; the date string is appended exactly as passed in.
            String url = APIs.getBaseUrl(getContext()) + APIs.URL_GET_JOBS +
                    "?userEmail=" + Uri.encode(emailAdrs) +
                    "&date=" + date;
            AppRequestQueue.processJsonArrayRequest(getContext(), Request.Method.GET, url, null, new VolleyResponse.OnJsonArrayResponseListener() {
                @Override
                public void onJsonArrayResponse(JSONArray response) {
                    // Hidden before the null check, so it is dismissed in every case. A dialog
                    // already closed has nothing left to fill.
                    Methods.hideProgressDialog();
                    if (response != null && isAdded()) {
                        long durationTotal = 0;
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                // An element that is not an array, or whose fields fail to read or
                                // parse, throws here and is skipped, so one bad job does not stop
                                // the sum.
                                JSONArray job = response.getJSONArray(i);
                                // Only complete pairs are timed; a job with just a start entry is
                                // still listed but adds nothing.
                                if (job.length() == 2) {
                                    JSONObject startObject = job.getJSONObject(0);
                                    String obj_date = startObject.getString("date");
                                    String obj_time = startObject.getString("time");
                                    // Both ends are parsed with the same shared formatter and
                                    // zone, so the difference does not depend on which zone was
                                    // last set on it, except across a daylight-saving change.
                                    Date start_time = DateTimeFormats.DATE_TIME_FORMAT.parse(obj_date + " " + obj_time);
                                    JSONObject endObject = job.getJSONObject(1);
                                    obj_date = endObject.getString("date");
                                    obj_time = endObject.getString("time");
                                    Date end_time = DateTimeFormats.DATE_TIME_FORMAT.parse(obj_date + " " + obj_time);
                                    // Example: start 09:00:00 and end 11:30:00 add 9,000,000 ms.
                                    durationTotal += end_time.getTime() - start_time.getTime();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (totalDuration != 0) {
                            timeLayout.setVisibility(View.VISIBLE);
                            totalTime.setText(Methods.getDuration(totalDuration));
                            jobsTime.setText(Methods.getDuration(durationTotal));
                            // Example: a total of 28,800,000 ms minus 9,000,000 ms of jobs prints
                            // "05 hours, 30 minutes, 00 seconds"; jobs longer than the total give
                            // a negative idle time.
                            idleTime.setText(Methods.getDuration(totalDuration - durationTotal));
                        } else {
                            timeLayout.setVisibility(View.GONE);
                            // Zeroed so the list takes the space of the hidden summary; this
                            // assumes the list's layout params support margins.
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, 0);
                            recyclerView.setLayoutParams(layoutParams);
                        }
                        // The adapter gets the raw response, including entries skipped when
                        // summing.
                        JobsAdapter jobsAdapter = new JobsAdapter(getActivity(), response);
                        recyclerView.setAdapter(jobsAdapter);
                        if (response.length() == 0) {
                            Toast.makeText(getContext(), "No Job Details", Toast.LENGTH_SHORT).show();
                            // Closes the dialog after the toast, so an empty day never shows a
                            // blank list.
                            getDialog().dismiss();
                        }
                    }
                }
            });
        } else {
            Methods.openNetworkDialog(getContext());
        }
    }
}
