/*
 * Represents one box scanned at a registration point, with its code, weight, rating, profile,
 * point ID and scan method. It writes the box as a JSON object with short keys. The constructor's
 * date goes through Helper.cutSeconds, while setDate stores its argument unchanged. The frz value
 * is the freeze flag inherited from CollectedData.
 */
package model;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import layout.tools.Helper;

public class RegistrationPointBox extends CollectedData {

    private String boxCode;
    private BigDecimal weight = BigDecimal.ZERO;
    private BigDecimal rating = new BigDecimal(5);
    private Date date;
    private long profileID = 0;
    private long regPointId = 0;
    private int scanMethod=0;
    /**
     * Used only by toJSON for the dt value.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public RegistrationPointBox(String boxCode, Date date, BigDecimal weight, BigDecimal rating, long profileID, long regPointId, int scanMethod) {
        this.boxCode = boxCode;
        this.date = Helper.cutSeconds(date); //усікаємо дату до хвилин
        this.weight = weight;
        this.rating = rating;
        this.profileID = profileID;
        this.regPointId = regPointId;
        this.scanMethod = scanMethod;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public BigDecimal getRating() {
        return rating;
    }

    public void setRating(BigDecimal rating) {
        this.rating = rating;
    }

    public long getProfileID () {
        return profileID;
    }

    public void setProfileID(long ID) {
        this.profileID = ID;
    }

    public long getRegPointId() {
        return regPointId;
    }

    public void setRegPointId(long regPointId) {
        this.regPointId = regPointId;
    }

    /**
     * Each value is followed by a closing quote, so numbers appear as JSON strings. Weight and
     * rating are scaled to two places with half-down rounding, so 1.125 becomes 1.12 and 1.126
     * becomes 1.13. date must be non-null for the final format call.
     */
    public String toJSON() {
        return "{" +

                JsonStruct.getAsJsonTag("id") +
                String.valueOf(getRegPointId()) + "\"," +

                JsonStruct.getAsJsonTag("cd") +
                getBoxCode() + "\"," +

                JsonStruct.getAsJsonTag("wgt") +
                getWeight().setScale(2, BigDecimal.ROUND_HALF_DOWN ) + "\"," +

                JsonStruct.getAsJsonTag("rte") +
                getRating().setScale(2, BigDecimal.ROUND_HALF_DOWN ) + "\"," +

                JsonStruct.getAsJsonTag("pi") +
                String.valueOf(getProfileID()) + "\"," +

                JsonStruct.getAsJsonTag("frz") +
                String.valueOf(isRecordFrozen()) + "\"," +

                JsonStruct.getAsJsonTag("smt") +
                String.valueOf(scanMethod) + "\"," +

                JsonStruct.getAsJsonTag("dt") +
                df.format(date) + "\"}";
    }

    public int getScanMethod() {
        return scanMethod;
    }

    public void setScanMethod(int scanMethod) {
        this.scanMethod = scanMethod;
    }
}
