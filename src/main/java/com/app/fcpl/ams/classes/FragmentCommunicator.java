/*
 * Callback a host implements to receive JSON from a tagged fragment.
 */
package com.app.fcpl.ams.classes;

import org.json.JSONObject;

public interface FragmentCommunicator {

    void respond(String fromFragmentTag, JSONObject jsonObject);
}
