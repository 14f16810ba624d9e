/*
 * Sends JSON requests through one shared Volley queue and shows failures to the user as short
 * toasts. processJsonRequest and processJsonArrayRequest each build a request that carries a
 * bearer token from AppPreferences. Each request passes successful responses to the caller's
 * listener and sends errors to handleVolleyError. Both enqueue through getInstance, which lazily
 * creates the singleton whose constructor builds the RequestQueue once. On Android 4.1 to 4.4 the
 * queue runs on an HTTP stack built with TLSSocketFactory; other versions use Volley's default
 * stack.
 */
package com.app.fcpl.ams.classes;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.app.fcpl.ams.constants.Methods;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppRequestQueue {
    /**
     * Process-wide singleton; the context given on the first getInstance call backs it for the
     * life of the process.
     */
    private static AppRequestQueue mAppRequestQueue;
    private static Context mContext;
    private RequestQueue mRequestQueue;

    /**
     * mContext is set before the queue is built because getRequestQueue reads it. It holds the
     * application context, so the static field keeps no Activity alive.
     */
    private AppRequestQueue(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that two threads making the first call at once still create only one
     * instance; contexts passed on later calls are ignored.
     */
    public static synchronized AppRequestQueue getInstance(Context context) {
        if (mAppRequestQueue == null) {
            mAppRequestQueue = new AppRequestQueue(context);
        }
        return mAppRequestQueue;
    }

    /**
     * The listener is called only for successful responses; every failure goes to
     * handleVolleyError, which toasts and does not notify the listener.
     */
    public static void processJsonRequest(final Context context, int method, final String url, JSONObject jsonObject, final VolleyResponse.OnJsonObjectResponseListener listener) {

        Log.d("Request", "URL : "+url);
        Log.d("Request", "Object : "+jsonObject);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("onResponse", "JSONObject : " + response.toString());
                        listener.onJsonObjectResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.i("onErrorResponse: ", error.toString());
                        handleVolleyError(context, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Read inside getHeaders, so the token is fetched when Volley builds the HTTP
                // request rather than when the request is queued.
                String idToken = AppPreferences.getIdToken(context);

                String token = "Bearer ".concat(idToken);

                Map<String, String> headerMap = super.getHeaders();
                Map<String, String> params = new HashMap<>();

                // Authorization is dropped from the base headers so the putAll below cannot
                // replace the bearer token. A base header with any other key, such as
                // Content-Type, does overwrite the value set here.
                headerMap.remove("Authorization");
                params.put("Authorization", token);
                params.put("Content-Type","application/json; charset=utf-8");
                params.putAll(headerMap);

                return params;
            }
        };

        // A 60000 ms timeout with zero retries means exactly one attempt, so the backoff
        // multiplier has no effect.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppRequestQueue.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same flow as processJsonRequest but for a JSON array body and response; its error path goes
     * straight to handleVolleyError without logging first.
     */
    public static void processJsonArrayRequest(final Context context, int method, final String url, JSONArray jsonArray, final VolleyResponse.OnJsonArrayResponseListener listener) {

        Log.d("Request", "URL : "+url);
        Log.d("Request", "Array : "+jsonArray);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(method, url, jsonArray,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("onResponse", "JSONArray : " + response.toString());
                        listener.onJsonArrayResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        handleVolleyError(context, error);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                String token = "Bearer ".concat(AppPreferences.getIdToken(context));

                Map<String, String> headerMap = super.getHeaders();
                Map<String, String> params = new HashMap<>();

                headerMap.remove("Authorization");
                params.put("Authorization", token);
                params.put("Content-Type","application/json; charset=utf-8");
                params.putAll(headerMap);

                return params;
            }
        };

        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppRequestQueue.getInstance(context).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * The shared progress dialog is hidden first, so a spinner shown before the request does not
     * stay up after a failure.
     */
    private static void handleVolleyError(final Context context, VolleyError error) {

        Methods.hideProgressDialog();

        Log.d("Volley Error","Volley Error : "+error);

        error.printStackTrace();

        String errorMessage = null;

        // Order matters because NoConnectionError is a subclass of NetworkError; checking
        // NetworkError first would hide the more specific message.
        if (error instanceof AuthFailureError) {
            errorMessage = "Authentication Failure Error";
        } else if (error instanceof NoConnectionError) {
            errorMessage = "No Connection Error";
        } else if (error instanceof NetworkError) {
            errorMessage = "Network Error";
        } else if (error instanceof ParseError) {
            errorMessage = "Parse Error";
        } else if (error instanceof ServerError) {
            errorMessage = "Server Error";
        } else if (error instanceof TimeoutError) {
            errorMessage = "Timeout Error";
        }

        NetworkResponse response = error.networkResponse;

        // A known HTTP status replaces the type-based message. For example, a ServerError with
        // status 503 becomes "Service Unavailable", while status 418 keeps "Server Error".
        if ( response != null ) {

            Log.d("ERROR", "Network Response : "+response);

            int status = response.statusCode;

            Log.d("ERROR", "Status Code: "+status);

            if (status == 400) {
                errorMessage = "Bad Request";
            }
            else if(status == 403){
                errorMessage = "Forbidden";
            }
            else if(status == 404){
                errorMessage = "Not Found";
            }
            else if(status == 500){
                errorMessage = "Internal Server Error";
            }
            else if(status == 502){
                errorMessage = "Bad Gateway";
            }
            else if(status == 401){
                errorMessage = "Unauthorized";
            }
            else if(status == 405){
                errorMessage = "Method Not Allowed";
            }
            else if(status == 503){
                errorMessage = "Service Unavailable";
            }
            else if(status == 504){
                errorMessage = "Gateway Timeout";
            }
        }

        // Fallback for when neither the error type nor the status matched, for example a plain
        // VolleyError with no network response.
        if(errorMessage == null || "null".equalsIgnoreCase(errorMessage)){

            errorMessage = "Something went wrong in Server";
        }

        Toast.makeText(context, "ERROR : "+errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Built lazily on first use; the constructor calls this, so later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {

        if (mRequestQueue == null) {

            // Covers API 16 through 19 only; these versions get the provider install and the
            // custom TLS socket factory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                try {
                    // Asks Google Play services to install an up-to-date security provider before
                    // any socket is opened.
                    ProviderInstaller.installIfNeeded(mContext.getApplicationContext());
                } catch (GooglePlayServicesRepairableException e) {

                    // Shows a notification the user can act on to repair Play services. The queue is
                    // still built below.
                    GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), mContext.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {

                    // Without Play services the queue is still built below.
                }


                HurlStack hurlStack = null;
                try {
                    // A null URL rewriter leaves request URLs unchanged; only the socket factory
                    // differs from the default stack.
                    hurlStack = new HurlStack(null,
                            new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    // If the TLS factory cannot be created, a default HurlStack is used so the
                    // queue still gets built.
                    hurlStack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurlStack = new HurlStack();
                }
                mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext(), hurlStack);
            } else {
                mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
            }
        }
        return mRequestQueue;
    }

    /**
     * Goes through getRequestQueue rather than the field, so the queue exists even if this is the
     * first use.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
