/*
 * Keeps an ordered list of dictionary items loaded from a JSON array and finds them by label, id
 * or code. fromJSON replaces the contents. The label lists built here come from each item's
 * toString, so a label chosen from them maps back to its item through getItemByString. Lookups
 * scan in insertion order and return the first match.
 */
package model;

import android.content.Context;

import com.maxcropdata.maxcropmobile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictionaryList {
    private ArrayList<DictionaryItem> items = new ArrayList<DictionaryItem>();

    public String[] getListAsArray() {
        String[] s = new String[items.size()];
        int i = 0;
        for (DictionaryItem d: items) {
            s[i] = d.toString();
            i++;
        }
        return s;
    }

    public void add(DictionaryItem i) {
        items.add(i);
    }

    /**
     * Compares against toString, so when two items share a label the earlier one wins.
     */
    public DictionaryItem getItemByString(String itemStr) {
        if (items.size()>0) {
            for (DictionaryItem item : items) {
                if (item.toString().equals(itemStr)) {
                    return item;
                }
            }
        }
        return null;
    }

    public ArrayList<DictionaryItem> getItems() {
        return items;
    }

    public ArrayList<String> getItemsAsArray() {
        ArrayList<String> s = new ArrayList<>();

        for (DictionaryItem d: items) {
            s.add(d.toString());
        }
        return s;
    }

    public void removeFromList(DictionaryItem di) {
        items.remove(di);
    }

    public DictionaryItem getItemByID(int id) {
        for(DictionaryItem item : getItems()) {
            if (item.getId()==id) {
                return item;
            }
        }
        return null;
    }

    /**
     * The int id is widened to long for the comparison, so an id outside the int range never
     * matches.
     */
    public DictionaryItem getItemByID(long id) {
        for(DictionaryItem item : getItems()) {
            if (item.getId()==id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Falls back to the first item when no id matches; after fromJSON for areas or workType that
     * is the id-0 placeholder, and on an empty list get(0) throws IndexOutOfBoundsException.
     */
    public DictionaryItem getItemByIDNotNull(long id) {
        for(DictionaryItem item : getItems()) {
            if (item.getId()==id) {
                return item;
            }
        }
        return getItems().get(0);
    }

    /**
     * Every item's code must be non-null, since equals is called on it.
     */
    public DictionaryItem getItemByCode(String code) {
        for(DictionaryItem item : getItems()) {
            if (item.getCode().equals(code)) {
                return item;
            }
        }
        return null;
    }

    public DictionaryItem getItemByCodeNotNull(String code) {
        for(DictionaryItem item : getItems()) {
            if (item.getCode().equals(code)) {
                return item;
            }
        }
        return getItems().get(0);
    }

    public void fromJSON(String rootElement, JSONObject obj, Context c) {
        items.clear();

        try {
            // getJSONArray throws if the key is absent, which leaves the list empty because it was
            // cleared first; an exception partway through the loop keeps the items added so far.
            JSONArray arr= obj.getJSONArray(rootElement);
            // For these two roots an id-0 entry with a localized label goes first, so it becomes
            // item 0 and the NotNull lookups fall back to it.
            if (rootElement.equals("areas")) {
                items.add(new DictionaryItem(0, "", c.getString(R.string.label_area_undefined)));
            } else if (rootElement.equals("workType")) {
                items.add(new DictionaryItem(0, "", c.getString(R.string.label_worktype_undefined)));
            }

            for(int i=0; i < arr.length(); i++){
                int jsonID = arr.getJSONObject(i).getInt("id");
                String jsonCode = arr.getJSONObject(i).getString("code");
                String jsonName = arr.getJSONObject(i).getString("name");
                DictionaryItem d = new DictionaryItem(jsonID, jsonCode, jsonName);
                items.add(d);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
