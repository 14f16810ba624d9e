/*
 * These tests cover the attendance, summary and jobs dialogs that ProfileActivity opens from its
 * menu, all answered by the stub server. setUp records a full day (Day In, a Job Start with an
 * event, a Job End and a Day Out), then a Day In alone on the following day. The search helper
 * clicks the menu item, finds the dialog by its tag, sets both date fields through the child
 * "datePicker" fragment and presses Search. choose takes months numbered from 1 and converts them
 * for the DatePicker. The controller is kept so that one test can recreate the profile.
 */
package com.app.fcpl.ams;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.fcpl.ams.classes.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The attendance history, the summary and the jobs of a day, opened from the profile. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDialogsTest {
    private Context context;
    private ActivityController<ProfileActivity> controller;
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        context = TestHelper.setUp();
        TestHelper.signIn(context);
        // The day's stamps are eight hours apart from Day In to Day Out and two hours apart from
        // Job Start to Job End. The summary test checks both times.
        TestHelper.record(1, "2026-12-10T08:00:00.000Z", "2026-12-10", "08:30:00", "Head office");
        // record returns the stored JSON, so the event fields put on it here go out with this Job
        // Start record.
        TestHelper.record(3, "2026-12-10T10:00:00.000Z", "2026-12-10", "10:30:00", "Client site")
                .put("eventId", "EVT100").put("eventName", "Server room audit").put("eventLocation", "Head office")
                .put("eventStartDateTime", "2026-12-10T05:00:00.000Z").put("eventEndDateTime", "2026-12-10T06:00:00.000Z");
        TestHelper.record(4, "2026-12-10T12:00:00.000Z", "2026-12-10", "12:30:00", "Client site");
        TestHelper.record(2, "2026-12-10T16:00:00.000Z", "2026-12-10", "16:30:00", "Head office");
        TestHelper.record(1, "2026-12-11T08:00:00.000Z", "2026-12-11", "08:30:00", "Head office");
        // The profile is created after the records exist, so every dialog it opens searches over
        // them.
        controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        profile = controller.get();
    }

    /** Opens the dialog from the menu and picks the dates through its date pickers. */
    private View search(int menuItem, String tag, int[] from, int[] to) {
        shadowOf(profile).clickMenuItem(menuItem);
        FragmentManager fragments = profile.getSupportFragmentManager();
        fragments.executePendingTransactions();
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
        pick(dialog, R.id.start_date, from);
        pick(dialog, R.id.end_date, to);
        dialog.getView().findViewById(R.id.search).performClick();
        return dialog.getView();
    }

    private void pick(DialogFragment dialog, int field, int[] date) {
        dialog.getView().findViewById(field).performClick();
        // Executing the child fragment manager's pending transactions shows the date picker, so
        // choose can look it up.
        dialog.getChildFragmentManager().executePendingTransactions();
        choose(dialog, date);
    }

    private void choose(DialogFragment dialog, int[] date) {
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) dialog.getChildFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // DatePicker months run from 0, so the month from 1 to 12 is lowered by one; for example,
        // 12 becomes 11.
        picker.updateDate(date[0], date[1] - 1, date[2]);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Confirming posts work to the main thread, and idling runs it so the field shows the
        // picked date before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView waitForList(View view) throws Exception {
        final RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The adapter is set only after the server's answer is handled, including an empty answer.
        TestHelper.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void attendanceHistoryNewestFirst() throws Exception {
        View view = search(R.id.item_attendance, "Attendance Dialog", new int[]{2026, 12, 10}, new int[]{2026, 12, 11});
        assertEquals("2026-12-10", TestHelper.text(view, R.id.start_date));
        RecyclerView list = waitForList(view);
        // The range includes its end day, so all five records come back.
        assertEquals(5, list.getAdapter().getItemCount());
        View newest = TestHelper.row(list, 0);
        // Row 0 is the following day's Day In because the list is sorted newest first, and a Day
        // In status is drawn in the primary green.
        assertEquals("Day In", TestHelper.text(newest, R.id.status));
        assertEquals("2026-12-11", TestHelper.text(newest, R.id.date));
        assertEquals(context.getResources().getColor(R.color.colorPrimaryGreen), ((TextView) newest.findViewById(R.id.status)).getCurrentTextColor());
        assertEquals("Day Out", TestHelper.text(TestHelper.row(list, 1), R.id.status));
    }

    /** An end date before the start is moved up to the start; an empty answer says so. */
    @Test
    public void emptyRangeSaysSo() throws Exception {
        // The end day is picked one day before the start day.
        View view = search(R.id.item_attendance, "Attendance Dialog", new int[]{2026, 11, 2}, new int[]{2026, 11, 1});
        // The dialog moved the end date up to equal the start date.
        assertEquals("2026-11-02", TestHelper.text(view, R.id.end_date));
        waitForList(view);
        // The empty answer still sets the adapter and then shows this toast.
        assertEquals("No Attendance Details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownEmployeeGetsTheServersError() throws Exception {
        // The server does not know this employee id and refuses it. The app shows the server's
        // message after "ERROR : ".
        AppPreferences.setEmpId(context, "EMP999");
        search(R.id.item_attendance, "Attendance Dialog", new int[]{2026, 12, 10}, new int[]{2026, 12, 11});
        TestHelper.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ERROR : Unauthorized", ShadowToast.getTextOfLatestToast());
    }

    /** Turned while a date picker is open: the day picked after the turn still reaches the field. */
    @Test
    public void pickerOpenAcrossATurn() {
        int[] items = {R.id.item_attendance, R.id.item_summary};
        String[] tags = {"Attendance Dialog", "Summary Dialog"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(profile).clickMenuItem(items[i]);
            profile.getSupportFragmentManager().executePendingTransactions();
            DialogFragment dialog = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(tags[i]);
            // The end-date picker is opened but not confirmed before the activity is recreated.
            dialog.getView().findViewById(R.id.end_date).performClick();
            dialog.getChildFragmentManager().executePendingTransactions();
            // recreate destroys the activity and builds it again. The old dialog reference is
            // stale, so the restored dialog is looked up again by its tag.
            profile = controller.recreate().get();
            dialog = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(tags[i]);
            // choose finds the picker through the restored dialog's child manager, which proves
            // the picker was restored with it and still writes to its field.
            choose(dialog, new int[]{2030, 1, 15});
            assertEquals("2030-01-15", TestHelper.text(dialog.getView(), R.id.end_date));
            // Dismissing clears the dialog away, so the next pass starts from a plain profile.
            dialog.dismiss();
        }
    }

    /** The summary's days with spent time, then each day's jobs with total, job and idle time. */
    @Test
    public void summaryAndJobsOfADay() throws Exception {
        RecyclerView list = waitForList(search(R.id.item_summary, "Summary Dialog", new int[]{2026, 12, 10}, new int[]{2026, 12, 11}));
        // One row per day in the range.
        assertEquals(2, list.getAdapter().getItemCount());
        View open = TestHelper.row(list, 0);
        assertEquals("2026-12-11", TestHelper.text(open, R.id.startDate));
        // The following day has no Day Out yet, so its end fields are hidden.
        assertEquals(View.GONE, open.findViewById(R.id.endLayout).getVisibility());
        View closed = TestHelper.row(list, 1);
        assertEquals("16:30:00", TestHelper.text(closed, R.id.endTime));
        // Day In to Day Out spans eight hours.
        assertEquals("08 hours, 00 minutes, 00 seconds", TestHelper.text(closed, R.id.spentTime));

        closed.findViewById(R.id.jobsBtn).performClick();
        profile.getSupportFragmentManager().executePendingTransactions();
        View jobs = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("JobsDialog")).getView();
        RecyclerView jobList = waitForList(jobs);
        // Total time is eight hours, and the job takes two of them. The idle time is the
        // difference, 8 − 2 = 6 hours.
        assertEquals("08 hours, 00 minutes, 00 seconds", TestHelper.text(jobs, R.id.totalTime));
        assertEquals("02 hours, 00 minutes, 00 seconds", TestHelper.text(jobs, R.id.jobsTime));
        assertEquals("06 hours, 00 minutes, 00 seconds", TestHelper.text(jobs, R.id.idleTime));
        View job = TestHelper.row(jobList, 0);
        // The note and the event come from the day's Job Start record.
        assertEquals("note 3", TestHelper.text(job, R.id.startJobNote));
        assertEquals("Server room audit", TestHelper.text(job, R.id.event_name));
        assertEquals("02 hours, 00 minutes, 00 seconds", TestHelper.text(job, R.id.spentTime));
        ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("JobsDialog")).dismiss();

        open.findViewById(R.id.jobsBtn).performClick();
        profile.getSupportFragmentManager().executePendingTransactions();
        View none = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("JobsDialog")).getView();
        waitForList(none);
        // The following day has no jobs, so the time totals are hidden and a toast says so.
        assertEquals(View.GONE, none.findViewById(R.id.timeLayout).getVisibility());
        assertEquals("No Job Details", ShadowToast.getTextOfLatestToast());

        // Closed before its empty answer comes, the jobs dialog is left alone.
        open.findViewById(R.id.jobsBtn).performClick();
        profile.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("JobsDialog")).dismiss();
        profile.getSupportFragmentManager().executePendingTransactions();
        TestHelper.waitFor(() -> !TestHelper.progress().isShowing());
    }
}
