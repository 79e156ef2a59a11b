/*
 * Holds a list of Nawa records and converts it to and from a JSON object under the naves key.
 * toJSON joins each record's own toJSON with commas. fromJSON clears the list first, reads kod,
 * nazwa and pow as required fields, and reads id and id_pola as optional.
 */
package model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaNaw {
    private ArrayList<Nawa> nawy = new ArrayList<>();

    public String toJSON() {
        StringBuilder sb = new StringBuilder();
        boolean isAtLeastOneElement = false;

        sb.append("{\"naves\":[");
        for (Nawa n: nawy) {
            sb.append(n.toJSON());
            sb.append(",");
            isAtLeastOneElement = true;
        }

        // Removes the comma after the last record; an empty list gives an empty naves array.
        if (isAtLeastOneElement) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]}");
        return sb.toString();
    }

    public ArrayList<Nawa> getNawy() {
        return nawy;
    }

    /**
     * Replaces the list reference, so a list taken earlier from getNawy no longer reflects this
     * object.
     */
    public void setNawy(ArrayList<Nawa> nawy) {
        this.nawy = nawy;
    }

    public void fromJSON(JSONObject obj, DictionaryList areas) {
        try {
            nawy.clear();
            if (obj.has("naves")) {
                JSONArray arr = obj.getJSONArray("naves");
                for(int i=0; i < arr.length(); i++) {
                    String jsonCode = arr.getJSONObject(i).getString("kod");
                    // A missing id defaults to 0, and getLong also parses the quoted ids that
                    // Nawa.toJSON writes.
                    Long jsonId = arr.getJSONObject(i).has("id") ? arr.getJSONObject(i).getLong("id") : 0L;
                    Long jsonIdPola = arr.getJSONObject(i).has("id_pola") ? arr.getJSONObject(i).getLong("id_pola") : 0L;
                    String jsonName = arr.getJSONObject(i).getString("nazwa");
                    String jsonPow = arr.getJSONObject(i).getString("pow");

                    Nawa newNawa = new Nawa(jsonId, jsonIdPola, jsonName, jsonCode, jsonPow);
                    nawy.add(newNawa);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("JSONException!","ListaNaw.fromJSON: "+e.toString());
        }
    }
}
