/*
 * Tests work-time registration: starting time for chosen workers, editing a stored time, and the
 * hours and pay that worker info shows. Most tests seed the times file with records built by
 * time() before start(). They then check what the app shows and what it writes back.
 */
package com.maxcropdata.maxcropmobile;

import android.widget.TimePicker;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import model.ActivityState;
import model.FragmentOrganizer;
import model.FragmentType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WorkingTimeTest extends AppTest {

    /**
     * The day of the run, used both to seed records and to match saved ones.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Builds one times-file record for today at hour:00, with area 1, work type W1, not frozen and
     * not edited by hand.
     */
    private static String time(String worker, String hour, String action) {
        return "{\"worker\":\"" + worker + "\",\"date\":\"" + TODAY + " " + hour + ":00\",\"action\":\"" + action
                + "\",\"area\":\"1\",\"workType\":\"W1\",\"wasModifiedManually\":\"false\",\"frozen\":\"false\","
                + "\"registeredForGroupID\":\"0\",\"registeredForGroup\":\"false\"}";
    }

    private void seedStartAndStop() throws Exception {
        // PR0001 starts at 07:00 and stops at 08:00, one hour, which the info and edit tests build
        // on.
        write(ActivityState.REGISTERED_TIMES_FILE, "{\"registeredTimes\":[" + time("PR0001", "07:00", "START_TIME") + ","
                + time("PR0001", "08:00", "STOP_TIME") + "]}");
    }

    @Test
    public void startTimeForTwoWorkersIsSaved() {
        start();
        menu(R.string.menu_start_time);
        click(R.id.txt_area);
        tapRow("Pole A1");
        click(R.id.txt_wrokType);
        tapRow("Zbiór");
        tapRow("PR0001");
        tapRow("PR0002");
        assertEquals("2", text(R.id.val_selectedWorkers));
        click(R.id.button);
        assertEquals("Zapisano", toast());
        String file = read(ActivityState.REGISTERED_TIMES_FILE);
        // Splitting on the marker gives one more part than there are matches, since text follows
        // each one, so the count here is 2 START_TIME records.
        assertEquals(2, file.split("\"action\":\"START_TIME\"").length - 1);
        assertTrue(file.contains("\"workType\":\"W1\""));
        // Saving is expected to clear the chosen workers.
        assertEquals(0, activity.getActivityState().selectedWorkers.getSize());
    }

    @Test
    public void saveWithoutWorkersGivesItsMessage() {
        start();
        menu(R.string.menu_stop);
        click(R.id.button);
        assertEquals("Wybierz pracownika", toast());
        // Nothing is expected to be written; the times file reads as empty.
        assertEquals("", read(ActivityState.REGISTERED_TIMES_FILE));
    }

    @Test
    public void workerInfoShowsHoursAndPay() throws Exception {
        seedStartAndStop();
        write(ActivityState.STATE_FILE, "{\"activity\":{\"boxrating\":\"true\"}}");
        start();
        menu(R.string.menu_worker_info);
        click(R.id.txt_ar_select_worker);
        tapRow("PR0001");
        assertEquals("01 : 00 : 00", text(R.id.hours_on_time_value));
        // Either decimal separator is accepted, so the check holds in any locale; 20.00 is
        // expected for the one seeded hour.
        assertTrue(text(R.id.salary_on_time_value).matches("20[.,]00 "));
        assertEquals(android.view.View.VISIBLE, view(R.id.lay_box_rating).getVisibility());
    }

    @Test
    public void boxesTaggedOnTimeWorkAreNotPaidAsAccord() throws Exception {
        // An open START_TIME at 00:00 with no stop keeps PR0001 on time work when the box is
        // tagged.
        write(ActivityState.REGISTERED_TIMES_FILE, "{\"registeredTimes\":[" + time("PR0001", "00:00", "START_TIME") + "]}");
        start();
        nfc("PR0001");
        nfc("C2");
        nfc("B1");
        menu(R.string.menu_worker_info);
        assertTrue(text(R.id.salary_on_accord_value).matches("0[.,]00 "));
    }

    @Test
    public void timesListDrawsReusedRowsWithTheirOwnAreaAndState() throws Exception {
        // The first record is frozen and the second has an empty area. The second row is expected
        // to show no background and no area, not values left from the first.
        write(ActivityState.REGISTERED_TIMES_FILE, "{\"registeredTimes\":[" + time("PR0001", "07:00", "START_TIME")
                .replace("\"frozen\":\"false\"", "\"frozen\":\"true\"") + "," + time("PR0001", "08:00", "STOP_TIME")
                .replace("\"area\":\"1\"", "\"area\":\"\"") + "]}");
        start();
        click(R.id.txt_ar_select_worker);
        tapRow("PR0001");
        menu(R.string.menu_worker_times);
        android.view.View row = recycledRow(0, 1);
        assertEquals(null, row.getBackground());
        assertEquals("", ((android.widget.TextView) row.findViewById(R.id.txt_area)).getText().toString());
    }

    @Test
    public void dateChangedBeforeChoosingAnAreaIsKept() throws Exception {
        seedStartAndStop();
        // Yesterday is the current time minus 86400000 ms, 24 hours.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        start();
        click(R.id.txt_ar_select_worker);
        tapRow("PR0001");
        menu(R.string.menu_worker_times);
        tapRow(0);
        type(R.id.edit_new_date, yesterday);
        ((TimePicker) view(R.id.tPick)).setMinute(30);
        // Choosing an area after editing the date is expected not to reset the date.
        click(R.id.txt_area);
        tapRow("Pole A2");
        assertEquals(yesterday, text(R.id.edit_new_date));
        ((TimePicker) view(R.id.tPick)).setMinute(45);
        click(R.id.btn_save_time);
        // Hour 07 of the seeded start is kept; only the day and the minute changed.
        assertTrue(read(ActivityState.REGISTERED_TIMES_FILE).contains(yesterday + " 07:45:00\",\"action\":\"START_TIME\""));
    }

    @Test
    public void editedTimeIsSavedAndMarkedModified() throws Exception {
        seedStartAndStop();
        start();
        click(R.id.txt_ar_select_worker);
        tapRow("PR0001");
        menu(R.string.menu_worker_times);
        tapRow(0);
        TimePicker picker = (TimePicker) view(R.id.tPick);
        picker.setMinute(30);
        click(R.id.btn_save_time);
        String file = read(ActivityState.REGISTERED_TIMES_FILE);
        assertTrue(file.contains(TODAY + " 07:30:00\",\"action\":\"START_TIME\""));
        assertTrue(file.contains("\"wasModifiedManually\":\"true\""));
        // dateBMod is expected to keep the time from before the edit, 07:00.
        assertTrue(file.contains("\"dateBMod\":\"" + TODAY + " 07:00:00\""));

        start();
        click(R.id.txt_ar_select_worker);
        tapRow("PR0001");
        menu(R.string.menu_worker_info);
        // After the edit the record runs from 07:30 to 08:00, so 00 : 30 : 00.
        assertEquals("00 : 30 : 00", text(R.id.hours_on_time_value));
    }
}
