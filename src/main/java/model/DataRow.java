/*
 * Pairs a date, held as text, with a count of records. incCounter adds one to the count, and
 * addRecords adds any amount, so a negative amount lowers it.
 */
package model;

public class DataRow {

    private String date;
    private int recordsCount;

    public DataRow(String date, int recordsCount) {
        this.date = date;
        this.recordsCount = recordsCount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getRecordsCount() {
        return recordsCount;
    }

    public void setRecordsCount(int recordsCount) {
        this.recordsCount = recordsCount;
    }

    public void incCounter(){
        recordsCount++;
    }

    public void addRecords(int amount) {recordsCount+=amount;}
}
