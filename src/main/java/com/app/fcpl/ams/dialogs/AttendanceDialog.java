/*
 * Full-screen dialog for picking a date range and listing the saved employee's attendance in it
 * through AttendanceAdapter. The dates live in a SearchDatesModel, and the two text fields display
 * them. Tapping a field opens the nested DatePickerFragment, which edits the model's Date object
 * in place and calls back so the text is rewritten and the end is kept no earlier than the start.
 * Search reads the field text again, turns it into whole-day instants, formats them in GMT and
 * sends the request through AppRequestQueue.
 */
package com.app.fcpl.ams.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.fcpl.ams.R;
import com.app.fcpl.ams.adapters.AttendanceAdapter;
import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.AppRequestQueue;
import com.app.fcpl.ams.classes.SearchDatesModel;
import com.app.fcpl.ams.classes.VolleyResponse;
import com.app.fcpl.ams.constants.APIs;
import com.app.fcpl.ams.constants.DateTimeFormats;
import com.app.fcpl.ams.constants.Methods;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;

public class AttendanceDialog extends DialogFragment {
    private Context context;
    private RecyclerView recyclerView;
    private Animation animation;
    private SearchDatesModel searchDatesModel;

    /**
     * Static, so they point at the views of whichever instance last ran onCreateView; the search
     * and setSearchDatesModel read and write through them.
     */
    public static EditText startDate, endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_attendance, null);
        context = rootView.getContext();
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimRightBottomMiddle;
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_change);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        startDate = (EditText) rootView.findViewById(R.id.start_date);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the model when clicked, so it gets the object assigned below at view
                // creation, and the picker edits that same Date.
                showDateSelect(searchDatesModel.getStartDateTime());
            }
        });
        endDate = (EditText) rootView.findViewById(R.id.end_date);
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateSelect(searchDatesModel.getEndDateTime());
            }
        });

        searchDatesModel = new SearchDatesModel();
        // Fills the fields from whatever dates the new model holds, before any click can happen.
        setSearchDatesModel(searchDatesModel);

        final Button search = (Button) rootView.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.startAnimation(animation);
                searchAttendanceDetails();
            }
        });
        return rootView;
    }

    private void searchAttendanceDetails() {
        try {
            if (Methods.isNetworkAvailable(getContext())) {
                Methods.showProgressDialog(getContext(), getString(R.string.message_retrieving_attendance), false);
                String emp_id = AppPreferences.getEmpId(getContext());

                // The shared formatters are also used elsewhere, and EventsDialog sets
                // LOCAL_DATE_FORMAT to the device zone, so both zones are set again on every
                // search.
                DateTimeFormats.DATE_TIME_FORMAT.setTimeZone(TimeZone.getDefault());
                DateTimeFormats.LOCAL_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));

                // Covers whole days: from the first second of the start day to the last second of
                // the end day, both parsed in the device zone.
                String startDateStr = startDate.getText().toString() + " 00:00:00";
                String endDateStr = endDate.getText().toString() + " 23:59:59";
                final Date startDate = DateTimeFormats.DATE_TIME_FORMAT.parse(startDateStr);
                final Date endDate = DateTimeFormats.DATE_TIME_FORMAT.parse(endDateStr);

                // Re-formatted in GMT, so local midnight at UTC+05:30 goes out as 18:30 of the day
                // before.
                startDateStr = DateTimeFormats.LOCAL_DATE_FORMAT.format(startDate);
                endDateStr = DateTimeFormats.LOCAL_DATE_FORMAT.format(endDate);

                String url = APIs.getBaseUrl(getContext()) + APIs.URL_GET_ATTENDANCE +
                        "?general_employemnet_id=" + emp_id +
                        "&startDate=" + startDateStr +
                        "&endDate=" + endDateStr;
                AppRequestQueue.processJsonArrayRequest(getContext(), Request.Method.GET, url, null, new VolleyResponse.OnJsonArrayResponseListener() {
                    @Override
                    public void onJsonArrayResponse(JSONArray response) {
                        Methods.hideProgressDialog();
                        // A null response only hides the progress dialog and leaves the list as it
                        // was; an empty array still replaces the adapter, which clears the list,
                        // and then shows a toast.
                        if (response != null) {
                            try {
                                AttendanceAdapter attendanceAdapter = new AttendanceAdapter(getContext(), response);
                                recyclerView.setAdapter(attendanceAdapter);
                                if (response.length() == 0) {
                                    Toast.makeText(context, "No Attendance Details", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                Methods.openNetworkDialog(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Methods.hideProgressDialog();
            Toast.makeText(context, R.string.message_something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the model's own Date object, not a copy, so the picker's change lands in the model
     * directly.
     */
    private void showDateSelect(Date date) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setDate(date, this);
        newFragment.show(getChildFragmentManager(), "datePicker");
    }

    private void notifyDateUpdate() {
        // Re-runs the setter with the same model, which rewrites both fields and re-applies the
        // end-after-start clamp.
        setSearchDatesModel(searchDatesModel);
    }

    public void setSearchDatesModel(SearchDatesModel searchDatesModel) {
        this.searchDatesModel = searchDatesModel;
        // A missing start leaves the start field unchanged.
        if (searchDatesModel.getStartDateTime() != null) {
            startDate.setText(DateTimeFormats.DATE_FORMAT.format(searchDatesModel.getStartDateTime()));
        }
        if (searchDatesModel.getEndDateTime() != null) {
            // Whenever an end date exists, a start date must exist too, as it is read here without
            // a check. Example: start on the 10th and end on the 5th sets the end to the start's
            // exact time, in place, so the model changes as well.
            if (searchDatesModel.getStartDateTime().after(searchDatesModel.getEndDateTime())) {
                searchDatesModel.getEndDateTime().setTime(searchDatesModel.getStartDateTime().getTime());
            }
            endDate.setText(DateTimeFormats.DATE_FORMAT.format(searchDatesModel.getEndDateTime()));
        }
    }

    /**
     * Date picker bound to one Date of its owner's model and to the owner itself, to call back
     * after a pick.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        AttendanceDialog dialog;

        /**
         * Seeded in setDate; its time of day is kept when a new day is picked.
         */
        private Calendar calendar = Calendar.getInstance();
        private Date date;

        /**
         * setDate must run before the first show; when the system rebuilds the fragment, date is
         * null and the saved "isEndDate" flag decides which of the owner's dates to bind again.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Made anew by the system, e.g. on rotation: it edits the same end of its owner's range.
            if (date == null) {
                AttendanceDialog owner = (AttendanceDialog) getParentFragment();
                setDate(savedInstanceState.getBoolean("isEndDate") ? owner.searchDatesModel.getEndDateTime() : owner.searchDatesModel.getStartDateTime(), owner);
            }
            // Use the date given in setDate as the default date in the picker
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no
            // adjustment is needed.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only the year, month and day change, so the previous time of day stays; setTime then
            // updates the model's shared Date before the owner refreshes.
            calendar.set(year, month, day);
            date.setTime(calendar.getTimeInMillis());
            dialog.notifyDateUpdate();
        }

        public void setDate(Date date, AttendanceDialog dialog) {
            this.date = date;
            calendar.setTime(date);
            this.dialog = dialog;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Identity comparison: true only when this is the very Date object the model holds as
            // its end, which holds because setDate stores the model's object.
            outState.putBoolean("isEndDate", date == dialog.searchDatesModel.getEndDateTime());
        }
    }
}
