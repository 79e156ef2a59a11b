/*
 * Holds a duration as separate hours, minutes and seconds. It can carry overflow upward, print the
 * duration as "HH : MM : SS" and convert it to decimal hours.
 */
package layout.tools;

public class WorkingTime {
    public int hours;
    public int minutes;
    public long seconds;

    public WorkingTime(int hours, int minutes, long seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Carries whole minutes out of the seconds first, then whole hours out of the minutes. For
     * example, 0 h 59 m 75 s becomes 0 h 60 m 15 s and then 1 h 0 m 15 s.
     */
    public void recalculate() {
        if (seconds > 59) {
            minutes += (seconds / 60);
            seconds = seconds % 60;
        }
        if (minutes > 59) {
            hours += minutes / 60;
            minutes = minutes % 60;
        }
    }

    public String toString() {
        return (String.format("%02d", hours)) + " : " + (String.format("%02d", minutes)) + " : " + (String.format("%02d", seconds));
    }

    /**
     * Needs no normalizing first. For example, 1 h 30 m 0 s and 0 h 90 m 0 s both give 1 +
     * 5400/3600 = 2.5 and 0 + 5400/3600 = 1.5 respectively.
     */
    public Double getAsValue() {
        return hours + ((60 * minutes + seconds) / 3600.0);
    }

}
