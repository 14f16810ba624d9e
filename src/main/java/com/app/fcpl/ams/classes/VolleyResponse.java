package com.app.fcpl.ams.classes;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks of AppRequestQueue: a successful JSON object or JSON array response.
 */
public class VolleyResponse {

    public interface OnJsonObjectResponseListener {
        void onJsonObjectResponse(JSONObject response);
    }

    public interface OnJsonArrayResponseListener {
        void onJsonArrayResponse(JSONArray response);
    }
}
