/*
 * Turns a directions-style JSON response into point lists for drawing routes. parse walks routes,
 * then legs, then steps, and decodes each step's encoded polyline with decodePoly. It appends
 * every point to a single flat list per route as a map with "lat" and "lng" strings. Points of all
 * legs and steps in a route are joined in order. Any parse error ends the walk, and only the
 * routes finished up to that point are returned.
 */
package com.tallalin.taskme.adapter;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsJSONParser {

    /**
     * Receives a JSONObject and returns a list of lists containing latitude and longitude
     */
    public List<List<HashMap<String, String>>> parse (JSONObject jObject)
    {

        // A route is only added after all of its legs are read, so a route cut off by an exception
        // is dropped while earlier routes are kept.
        List<List<HashMap<String, String>>> routes = new ArrayList<> ();
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;
        try
        {
            jRoutes = jObject.getJSONArray ("routes");
            // Loop through the routes
            for (int i = 0; i < jRoutes.length (); i++)
            {

                jLegs = ((JSONObject) jRoutes.get (i)).getJSONArray ("legs");
                List path = new ArrayList<HashMap<String, String>> ();
                // Loop through the legs of the route
                for (int j = 0; j < jLegs.length (); j++)
                {

                    jSteps = ((JSONObject) jLegs.get (j)).getJSONArray ("steps");
                    // Loop through the steps of the leg
                    for (int k = 0; k < jSteps.length (); k++)
                    {

                        String polyline = "";
                        // A non-string "points" value throws ClassCastException, which the generic
                        // catch below swallows.
                        polyline = (String) ((JSONObject) ((JSONObject) jSteps.get (k)).get ("polyline")).get ("points");
                        List<LatLng> list = decodePoly (polyline);
                        // Populate Points to the route.
                        for (int l = 0; l < list.size (); l++)
                        {
                            HashMap<String, String> hm = new HashMap<> ();
                            hm.put ("lat", Double.toString (list.get (l).latitude));
                            hm.put ("lng", Double.toString (list.get (l).longitude));
                            path.add (hm);
                        }
                    }
                }
                routes.add (path);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace ();
        }
        catch (Exception e){
        }

        return routes;
    }

    /**
     * Method to decode polyline points
     */
    private List<LatLng> decodePoly (String encoded)
    {

        // Each coordinate is a signed delta in units of 1e-5 degrees, stored as 5-bit chunks with
        // the lowest first; each character is chunk+63, and every chunk except the last has 0x20
        // set.
        List<LatLng> poly = new ArrayList<> ();
        int index = 0, len = encoded.length ();
        int lat = 0, lng = 0;

        while (index < len)
        {
            int b, shift = 0, result = 0;
            do
            {
                // Truncated input runs past the end and throws StringIndexOutOfBoundsException,
                // which parse's generic catch absorbs.
                b = encoded.charAt (index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit is the sign: result 4 gives 2, while an odd result such as 3 gives ~1
            // = -2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            // Deltas accumulate, so each point is relative to the one before and the first is
            // relative to 0.
            lat += dlat;

            shift = 0;
            result = 0;
            do
            {
                b = encoded.charAt (index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // Scales the integers back to degrees: a lat of 3850000 becomes 38.5.
            LatLng p = new LatLng ((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add (p);
        }
        return poly;
    }
}
