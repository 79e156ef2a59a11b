/*
 * Holds one worker's totals: time worked, time worked on accord (piece-rate), cash earned for
 * each, and an hourly accord average. It also turns these totals into text with a currency symbol.
 * The cash fields are boxed Doubles that add and the formatting methods unbox, so they must not be
 * null. The WorkingTime objects are held by reference, so addWorkingTime, addWorkingOnAccordTime
 * and add change the same object that was given to the constructor or a setter.
 */
package model;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import layout.tools.WorkingTime;

public class WorkerInfo {

    /**
     * DecimalFormat with the default locale gives two decimals, e.g. 12.5 becomes "12.50"; the
     * decimal separator follows that locale.
     */
    DecimalFormat formatter = new DecimalFormat("0.00");

    private WorkingTime workingTime = new WorkingTime(0,0,0);
    private WorkingTime workingOnAccordTime = new WorkingTime(0,0,0);

    private Double cashForTime = 0.0;
    private Double cashForAccord = 0.0;
    private Double avgCashOnAccord = 0.0;
    private String symbolWaluty = "";

    private BigDecimal avgBoxRating = new BigDecimal("0.00");

    /**
     * Cash starts at 0.0 and both times start at 0:0:0, so this object can serve as an empty total
     * for add.
     */
    public WorkerInfo(String symbolWaluty) {
        this.symbolWaluty = symbolWaluty;
    }

    public WorkerInfo(WorkingTime wt, WorkingTime wotime, Double cft, Double cfa, Double aca, String symbolWaluty) {
        workingTime = wt;
        workingOnAccordTime = wotime;
        cashForTime = cft;
        cashForAccord = cfa;
        avgCashOnAccord = aca;
        this.symbolWaluty = symbolWaluty;
    }

    public WorkingTime getWorkingTime() {
        return workingTime;
    }

    public void setWorkingTime(WorkingTime workingTime) {
        this.workingTime = workingTime;
    }

    public WorkingTime getWorkingOnAccordTime() {
        return workingOnAccordTime;
    }

    public void setWorkingOnAccordTime(WorkingTime workingOnAccordTime) {
        this.workingOnAccordTime = workingOnAccordTime;
    }

    public Double getCashForTime() {
        return cashForTime;
    }

    public void setCashForTime(Double cashForTime) {
        this.cashForTime = cashForTime;
    }

    public Double getCashForAccord() {
        return cashForAccord;
    }

    public void setCashForAccord(Double cashForAccord) {
        this.cashForAccord = cashForAccord;
    }

    public Double getAvgCashOnAccord() {
        // The accord time is turned into seconds from its hours, minutes and seconds fields.
        long secOnAccord = getWorkingOnAccordTime().hours*3600+getWorkingOnAccordTime().minutes*60+getWorkingOnAccordTime().seconds;
        // Cash per second times 3600 gives cash per hour, e.g. 45.0 over 1h30m (5400 s) gives
        // 30.0. This overwrites the field, so a value set through setAvgCashOnAccord is replaced
        // on the next call.
        avgCashOnAccord = cashForAccord/secOnAccord * (3600);
        return avgCashOnAccord;
    }

    public void setAvgCashOnAccord(Double avgCashOnAccord) {
        this.avgCashOnAccord = avgCashOnAccord;
    }

    public void addWorkingTime(WorkingTime wt) {
        // Each component is added on its own, then recalculate runs on the summed values.
        this.workingTime.hours += wt.hours;
        this.workingTime.minutes += wt.minutes;
        this.workingTime.seconds += wt.seconds;
        this.workingTime.recalculate();
    }

    public void addWorkingOnAccordTime(WorkingTime wt) {
        // Same steps as addWorkingTime, applied to the accord time.
        this.workingOnAccordTime.hours += wt.hours;
        this.workingOnAccordTime.minutes += wt.minutes;
        this.workingOnAccordTime.seconds += wt.seconds;
        this.workingOnAccordTime.recalculate();
    }

    public String getCashForTimeAsCurrency() {
        return formatCurrency(formatter.format(cashForTime));
    }

    public String getCashForAccordAsCurrency() {
        return formatCurrency(formatter.format(cashForAccord));
    }

    public String getCashTotalAsCurrency() {
        // Both cash values are summed before formatting, e.g. 30.0 and 12.5 give "42.50" plus the
        // symbol.
        return formatCurrency(formatter.format(cashForAccord+cashForTime));
    }

    public String getCashAvgAccordAsCurrency() {
        // The average is computed twice here. With zero accord seconds and zero cash it is NaN,
        // which fails the > 0 test, so "0.00" is shown.
        return getAvgCashOnAccord()>0?
                formatCurrency(formatter.format(getAvgCashOnAccord()))+"/h"
                :
                formatCurrency(formatter.format(0))+"/h";
    }

    public void add(WorkerInfo workerInfo) {
        addWorkingTime(workerInfo.workingTime);
        addWorkingOnAccordTime(workerInfo.workingOnAccordTime);
        this.cashForAccord += workerInfo.cashForAccord;
        this.cashForTime += workerInfo.cashForTime;
        // Sums the stored field of the other object, not a value recomputed through
        // getAvgCashOnAccord.
        this.avgCashOnAccord += workerInfo.avgCashOnAccord;
    }

    private String formatCurrency(String value) {
        // e.g. "42.50" with symbol "zł" gives "42.50 zł"; with an empty symbol a trailing space
        // stays.
        return value+" "+this.symbolWaluty;
    }

    public BigDecimal getAvgBoxRating() {
        return avgBoxRating;
    }

    public void setAvgBoxRating(BigDecimal avgBoxRating) {
        this.avgBoxRating = avgBoxRating;
    }
}
