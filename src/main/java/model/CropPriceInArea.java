/*
 * Pairs a price with an area and serializes the pair in two forms. toJSON refers to the area by
 * its code, the form that CropClassesList.fromJSON reads back. toJSON_WS refers to the area by its
 * id. The price is written as a quoted string, and a null price appears as the text "null".
 */
package model;

public class CropPriceInArea {
    private Double price;
    private DictionaryItem area;

    public CropPriceInArea(Double price, DictionaryItem area) {
        this.price = price;
        this.area = area;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public DictionaryItem getArea() {
        return area;
    }

    public void setArea(DictionaryItem area) {
        this.area = area;
    }

    /**
     * The area must be set, because its code is read without a check.
     */
    public String toJSON() {

        return "{\"price\":\"" + price + "\","
                + "\"area\":\"" + area.getCode() + "\"}";
    }

    /**
     * Uses the same layout as toJSON, but takes the area's id in place of its code.
     */
    public String toJSON_WS() {

        return "{\"price\":\"" + price + "\","
                + "\"area\":\"" + area.getId() + "\"}";
    }
}
