/*
 * Turns a Directions JSON object into plain string maps: parse walks each route's legs and steps,
 * and decode expands each step's encoded polyline into latitude and longitude pairs that parse
 * stores as text.
 */
package parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Directions answer (routes -> legs -> steps) for the maps: one list per route, whose
 * entry 0 holds the first leg's "distance" text, entry 1 its "duration" text, and the rest the
 * "lat"/"lng" points of every step's encoded polyline, in order.
 */
public final class DirectionsParser {

    private DirectionsParser() {
    }

    public static List<List<HashMap<String, String>>> parse(JSONObject json) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = json.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            JSONArray legs = jRoutes.getJSONObject(i).getJSONArray("legs");
            List<HashMap<String, String>> path = new ArrayList<>();
            HashMap<String, String> distance = new HashMap<>();
            HashMap<String, String> duration = new HashMap<>();
            // A route without legs still gets its two header entries, left as empty maps, so point
            // entries always start at index 2.
            if (legs.length() > 0) {
                // Only the first leg's distance and duration are taken, while the points below
                // come from every leg.
                distance.put("distance", legs.getJSONObject(0).getJSONObject("distance").getString("text"));
                duration.put("duration", legs.getJSONObject(0).getJSONObject("duration").getString("text"));
            }
            path.add(distance);
            path.add(duration);
            for (int j = 0; j < legs.length(); j++) {
                JSONArray steps = legs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < steps.length(); k++) {
                    String encoded = steps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (double[] point : decode(encoded)) {
                        HashMap<String, String> p = new HashMap<>();
                        p.put("lat", Double.toString(point[0]));
                        p.put("lng", Double.toString(point[1]));
                        path.add(p);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /** Decodes an encoded polyline (5-bit chunks of zig-zag deltas, 1e-5 degrees). */
    static List<double[]> decode(String encoded) {
        List<double[]> points = new ArrayList<>();
        // lat and lng start at 0 for each string and accumulate, because each pair of values is a
        // delta from the previous point.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int c = 0; c < 2; c++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character minus 63 gives a 6-bit value: the low 5 bits carry data,
                    // least significant chunk first, and 0x20 means another chunk follows.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20 && index < encoded.length());
                // The low bit is the sign: in "A?", 'A' gives 2, so a delta of 1, and '?' gives 0,
                // making the point (0.00001, 0.0); '@' gives 1, which becomes ~0, that is -1.
                delta[c] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return points;
    }
}
