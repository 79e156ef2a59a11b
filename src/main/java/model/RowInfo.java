/*
 * Records that a worker was registered on a row code at a date, optionally in an area, and
 * serializes that record as JSON. The local form adds the freeze flag and names the area by code.
 * The web-service form leaves out the freeze flag and uses the area's ID. isEqualTo compares two
 * records field by field.
 */
package model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RowInfo extends CollectedData {
    private Date registerDate;
    private Worker worker;
    private String rowCode;
    private DictionaryItem area;
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String getRowCode() {
        return rowCode;
    }

    /**
     * Leaves rowCode and area null; string concatenation then writes rowCode as the text null.
     */
    public RowInfo(Date registerDate, Worker worker) {
        this.registerDate = registerDate;
        this.worker = worker;
    }

    public RowInfo(Date registerDate, Worker worker, String rowCode, DictionaryItem area) {
        this.registerDate = registerDate;
        this.worker = worker;
        this.rowCode = rowCode;
        this.area = area;
    }

    public RowInfo(Date registerDate, Worker worker, String rowCode, DictionaryItem area, boolean frozen) {
        this.registerDate = registerDate;
        this.worker = worker;
        this.rowCode = rowCode;
        this.area = area;
        // recordFrozen is inherited from CollectedData and set directly.
        this.recordFrozen = frozen;
    }

    public void setRowCode(String rowCode) {
        this.rowCode = rowCode;
    }

    public DictionaryItem getArea() {
        return area;
    }

    public void setArea(DictionaryItem area) {
        this.area = area;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public Worker getWorker() {
        return worker;
    }

    public void setWorker(Worker worker) {
        this.worker = worker;
    }

    /**
     * worker and registerDate must be set, because getCode and format are called unconditionally.
     * A null area is written as an empty string rather than left out, so the area key is always
     * present.
     */
    public String toJSON() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"registerDate\":\"" + df.format(registerDate) + "\",\"worker\":\"" + worker.getCode() + "\",\"rowCode\":\"" + rowCode + "\",");
        sb.append("\"frozen\":\"" + String.valueOf(isRecordFrozen()) + "\",");
        if (area != null) {
            sb.append("\"area\":\"" + area.getCode() + "\"}");
        } else {
            sb.append("\"area\":\"\"" + "}");
        }
        return sb.toString();
    }

    public String toJSON_WS() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"registerDate\":\"" + df.format(registerDate) + "\",\"worker\":\"" + worker.getCode() + "\",\"rowCode\":\"" + rowCode + "\",");
        if (area != null) {
            sb.append("\"area\":\"" + area.getId() + "\"}");
        } else {
            sb.append("\"area\":\"\"" + "}");
        }
        return sb.toString();
    }

    /**
     * Returns false whenever either record has no area, even when both lack one. Otherwise the
     * area IDs, row codes, worker codes and exact dates must all match, and evaluation stops at
     * the first mismatch.
     */
    public boolean isEqualTo(RowInfo ri) {
        return (getArea() != null && ri.getArea() != null &&
                getArea().getId() == ri.getArea().getId() &&
                        getRowCode().equals(ri.getRowCode()) &&
                        getWorker().getCode().equals(ri.getWorker().getCode()) &&
                        getRegisterDate().compareTo(ri.getRegisterDate()) == 0
        );
    }

}
