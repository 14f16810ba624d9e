/*
 * These tests cover LoginActivity: its launch screen, the skip to the profile when a user is
 * already signed in, the settings dialog's checks and what it saves, and sign-in through the
 * Google result and then the portal. The signInAs helper stores a host and the secure protocol
 * before it builds the activity. It then takes the launch's permission request off the queue,
 * presses sign-in and answers the sign-in request with a made-up account. The tests read the
 * outcome from the activity's state, from the started intents and from AppPreferences.
 */
package com.app.fcpl.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.constants.APIs;
import com.app.fcpl.ams.constants.Variables;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = TestHelper.setUp();
    }

    /** The README's start command: the launcher screen, printed; it asks for the location. */
    @Test
    public void startShowsTheLauncherScreen() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        StringBuilder screen = new StringBuilder("Screen: " + activity.getTitle());
        // Only visible text is collected, so the printout matches what a user sees.
        printTexts(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
        assertTrue(screen.toString().contains("Sign in"));
        assertFalse(activity.isFinishing());
        // The platform's runtime-permission request is the first activity started on launch.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * The walk is depth first. A view that is not VISIBLE ends the walk for its whole subtree,
     * empty texts are skipped, and each text goes on its own indented line. The loop's instanceof
     * check lets views that are not groups skip the loop.
     */
    private static void printTexts(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("\n  ").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i), screen);
        }
    }

    @Test
    public void signedInUserGoesStraightToTheProfile() {
        TestHelper.signIn(context);
        // Only create() runs, yet the activity is already finishing, so the redirect happens
        // during creation.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Without a host name, sign-in opens the settings; the dialog shows its errors, then saves. */
    @Test
    public void settingsShowErrorsThenSave() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.signInBtn).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Settings Dialog");
        View view = dialog.getView();

        ((EditText) view.findViewById(R.id.companyName)).setText("Finetech 2");
        view.findViewById(R.id.submitBtn).performClick();
        // The first company name tried is refused with this error text.
        assertEquals("Invalid Company Name. ", ((TextInputLayout) view.findViewById(R.id.companyNameLay)).getError().toString());

        ((EditText) view.findViewById(R.id.companyName)).setText("Finetech");
        ((EditText) view.findViewById(R.id.hostName)).setText("fine.tech");
        view.findViewById(R.id.submitBtn).performClick();
        // The second company name clears its error, but a host name containing a dot is refused.
        // Nothing is saved while any field is invalid.
        assertNull(((TextInputLayout) view.findViewById(R.id.companyNameLay)).getError());
        assertEquals("Invalid Host Name. ", ((TextInputLayout) view.findViewById(R.id.hostNameLay)).getError().toString());
        assertEquals("", AppPreferences.getHostName(context));

        ((EditText) view.findViewById(R.id.hostName)).setText(" FineTech ");
        view.findViewById(R.id.submitBtn).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("finetech", AppPreferences.getHostName(context));
        // Saving switches on the secure protocol, and the base URL is then built with https around
        // the stored host.
        assertTrue(AppPreferences.isSecureProtocol(context));
        assertEquals("https://finetech.attendance-portal.example", APIs.getBaseUrl(context));
        // The protocol follows the setting; a local development host goes by its own name.
        AppPreferences.setSecureProtocol(context, false);
        AppPreferences.setHostName(context, "devboxone");
        assertEquals("http://devboxone", APIs.getBaseUrl(context));
        // The company name is copied onto the login screen, and the dialog is closed.
        assertEquals("Finetech", ((TextView) activity.findViewById(R.id.companyName)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Settings Dialog"));
    }

    private LoginActivity signInAs(String email) throws Exception {
        AppPreferences.setHostName(context, "finetech");
        AppPreferences.setSecureProtocol(context, true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // Taking the launch's permission request off the queue means the next request read here is
        // the sign-in one.
        shadow.getNextStartedActivity();
        activity.findViewById(R.id.signInBtn).performClick();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
        // The request code tells the activity that the result belongs to Google sign-in.
        assertEquals(Variables.RC_GOOGLE_SIGN_IN, request.requestCode);
        // receiveResult delivers the result to onActivityResult with the email, display name and
        // ID token that the portal lookup uses.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Google Name")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "id-token"));
        return activity;
    }

    @Test
    public void signInThroughThePortalOpensTheProfile() throws Exception {
        final LoginActivity activity = signInAs(TestHelper.EMAIL);
        TestHelper.waitFor(() -> activity.isFinishing());
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPreferences.isUserLogged(context));
        // The employee id and display name come from the portal's answer, not from the Google
        // result, which carried a different name.
        assertEquals(TestHelper.EMP_ID, AppPreferences.getEmpId(context));
        assertEquals("Nimal Perera", AppPreferences.getDisplayName(context));
        assertEquals("id-token", AppPreferences.getIdToken(context));
        // The result carries no photo, so an empty photo URL is stored.
        assertEquals("", AppPreferences.getPhotoUrl(context));
    }

    @Test
    public void unknownUserGetsTheServersError() throws Exception {
        // The portal does not know this email, so the user stays on the login screen and stays
        // signed out.
        final LoginActivity activity = signInAs("stranger@elsewhere.example");
        TestHelper.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ERROR : Unauthorized", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(AppPreferences.isUserLogged(context));
    }
}
