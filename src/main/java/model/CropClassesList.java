/*
 * Keeps an ordered list of CropClass objects. It offers filtered views and lookups by name, code,
 * id and bar code, each a linear scan that returns the first match. toJSON wraps each class's JSON
 * in {"classes":[...]}. fromJSON reads the same shape back, replacing the list and resolving area
 * codes through a DictionaryList.
 */
package model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CropClassesList {
    private ArrayList<CropClass> cropClasses = new ArrayList<>();

    /**
     * When showOnlyActive is false, the internal list itself is returned, so changes made by the
     * caller alter this object. When it is true, a new list of active classes is built.
     */
    public ArrayList<CropClass> getCropClasses(boolean showOnlyActive) {
        ArrayList<CropClass> selectedClasses;
        if (!showOnlyActive) selectedClasses = cropClasses;
        else {
            selectedClasses = new ArrayList<>();
            for (CropClass c : cropClasses) {
                if (c.isActive())
                    selectedClasses.add(c);
            }
        }
        return selectedClasses;
    }

    /**
     * Returns class names, taken from toString, in list order. An empty list gives an empty array.
     */
    public String[] getCropClassesAsArray(boolean showOnlyActive) {
        ArrayList<CropClass> classes = new ArrayList<>();
        for (CropClass c : cropClasses) {
            if (showOnlyActive) {
                if (c.isActive())
                    classes.add(c);
            } else classes.add(c);
        }

        String selectedClasses[] = new String[classes.size()];

        int i = 0;
        for (CropClass cc : classes) {
            selectedClasses[i++] = cc.toString();
        }

        return selectedClasses;
    }

    /**
     * Stores the given list without copying it, so a later add also appends to the caller's list.
     */
    public void setCropClasses(ArrayList<CropClass> cropClasses) {
        this.cropClasses = cropClasses;
    }

    /**
     * Matches on the name that toString returns, and returns the first class with that name.
     * Returns null when no class matches.
     */
    public CropClass getCropClassByString(String text) {
        CropClass cc = null;
        for (Iterator<CropClass> iterator = cropClasses.iterator(); iterator.hasNext(); ) {
            cc = iterator.next();
            if (cc.toString().equals(text)) {
                return cc;
            }
        }
        return null;
    }

    public void add(CropClass c) {
        cropClasses.add(c);
    }

    /**
     * Returns the first class whose code equals the argument, or null.
     */
    public CropClass getCropClassByCode(String code) {
        CropClass cc = null;
        for (Iterator<CropClass> iterator = cropClasses.iterator(); iterator.hasNext(); ) {
            cc = iterator.next();
            if (cc.getCode().equals(code)) {
                return cc;
            }
        }
        return null;
    }

    /**
     * An unknown code yields a new CropClass whose code and name are that code. The new class is
     * not added to the list.
     */
    public CropClass getCropClassByCodeNotNull(String code) {
        CropClass cc = null;
        for (Iterator<CropClass> iterator = cropClasses.iterator(); iterator.hasNext(); ) {
            cc = iterator.next();
            if (cc.getCode().equals(code)) {
                return cc;
            }
        }
        return new CropClass(code);
    }

    /**
     * An empty list produces {"classes":[]}, because the comma is cut only after at least one
     * class.
     */
    public String toJSON() {
        StringBuilder sb = new StringBuilder();
        boolean isAtLeastOneElement = false;
        sb.append("{\"classes\":[");
        for (CropClass w : cropClasses) {
            sb.append(w.toJSON());
            sb.append(",");
            isAtLeastOneElement = true;
        }
        if (isAtLeastOneElement) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]}");
        return sb.toString();
    }

    /**
     * The list is cleared before parsing. On a JSONException, the exception is logged and not
     * rethrown, so the list keeps only the classes read before the failure.
     */
    public void fromJSON(JSONObject obj, DictionaryList areas) {
        try {
            cropClasses.clear();
            JSONArray arr = obj.getJSONArray("classes");
            for (int i = 0; i < arr.length(); i++) {
                String jsonCode = arr.getJSONObject(i).getString("code");
                Long jsonId;
                // The id is optional and defaults to 0.
                if (arr.getJSONObject(i).has("id"))
                    jsonId = arr.getJSONObject(i).getLong("id");
                else
                    jsonId = 0L;
                String jsonName = arr.getJSONObject(i).getString("name");
                Double jsonPrice = arr.getJSONObject(i).getDouble("price");
                Double jsonAmount = arr.getJSONObject(i).getDouble("amount");
                Double jsonWeight = arr.getJSONObject(i).getDouble("weight");
                String jsonActiveS = arr.getJSONObject(i).getString("isActive");
                Boolean jsonActive;
                // "true" or "t", in any letter case, makes the class active. Any other text makes
                // it inactive.
                if (jsonActiveS.toLowerCase().equals("true") || jsonActiveS.toLowerCase().equals("t")) {
                    jsonActive = true;
                } else {
                    jsonActive = false;
                }

                CropClass newClass = new CropClass(jsonName, jsonWeight, jsonAmount, jsonCode, jsonPrice, jsonActive, jsonId);
                // A missing bar code becomes an empty string, so loaded classes always have a
                // non-null bar code for getCropClassByBarCode.
                if (arr.getJSONObject(i).has("barCode")) {
                    newClass.setBarCode(arr.getJSONObject(i).getString("barCode"));
                } else
                    newClass.setBarCode("");
                // jeżeli są dane o cenach w strefach
                if (arr.getJSONObject(i).has("cropPriceInAreas")) {
                    JSONArray arrPriceInArea = arr.getJSONObject(i).getJSONArray("cropPriceInAreas");
                    for (int j = 0; j < arrPriceInArea.length(); j++) {
                        // The area comes from the DictionaryList. That same instance is later
                        // compared by reference in getPriceInArea, so price lookups must use items
                        // from the same list.
                        DictionaryItem jsonArea = areas.getItemByCode(arrPriceInArea.getJSONObject(j).getString("area"));
                        Double jsonPriceInArea = arrPriceInArea.getJSONObject(j).getDouble("price");
                        newClass.addCropPricing(jsonPriceInArea, jsonArea);
                    }
                }

                this.add(newClass);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("JSONException!", "CropCLassesList.fromJSON: " + e.toString());
        }
    }

    /**
     * Searches every class, inactive ones included, by an int id. The long overload below performs
     * the same scan.
     */
    public CropClass getCropClassByID(int ID) {
        CropClass cc = null;
        for (Iterator<CropClass> iterator = getCropClasses(false).iterator(); iterator.hasNext(); ) {
            cc = iterator.next();
            if (cc.getId() == ID) {
                return cc;
            }
        }
        return null;
    }

    public CropClass getCropClassByID(long ID) {
        CropClass cc = null;
        for (Iterator<CropClass> iterator = getCropClasses(false).iterator(); iterator.hasNext(); ) {
            cc = iterator.next();
            if (cc.getId() == ID) {
                return cc;
            }
        }
        return null;
    }

    /**
     * Returns the first class whose stored bar code equals the argument, or null when none does.
     */
    public CropClass getCropClassByBarCode(String barCode) {
        CropClass cc = null;
        for (Iterator<CropClass> iterator = getCropClasses(false).iterator(); iterator.hasNext(); ) {
            cc = iterator.next();
            if (cc.getBarCode().equals(barCode)) {
                return cc;
            }
        }
        return null;
    }
}
