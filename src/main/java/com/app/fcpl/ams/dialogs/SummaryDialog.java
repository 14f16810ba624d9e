/*
 * Full-screen dialog that fetches a summary list for the saved email address over a chosen date
 * range and shows it in a RecyclerView. Each date field opens a child DatePickerFragment that
 * edits the start or end Date of the shared SearchDatesModel in place. The picker then calls back
 * so both fields are redrawn, and an end date before the start is pulled up to it. On search, the
 * displayed day strings are widened to the start and end of the day in the device zone,
 * reformatted in GMT and sent as query parameters. A non-null response replaces the list adapter.
 */
package com.app.fcpl.ams.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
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
import com.app.fcpl.ams.adapters.SummaryAdapter;
import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.AppRequestQueue;
import com.app.fcpl.ams.classes.SearchDatesModel;
import com.app.fcpl.ams.classes.VolleyResponse;
import com.app.fcpl.ams.constants.APIs;
import com.app.fcpl.ams.constants.DateTimeFormats;
import com.app.fcpl.ams.constants.Methods;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;

public class SummaryDialog extends DialogFragment {
    /**
     * These fields are static, so they hold the views of the most recently created dialog, and
     * every instance writes through them.
     */
    public static EditText startDate, endDate;
    private Animation animation;
    private RecyclerView recyclerView;
    private SearchDatesModel searchDatesModel;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_summary, null);
        // Kept so the response callback and the catch block have a context for their toasts.
        context = view.getContext();

        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimRightBottomMiddle;

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_change);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        startDate = (EditText) view.findViewById(R.id.start_date);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateSelect(searchDatesModel.getStartDateTime());
            }
        });

        endDate = (EditText) view.findViewById(R.id.end_date);
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateSelect(searchDatesModel.getEndDateTime());
            }
        });

        // The model is created after the click listeners are attached but before any click can
        // happen, so the listeners always see it. setSearchDatesModel then fills the fields from
        // whatever dates it starts with.
        searchDatesModel = new SearchDatesModel();
        setSearchDatesModel(searchDatesModel);

        final Button searchButton = (Button)view.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchButton.startAnimation(animation);
                searchSummaryDetails();
            }
        });

        return view;
    }

    private void searchSummaryDetails(){
        try{
            if(Methods.isNetworkAvailable(getContext())){
                // Every path after this must hide the progress dialog; both the response callback
                // and the catch block do.
                Methods.showProgressDialog(getContext(),getString(R.string.message_retrieving_summary),false);

                String email = AppPreferences.getEmailAdrs(getContext());

                DateFormat formatter = DateTimeFormats.DATE_TIME_FORMAT;
                DateFormat localFormatter = DateTimeFormats.LOCAL_DATE_FORMAT;

                // These zones are set on the shared formatter instances in DateTimeFormats, so
                // they stay set for any other code that uses them.
                formatter.setTimeZone(TimeZone.getDefault());
                localFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                // The field text comes from DATE_FORMAT, so DATE_TIME_FORMAT must accept that text
                // followed by a time. Widening to 00:00:00 and 23:59:59 makes the range cover both
                // whole days.
                String sDate = startDate.getText().toString() + " 00:00:00";
                String eDate = endDate.getText().toString() + " 23:59:59";

                // A ParseException here is caught below, which hides the progress dialog and says so.
                Date sDateUtc = formatter.parse(sDate);
                Date eDateUtc = formatter.parse(eDate);

                // The text is parsed in the device zone and formatted in GMT. At +05:30, for
                // example, a local start of 00:00:00 becomes 18:30:00 on the day before.
                String fromDate = localFormatter.format(sDateUtc);
                String toDate = localFormatter.format(eDateUtc);

                String url = APIs.getBaseUrl(getContext()) + APIs.URL_GET_SUMMARY
                        + "?userEmail=" + Uri.encode(email) + "&startDate=" + fromDate
                        + "&endDate=" + toDate;

                AppRequestQueue.processJsonArrayRequest(getContext(), Request.Method.GET, url,
                        null, new VolleyResponse.OnJsonArrayResponseListener() {
                            @Override
                            public void onJsonArrayResponse(JSONArray response) {
                                Methods.hideProgressDialog();
                                // A null response leaves the old list as it is. An empty array
                                // still replaces the adapter, which clears the list, and also
                                // shows a toast.
                                if (response != null) {
                                    SummaryAdapter adapter = new SummaryAdapter(getContext(), response);
                                    recyclerView.setAdapter(adapter);

                                    if(response.length() == 0){
                                        Toast.makeText(context, "No Summary Details", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });

            }else{
                Methods.openNetworkDialog(getContext());
            }
        }catch (Exception e){
            e.printStackTrace();
            Methods.hideProgressDialog();
            Toast.makeText(context, R.string.message_something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the model's own Date object, so the picker changes it in place instead of returning a
     * new value.
     */
    private void showDateSelect(Date date){
        DatePickerFragment pickerFragment = new DatePickerFragment();
        pickerFragment.setDate(date, this);
        pickerFragment.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Child picker that edits one Date of the owning dialog's model. Its calendar starts at the
     * current time and is moved to the given date by setDate. setDate must be called before show,
     * unless the fragment is rebuilt from saved state.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
        private Calendar calendar;
        private Date date;
        SummaryDialog dialog;

        public DatePickerFragment() {
            calendar = Calendar.getInstance();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Made anew by the system, e.g. on rotation: it edits the same end of its owner's range.
            if (date == null) {
                SummaryDialog owner = (SummaryDialog) getParentFragment();
                setDate(savedInstanceState.getBoolean("isEndDate") ? owner.searchDatesModel.getEndDateTime() : owner.searchDatesModel.getStartDateTime(), owner);
            }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The month arrives zero-based from DatePickerDialog. The hour, minute and second
            // already in the calendar are kept; only the day changes.
            calendar.set(year,month,day);
            // Writing into the shared Date updates the model directly; notifyDateUpdate then only
            // redraws and clamps.
            date.setTime(calendar.getTimeInMillis());
            dialog.notifyDateUpdate();
        }

        public void setDate(Date date, SummaryDialog dialog) {
            this.date = date;
            calendar.setTime(date);
            this.dialog = dialog;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // This is a reference comparison. It is true only if the getter returns the same Date
            // object that setDate received, and that is how a rebuilt picker knows which end of
            // the range to edit.
            outState.putBoolean("isEndDate", date == dialog.searchDatesModel.getEndDateTime());
        }
    }

    private void notifyDateUpdate() {
        setSearchDatesModel(searchDatesModel);
    }

    /**
     * Redraws both fields from the model. If the end date is before the start, the end Date is set
     * to the start's time; a start on the 10th with an end on the 8th then shows the 10th in both
     * fields.
     */
    public void setSearchDatesModel(SearchDatesModel searchDatesModel) {
        this.searchDatesModel = searchDatesModel;
        if(searchDatesModel.getStartDateTime() != null){
            startDate.setText(DateTimeFormats.DATE_FORMAT.format(searchDatesModel.getStartDateTime()));
        }
        if(searchDatesModel.getEndDateTime() != null){
            if(searchDatesModel.getStartDateTime().after(searchDatesModel.getEndDateTime())){
                searchDatesModel.getEndDateTime().setTime(searchDatesModel.getStartDateTime().getTime());
            }
            endDate.setText(DateTimeFormats.DATE_FORMAT.format(searchDatesModel.getEndDateTime()));
        }
    }
}
