/*
 * Holds one dictionary entry, made of an id, a code and a display name, plus flags for active and
 * manually selected; its toString gives the label that lists show and match on.
 */
package model;

public class DictionaryItem {
    protected int id;
    protected String code;
    protected String name;
    protected String defNullValue;
    protected boolean isActive;
    protected boolean isManuallySelected = false;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public DictionaryItem() {};

    public DictionaryItem(int i, String c, String n) {
        this.id = i;
        this.code = c;
        this.name = n;
        this.defNullValue = "";
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setDefaultNullValue(String defaultNullValue) {
        this.defNullValue = defaultNullValue;
    }

    /**
     * Returns the name only when both code and name are set, and otherwise the fallback from
     * setDefaultNullValue or the three-argument constructor; after the no-argument constructor
     * that fallback is null.
     */
    public String toString() {
        if (code!=null && name!=null) {
            return name;
        } else {
            return defNullValue;
        }
    }

    public boolean isManuallySelected() {
        return isManuallySelected;
    }
    public void setManuallySelected(boolean s) {
        this.isManuallySelected = s;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
}
