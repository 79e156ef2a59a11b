/*
 * Models a worker with id, code, names, hire date, hourly rate, current box code and a list of
 * registered boxes. addBoxes merges a new box into an existing one with the same crop class, area,
 * scan method and day, or appends it. Reads and deletes by day format each box date as yyyy-MM-dd
 * and compare it with the caller's string. toJSON writes the worker together with all stored
 * boxes.
 */
package model;

import android.support.annotation.Nullable;
import android.util.Log;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class Worker  {
    private long id;
    private String code;
    private String firstName;
    private String lastName;

    private Date hireDate;
    private Double hourlyRate = 0.0;

    /**
     * setRegisteredBoxes replaces this list object itself, so later merges and deletes change the
     * caller's list.
     */
    private ArrayList<RegisteredBox> registeredBoxes = new ArrayList<RegisteredBox>();
    SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
    private String boxCode="";

    public Worker() {
    }

    public Worker(long id, String code, String firstName, String lastName) {
        this.id = id;
        this.code = code;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Sets only the code; toString then gives the code followed by null null.
     */
    public Worker(String code) {
        this.code = code;
    }


    public Date getHireDate() {
        return this.hireDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRegisteredBoxes(ArrayList<RegisteredBox> list) {
        this.registeredBoxes = list;
    }

    /**
     * A null formatedDate returns every box, otherwise only boxes on that day; either way a fresh
     * list of the same box objects.
     */
    public ArrayList<RegisteredBox> getRegisteredBoxes(String formatedDate) {

        ArrayList<RegisteredBox> result = new ArrayList<RegisteredBox>();

        if (formatedDate != null) {
            for (RegisteredBox r : registeredBoxes) {
                if (dt.format(r.getDate()).equals(formatedDate)) {
                    result.add(r);
                }
            }

        } else {
            for (RegisteredBox r : registeredBoxes) {
                result.add(r);
            }

        }

        return result;
    }

    @Override
    public String toString() {
        // Last name comes before first name: code W1, first name F, last name L gives W1 L F.
        return code + " " + lastName + " " + firstName;
    }

    public String toStringTwoLine() {
        return code + "\n" + lastName + " " + firstName;
    }

    public void hiredNow() {
        this.hireDate = new Date();
    }

    public void setHireDate(Date hireDate) {
        this.hireDate = hireDate;
    }

    /**
     * Matches area and crop class by reference identity and only scan method 0. Returns the first
     * such box on that day, or null.
     */
    @Nullable
    public RegisteredBox getRegisteredBoxByClassDateAndArea (CropClass cropClass, DictionaryItem area, String dateString) {

        for (RegisteredBox rb: registeredBoxes) {
            if (rb.getArea() == area && rb.getCropClass() == cropClass && rb.getScanMethod()==0 && dt.format(rb.getDate()).equals(dateString)) return rb;
        }
        return null;
    }

    /**
     * Returns null if cropClass or area is null. Stored boxes without an area or crop class are
     * skipped.
     */
    @Nullable
    public RegisteredBox getRegisteredBoxByClassDateAreaMethod (CropClass cropClass, DictionaryItem area, String dateString, int scanMethod) {
        if (cropClass != null && area != null) { //захист від null
            for (RegisteredBox rb : registeredBoxes) {
                if (rb.getCropClass()==null || rb.getArea()==null) {
                    Log.d("MCM", "cropClass or area in rb is null");
                    continue;
                }
                // Here area and crop class match by code, so equal dictionary entries that are
                // separate objects still match.
                if (rb.getArea().getCode().equals(area.getCode()) && rb.getCropClass().getCode().equals(cropClass.getCode()) && rb.getScanMethod() == scanMethod && dt.format(rb.getDate()).equals(dateString))
                    return rb;
            }
        }
        return null;
    }

    /**
     * Boxes with a null amount are ignored. Otherwise a box is stored only when its amount or its
     * weight is positive.
     */
    public void addBoxes (RegisteredBox r) {
        RegisteredBox alreadyExist = getRegisteredBoxByClassDateAreaMethod(r.getCropClass(), r.getArea(), dt.format(r.getDate()), r.getScanMethod()); //враховуємо метод скану
        if (r.getAmount() == null) {
            return;
        }
        if (r.getAmount()>0 || r.getWeight().compareTo(BigDecimal.ZERO)>0) {
            if (alreadyExist != null) {
                // The sum is rounded to two decimals: 1.25 plus 2.333 gives 358.3 after scaling,
                // which rounds to 358, so 3.58. Weight is added exactly, and the incoming box
                // object itself is not kept.
                alreadyExist.setAmount(Math.round((alreadyExist.getAmount() + r.getAmount()) * 100.0) / 100.0);
                alreadyExist.setWeight(alreadyExist.getWeight().add(r.getWeight()));
            } else {
                registeredBoxes.add(r);
            }
        }
    }

    /**
     * Every value is written as a JSON string, texts escaped and null texts as "". A null hireDate
     * becomes "", and a set one keeps only the day.
     */
    public String toJSON() {
        boolean isAtLeastOneElement = false;

        StringBuilder sb = new StringBuilder();
        sb.append("{\"id\":\"");
        sb.append(String.valueOf(id));
        sb.append("\",");

        sb.append("\"code\":");
        sb.append(JSONObject.quote(code));
        sb.append(",");

        sb.append("\"firstName\":");
        sb.append(JSONObject.quote(firstName));
        sb.append(",");

        sb.append("\"lastName\":");
        sb.append(JSONObject.quote(lastName));
        sb.append(",");

        sb.append("\"boxCode\":");
        sb.append(JSONObject.quote(boxCode));
        sb.append(",");

        sb.append("\"rate\":\"");
        sb.append(String.valueOf(hourlyRate));
        sb.append("\",");

        sb.append("\"hireDate\":\"");
        if (hireDate != null) {
            sb.append(dt.format(hireDate));
        }
        sb.append("\",");

        sb.append("\"registeredBoxes\":[");
        // null turns off the day filter, so boxes from every day are written.
        for (RegisteredBox r : getRegisteredBoxes(null)) {
            sb.append(r.toJSON());
            sb.append(",");
            isAtLeastOneElement = true;
        }
        if (isAtLeastOneElement) sb.setLength(sb.length() - 1);  //видаляємо кому
        sb.append("]}");

        return sb.toString();
    }

    /**
     * Matches are collected first and removed in a second pass, because removing inside the
     * for-each loop would throw ConcurrentModificationException.
     */
    public void clearRegisteredBoxesByDate(String dateStr) {
        ArrayList<RegisteredBox> boxesToDelete = new ArrayList<RegisteredBox>();
        for (RegisteredBox r : registeredBoxes) {
            if (dt.format(r.getDate()).equals(dateStr)) {
                boxesToDelete.add(r);
            }
        }

        for (RegisteredBox rb: boxesToDelete) {
            registeredBoxes.remove(rb);
        }

    }

    /**
     * Returns the same boxes as getRegisteredBoxes(formatedDate), copied into a further new list;
     * a null date returns all boxes.
     */
    public ArrayList<RegisteredBox> getRegisteredBoxesByDate(String formatedDate) {
        ArrayList<RegisteredBox> result = new ArrayList<RegisteredBox>();

        for (RegisteredBox r : getRegisteredBoxes(formatedDate)) {
            result.add(r);
        }
        return result;
    }

    public Double getHourlyRate() {
        return hourlyRate;
    }

    public void setHourlyRate(Double hourlyRate) {
        this.hourlyRate = hourlyRate;
    }

    public String getBoxCode() {
        return boxCode;
    }

    public void setBoxCode(String boxCode) {
        this.boxCode = boxCode;
    }
}
