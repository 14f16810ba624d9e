package com.app.fcpl.ams.tracking;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Directions answer. Each route becomes a JSONObject whose "route" is the list of its
 * points ("lat", "lng"), decoded in order from the steps' encoded polylines, and whose "distance"
 * is the sum of its legs' distances in metres.
 */
public class DirectionsJSONParser {

    public List<JSONObject> parse(JSONObject jObject) throws JSONException {
        List<JSONObject> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            double distance = 0;
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONObject jLeg = jLegs.getJSONObject(j);
                distance += jLeg.getJSONObject("distance").getDouble("value");
                JSONArray jSteps = jLeg.getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (LatLng latLng : decodePoly(polyline)) {
                        HashMap<String, String> point = new HashMap<>();
                        point.put("lat", Double.toString(latLng.latitude));
                        point.put("lng", Double.toString(latLng.longitude));
                        path.add(point);
                    }
                }
            }
            JSONObject route = new JSONObject();
            route.put("route", path);
            route.put("distance", distance);
            routes.add(route);
        }
        return routes;
    }

    /**
     * Encoded polyline: each coordinate is the difference from the previous one, in 1e-5 degrees,
     * zigzag signed and written in 5-bit groups, each plus 63, the last group of a value without
     * the 0x20 bit.
     */
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int c = 0; c < 2; c++) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[c] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
