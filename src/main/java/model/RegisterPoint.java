/*
 * Describes a registration point with an id, a name and flags that enable weight and rating, and
 * writes it as JSON using the short keys from JsonStruct.
 */
package model;

public class RegisterPoint {
    /**
     * The field starts empty, but the constructor overwrites it, so a null passed in stays null.
     */
    private String name = "";
    private boolean enableWeight = false;
    private boolean enableRating = false;
    private long id;

    public RegisterPoint(long id, String name, boolean enableWeight, boolean enableRating) {
        this.id = id;
        this.name = name;
        this.enableWeight = enableWeight;
        this.enableRating = enableRating;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnableWeight() {
        return enableWeight;
    }

    public void setEnableWeight(boolean enableWeight) {
        this.enableWeight = enableWeight;
    }

    public boolean isEnableRating() {
        return enableRating;
    }

    public void setEnableRating(boolean enableRating) {
        this.enableRating = enableRating;
    }

    /**
     * Booleans are written as quoted strings; for example id 7, name Gate, weight on and rating
     * off give {"id":"7","nm":"Gate","wg":"true","rt":"false"}.
     */
    public String toJSON() {
        return JsonStruct.TAG_OPEN + JsonStruct.getAsJsonTag(JsonStruct.PT_ID) + getId() + "\"" + "," + JsonStruct.getAsJsonTag(JsonStruct.PT_NAME) + getName() +"\"," + JsonStruct.getAsJsonTag(JsonStruct.PT_WEIGHTING) + String.valueOf(isEnableWeight()) +"\"," + JsonStruct.getAsJsonTag(JsonStruct.PT_RATING) + String.valueOf(isEnableRating()) + "\"" + JsonStruct.TAG_CLOSE;
    }
}
