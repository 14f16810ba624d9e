/*
 * Collects a company name and a host name, prefilled from saved preferences, and checks them in
 * order. A valid pair is handed as a JSON object to the hosting activity. That activity is taken
 * as the FragmentCommunicator in onActivityCreated and receives a "refresh" message with
 * companyName, hostName and isSecure. Each submit first clears both error labels, so a failing
 * input shows only the first field that failed, and a valid pair shows none.
 */
package com.app.fcpl.ams.dialogs;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.app.fcpl.ams.R;
import com.app.fcpl.ams.classes.AppPreferences;
import com.app.fcpl.ams.classes.FragmentCommunicator;
import com.app.fcpl.ams.constants.Methods;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsDialog extends DialogFragment {
    private EditText companyName, hostName;
    private TextInputLayout companyNameLay, hostNameLay;
    private FragmentCommunicator communicator;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity must implement FragmentCommunicator, or this cast throws
        // ClassCastException once the dialog is attached.
        communicator = (FragmentCommunicator) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_settings, null);
        // The no-title feature is requested here, before the dialog's content view is set, because
        // a window feature can no longer be requested after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.AnimRightBottomMiddle;

        companyName = (EditText) rootView.findViewById(R.id.companyName);
        hostName = (EditText) rootView.findViewById(R.id.hostName);
        companyNameLay = (TextInputLayout) rootView.findViewById(R.id.companyNameLay);
        hostNameLay = (TextInputLayout) rootView.findViewById(R.id.hostNameLay);

        TextView submitBtn = (TextView) rootView.findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String company = companyName.getText().toString().trim();
                    // Lowercasing with Locale.ROOT gives the same result on every device language;
                    // a Turkish locale, for example, would otherwise turn "I" into a dotless i.
                    String host = hostName.getText().toString().trim().toLowerCase(Locale.ROOT);

                    // Both errors are cleared before checking, so a label from an earlier press
                    // does not stay once that field is corrected.
                    hostNameLay.setErrorEnabled(false);
                    companyNameLay.setErrorEnabled(false);

                    // The company is checked before the host. An empty or invalid company stops
                    // here, so the host field gets no error even if it is also wrong.
                    if(!"".equals(company)){
                        if(Methods.isValidCompanyName(company)){

                            if(!"".equals(host)){
                                if(Methods.isValidHostName(host)){
                                    JSONObject settings = new JSONObject();
                                    settings.put("companyName", company);
                                    settings.put("hostName", host);
                                    // isSecure is always sent as true; nothing in this dialog lets
                                    // the user change it.
                                    settings.put("isSecure",true);

                                    // This handler does not dismiss the dialog after a valid
                                    // submit; it only passes the settings on.
                                    communicator.respond("refresh", settings);
                                }else{
                                    hostNameLay.setError("Invalid Host Name. ");
                                    hostNameLay.setErrorEnabled(true);
                                }
                            }else{
                                hostNameLay.setError("Please insert Host Name. ");
                                hostNameLay.setErrorEnabled(true);
                            }
                        }else{
                            companyNameLay.setError("Invalid Company Name. ");
                            companyNameLay.setErrorEnabled(true);
                        }
                    }else{
                        companyNameLay.setError("Please insert Company Name. ");
                        companyNameLay.setErrorEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        TextView cancelBtn = (TextView) rootView.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        initializeSettings();

        return rootView;
    }

    /**
     * Runs on every view creation. append leaves the cursor after the restored text. The isEmpty
     * checks need AppPreferences to return non-null strings, since a null would throw here.
     */
    private void initializeSettings() {
        String cName = AppPreferences.getCompanyName(getContext());
        String hName = AppPreferences.getHostName(getContext());

        if(!cName.isEmpty()){
            companyName.append(cName);
        }

        if(!hName.isEmpty()){
            hostName.append(hName);
        }
    }
}
