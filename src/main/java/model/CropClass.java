/*
 * Describes a crop class by code, name, unit weight, amount, default price, active flag, id and
 * bar code. It also keeps a list of price overrides per area. addCropPricing and getPriceInArea
 * work on that shared list, and a lookup falls back to the default price when an area has no
 * override. toJSON writes the whole class with areas referred to by code. toJSON_WS writes only
 * the id, a caller-supplied date and the area prices, with areas referred to by id.
 */
package model;

import java.util.ArrayList;

import org.json.JSONObject;

public class CropClass {

    private String barCode;
    private boolean isActive;
    /**
     * Per-area price overrides. Entries added through addCropPricing hold at most one entry per
     * area object.
     */
    private ArrayList<CropPriceInArea> cropPriceInAreas = new ArrayList<>();
    private String code;
    private String name;
    private Double weight;
    private Double amount;
    private Double price;
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ArrayList<CropPriceInArea> getCropPriceInAreas() {
        return cropPriceInAreas;
    }

    public void setCropPriceInAreas(ArrayList<CropPriceInArea> cropPriceInAreas) {
        this.cropPriceInAreas = cropPriceInAreas;
    }

    /**
     * Sets only code and name, with the name equal to the code. The class is inactive, and weight,
     * amount, price and bar code stay null.
     */
    public CropClass(String code) {
        this.code = code;
        this.name = code;
    }

    /**
     * Creates an active class with no default price.
     */
    public CropClass(String name, Double weight, Double amount, String code) {
        this.name = name;
        this.weight = weight;
        this.amount = amount;
        this.code = code;
        setActive(true);
    }

    public CropClass(String name, Double weight, Double amount, String code, Double price) {
        this.name = name;
        this.weight = weight;
        this.amount = amount;
        this.code = code;
        setActive(true);
        this.price = price;
    }

    /**
     * Lets the caller choose the active flag. The id stays 0.
     */
    public CropClass(String name, Double weight, Double amount, String code, Double price, boolean isActive) {
        this.name = name;
        this.weight = weight;
        this.amount = amount;
        this.code = code;
        setActive(isActive);
        this.price = price;
    }

    public CropClass(String name, Double weight, Double amount, String code, Double price, boolean isActive, long id) {
        this.name = name;
        this.weight = weight;
        this.amount = amount;
        this.code = code;
        setActive(isActive);
        this.price = price;
        this.id = id;
    }

    /**
     * Flips the active flag.
     */
    public void toggleActive() {
        if (isActive)
            setActive(false);
        else
            setActive(true);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        this.isActive = active;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Double getWeight() {
        return weight;
    }
    /**
     * Multiplies unit weight by amount. For example, 0.5 and 12 give 6.0. Both values must be set.
     */
    public Double getBoxWeight() {
        return weight*amount;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Areas are matched by reference (==), not equals. An equal but separate DictionaryItem
     * instance therefore adds a new entry. When an override already exists for the same object,
     * only its price is replaced.
     */
    public void addCropPricing(Double price, DictionaryItem area) {
        CropPriceInArea cpia = null;
        for (CropPriceInArea c : cropPriceInAreas) {
            if (c.getArea() == area) cpia = c;
        }
        if (cpia != null)
            cpia.setPrice(price);
        else {
            CropPriceInArea cpia1 = new CropPriceInArea(price, area);
            cropPriceInAreas.add(cpia1);
        }
    }

    /**
     * Uses the same reference match as addCropPricing, and the last matching entry wins. With no
     * match, the default price is returned, which may be null.
     */
    public Double getPriceInArea(DictionaryItem area) {
        CropPriceInArea specificPrice = null;
        for (CropPriceInArea c : cropPriceInAreas) {
            if (c.getArea() == area) specificPrice = c;
        }
        if (specificPrice != null)
            return specificPrice.getPrice();
        else return price;
    }

    /**
     * Every value is written as a quoted string, code, name and bar code escaped, and null numbers
     * appear as the text "null". Area prices refer to areas by code.
     */
    public String toJSON() {
        // Records whether any area entry was appended, so the trailing comma is removed only when
        // one exists.
        boolean isAtLeastOneElement = false;
        StringBuilder sb = new StringBuilder();
        sb.append("{\"code\":" + JSONObject.quote(this.code)
                + ",\"name\":" + JSONObject.quote(name)
                + ",\"weight\":\"" + weight + "\""
                + ",\"amount\":\"" + amount + "\""
                + ",\"price\":\"" + price + "\""
                + ",\"isActive\":\"" + String.valueOf(isActive) + "\""
                + ",\"id\":\"" + String.valueOf(id) + "\""
                + ",\"barCode\":" + JSONObject.quote(barCode)
                + ",\"cropPriceInAreas\":[");
        for (CropPriceInArea r : getCropPriceInAreas()) {
            sb.append(r.toJSON());
            sb.append(",");
            isAtLeastOneElement = true;
        }
        // Cuts the last comma. For example, two areas produce [a,b] instead of [a,b,]. An empty
        // list stays [].
        if (isAtLeastOneElement) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]}");
        return sb.toString();
    }

    /**
     * The date is inserted exactly as given, between quotes and without escaping. Each area price
     * is written through its toJSON_WS form.
     */
    public String toJSON_WS(String formatedDate) {
        boolean isAtLeastOneElement = false;
        StringBuilder sb = new StringBuilder();
        sb.append("{\"id\":\"" + String.valueOf(this.id) + "\","
                + "\"date\":\"" + formatedDate + "\","
                + "\"cropPriceInAreas\":[");
        for (CropPriceInArea r : getCropPriceInAreas()) {
            sb.append(r.toJSON_WS());
            sb.append(",");
            isAtLeastOneElement = true;
        }
        // Removes the trailing comma left after the last area entry.
        if (isAtLeastOneElement) {
            sb.setLength(sb.length() - 1);
        }
        sb.append("]}");
        return sb.toString();
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }
}
