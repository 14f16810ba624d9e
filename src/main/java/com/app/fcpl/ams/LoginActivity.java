/*
 * Entry screen. A user already marked as logged in goes straight to ProfileActivity. Otherwise it
 * asks for fine location, shows the saved company name, and allows Google sign-in only once a host
 * name is saved and a network is available. SettingsDialog values come back through respond, which
 * stores them and refreshes the name. The sign-in result goes to authenticate, which posts the
 * account's email and ID token to the server, stores the employee details it returns, marks the
 * user logged in and opens the profile.
 */
package com.app.fcpl.ams;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.AppRequestQueue;
import com.app.fcpl.ams.classes.FragmentCommunicator;
import com.app.fcpl.ams.classes.VolleyResponse;
import com.app.fcpl.ams.constants.APIs;
import com.app.fcpl.ams.constants.Methods;
import com.app.fcpl.ams.constants.Variables;
import com.app.fcpl.ams.dialogs.SettingsDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: a signed-in user goes straight to the profile; otherwise the company settings and
 * the Google sign-in, whose account the portal server authenticates.
 */
public class LoginActivity extends AppCompatActivity implements FragmentCommunicator {

    private TextView companyName;
    private DialogFragment settingsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips inflating the login layout, since openProfileActivity has already
        // finished this activity.
        if (AppPreferences.isUserLogged(getApplicationContext())) {
            openProfileActivity();
            return;
        }

        setContentView(R.layout.activity_login);

        // The geofence, the attendance screen and tracking all need the fine location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Nothing here waits for the answer, and sign-in proceeds either way;
            // AttendanceActivity asks again if the permission is still missing.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Variables.RC_LOCATION_PERMISSIONS);
        }

        companyName = (TextView) findViewById(R.id.companyName);
        companyName.setText(AppPreferences.getCompanyName(getApplicationContext()));

        findViewById(R.id.settingsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsDialog();
            }
        });

        findViewById(R.id.signInBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The portal is reached through the host name, so it has to be set first.
                if ("".equals(AppPreferences.getHostName(getApplicationContext()))) {
                    openSettingsDialog();
                } else if (!Methods.isNetworkAvailable(getApplicationContext())) {
                    // Sign-in is launched only when a network is available, because authenticate
                    // calls the server right after it.
                    Methods.openNetworkDialog(LoginActivity.this);
                } else {
                    // Only the email scope is requested. The result comes back in onActivityResult
                    // under RC_GOOGLE_SIGN_IN.
                    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();
                    startActivityForResult(GoogleSignIn.getClient(LoginActivity.this, gso).getSignInIntent(), Variables.RC_GOOGLE_SIGN_IN);
                }
            }
        });
    }

    private void openSettingsDialog() {
        settingsDialog = new SettingsDialog();
        settingsDialog.show(getSupportFragmentManager(), "Settings Dialog");
    }

    private void openProfileActivity() {
        startActivity(new Intent(this, ProfileActivity.class));
        // Finishing removes the login screen from the back stack, so Back from the profile leaves
        // the app.
        finish();
    }

    @Override
    public void respond(String fromFragmentTag, JSONObject jsonObject) {
        // The three values are stored before the dialog closes, so the next sign-in tap finds the
        // host name. settingsDialog is set by openSettingsDialog, which is the only way this class
        // shows the dialog.
        if ("refresh".equals(fromFragmentTag)) {
            AppPreferences.setCompanyName(getApplicationContext(), jsonObject.optString("companyName"));
            AppPreferences.setHostName(getApplicationContext(), jsonObject.optString("hostName"));
            AppPreferences.setSecureProtocol(getApplicationContext(), jsonObject.optBoolean("isSecure"));
            settingsDialog.dismiss();
            companyName.setText(AppPreferences.getCompanyName(getApplicationContext()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed sign-in makes getResult throw ApiException, which only shows a
        // toast.
        if (requestCode == Variables.RC_GOOGLE_SIGN_IN) {
            try {
                authenticate(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
            } catch (ApiException e) {
                e.printStackTrace();
                Toast.makeText(this, "Sign in failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The portal answers with the user of the signed-in email: employee id and display name.
     */
    private void authenticate(final GoogleSignInAccount account) {
        try {
            Methods.showProgressDialog(this, getString(R.string.message_signing_in), false);
            // The ID token is saved before the request, whatever the server answers.
            AppPreferences.setIdToken(getApplicationContext(), account.getIdToken());

            JSONObject body = new JSONObject();
            body.put("email", account.getEmail());
            body.put("idToken", account.getIdToken());

            AppRequestQueue.processJsonRequest(this, Request.Method.POST,
                    APIs.getBaseUrl(getApplicationContext()) + APIs.AUTH_URL, body,
                    new VolleyResponse.OnJsonObjectResponseListener() {
                        @Override
                        public void onJsonObjectResponse(JSONObject response) {
                            Methods.hideProgressDialog();
                            // optString stores empty strings for absent fields. The email saved is
                            // the server's, and AttendanceActivity and TrackingModel send it with
                            // their requests.
                            AppPreferences.setEmpId(getApplicationContext(), response.optString("empId"));
                            AppPreferences.setDisplayName(getApplicationContext(), response.optString("displayName"));
                            AppPreferences.setEmailAdrs(getApplicationContext(), response.optString("email"));
                            // A Google account without a photo stores an empty string.
                            AppPreferences.setPhotoUrl(getApplicationContext(),
                                    account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
                            // Set last, after the profile details, so the next launch skips
                            // straight to the profile.
                            AppPreferences.setUserLogged(getApplicationContext(), true);
                            openProfileActivity();
                        }
                    });
        } catch (JSONException e) {
            // Only a failure to build the body lands here, and it is only logged.
            e.printStackTrace();
        }
    }
}
