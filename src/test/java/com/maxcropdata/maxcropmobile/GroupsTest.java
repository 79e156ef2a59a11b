/*
 * Tests worker groups through the screens: name rules, creation and deletion from the long-press
 * menu, adding workers, and registering start, break and accord times for a whole group. Most
 * results are checked in the saved groups and registered-times files as well as on screen. Some
 * tests also restart the app to check that the saved data comes back.
 */
package com.maxcropdata.maxcropmobile;

import android.widget.ListView;

import org.junit.Test;

import layout.ManageGroupsFragment;
import model.ActivityState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GroupsTest extends AppTest {

    /**
     * Opens the groups screen from the menu first, so it can be called from any screen. The create
     * click does the name checks whose toasts the tests read.
     */
    private void createGroup(String name) {
        menu(R.string.menu_groups);
        type(R.id.sel_gr_new_gr, name);
        click(R.id.btn_new_gr);
    }

    /** A new group with the one worker, started on accord from its screen. */
    private void startGroupAccord(String worker) {
        createGroup("Brygada 1");
        tapRow("Brygada 1");
        click(R.id.btn_add_worker);
        tapRow(worker);
        // Back leaves the worker picker and returns to the group's own screen, where the start
        // buttons are.
        activity.onBackPressed();
        click(R.id.btn_start_accord_gr);
    }

    @Test
    public void groupIsCreatedAndStartTimeRegisteredForItsWorkers() {
        start();
        createGroup("Brygada 1");
        assertEquals("Grupa Brygada 1 została dodana", toast());
        // The first group gets code 001 and id 1; the match also depends on the key order the app
        // writes.
        assertTrue(read(ActivityState.GROUPS_FILE).contains("\"name\":\"Brygada 1\",\"code\":\"001\",\"id\":\"1\""));
        tapRow("Brygada 1");
        assertTrue(activity.getCurrentFragment() instanceof ManageGroupsFragment);
        click(R.id.btn_add_worker);
        tapRow("PR0001");
        tapRow("PR0002");
        activity.onBackPressed();
        assertEquals("2", text(R.id.val_selectedWorkers));
        click(R.id.btn_start_time_gr);
        String times = read(ActivityState.REGISTERED_TIMES_FILE);
        // Splitting on a key and subtracting one counts its occurrences: two workers give three
        // pieces, hence 2.
        assertEquals(2, times.split("\"action\":\"START_TIME\"").length - 1);
        // Each of the two entries must point at group 1 and be marked as registered for a group.
        assertEquals(2, times.split("\"registeredForGroupID\":\"1\",\"pid\":\"0\",\"edited\":\"false\",\"registeredForGroup\":\"true\"").length - 1);
        assertEquals("Bieżąca czynność Start czas", text(R.id.txt_new_action));

        // After the restart, the group's two workers come back from the files, and their shared
        // start time shows as a single row.
        start();
        menu(R.string.menu_groups);
        tapRow("Brygada 1");
        menu(R.string.menu_group_workers);
        assertEquals(2, findList(activity.getWindow().getDecorView()).getAdapter().getCount());
        menu(R.string.menu_group_times);
        assertEquals(1, findList(activity.getWindow().getDecorView()).getAdapter().getCount());
    }

    @Test
    public void boxesTaggedOnGroupAccordArePaidInWorkerInfo() {
        start();
        startGroupAccord("PR0002");
        menu(R.string.menu_register_boxes);
        // Tags are read in order as worker, class and three box codes. At class II's price of 1.0,
        // three boxes make 3.00.
        nfc("PR0002");
        nfc("C2");
        nfc("B1");
        nfc("B2");
        nfc("B3");
        menu(R.string.menu_worker_info);
        // The [.,] accepts either decimal separator, and the trailing space is part of the shown
        // text.
        assertTrue(text(R.id.salary_on_accord_value).matches("3[.,]00 "));

        // After the restart the worker is chosen by tag again, and the same pay must come back
        // from the saved files.
        start();
        nfc("PR0002");
        menu(R.string.menu_worker_info);
        assertTrue(text(R.id.salary_on_accord_value).matches("3[.,]00 "));
    }

    @Test
    public void changedAreaIsReappliedToTheGroup() {
        start();
        startGroupAccord("PR0001");
        click(R.id.txt_area);
        tapRow("Pole A2");
        assertEquals("Pole A2", text(R.id.txt_area));
        // The area change writes a second START_ACCORD entry, with area id 2, and clears the
        // group's pending area change flag.
        String times = read(ActivityState.REGISTERED_TIMES_FILE);
        assertEquals(2, times.split("\"action\":\"START_ACCORD\"").length - 1);
        assertTrue(times.contains("\"area\":\"2\""));
        assertFalse(activity.getActivityState().selectedGroup.isAttemptToChange_AREA());
    }

    @Test
    public void groupListsDrawReusedRowsWithTheirOwnState() throws Exception {
        start();
        startGroupAccord("PR0001");
        // Every saved time becomes frozen. Rows added after the restart are not, so a row view
        // reused from position 0 must lose its background when drawn for position 1.
        write(ActivityState.REGISTERED_TIMES_FILE, read(ActivityState.REGISTERED_TIMES_FILE).replace("\"frozen\":\"false\"", "\"frozen\":\"true\""));
        start();
        menu(R.string.menu_groups);
        tapRow("Brygada 1");
        click(R.id.btn_add_worker);
        tapRow("PR0002");
        activity.onBackPressed();
        menu(R.string.menu_group_workers);
        assertEquals(null, recycledRow(0, 1).getBackground());
        activity.onBackPressed();
        // The group break adds a second, unfrozen entry to the group's times list.
        click(R.id.btn_break_time_gr);
        menu(R.string.menu_group_times);
        assertEquals(null, recycledRow(0, 1).getBackground());
    }

    @Test
    public void groupIsDeletedFromTheLongPressMenu() {
        start();
        // A name containing $ must appear unchanged in both the create toast and the delete toast.
        createGroup("Brygada $1");
        assertEquals("Grupa Brygada $1 została dodana", toast());
        ListView list = (ListView) view(R.id.groupsLV);
        // Idling lets the list create its row views, so getChildAt(0) exists.
        idle();
        longPressAndChoose(list.getChildAt(0), "Usuń grupę");
        assertEquals("Grupa Brygada $1 została usunięta", toast());
        // Deleting the only group leaves the file with an empty groups array.
        assertEquals("{\"groups\":[]}", read(ActivityState.GROUPS_FILE));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void emptyTooLongOrTakenNamesAreRefused() {
        start();
        createGroup("");
        assertEquals("Podaj nazwę grupy (1–24 znaki)", toast());
        // This name has 26 characters, two more than the 24 allowed.
        createGroup("Brygada numer jeden bardzo");
        assertEquals("Podaj nazwę grupy (1–24 znaki)", toast());
        createGroup("Brygada 1");
        createGroup("Brygada 1");
        // A duplicate name gets a different toast, and the group count stays at one.
        assertEquals("Nie można utworzyć grupy", toast());
        assertEquals(1, activity.getActivityState().workerGroups.getGroups().size());
    }
}
