/*
 * Tests the main box registration screens. It covers the first screen and its titles, start-up
 * with a corrupt profiles file, typed amounts and their totals across a restart, and the weighted
 * register screen. It also checks the toasts for missing choices, reused list rows showing their
 * own state, and titles of screens opened from the menu and returned to.
 */
package com.maxcropdata.maxcropmobile;

import org.junit.Test;

import layout.RegisterBoxesFragment;
import layout.RegisterBoxesWeightFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RegisterBoxesTest extends AppTest {

    @Test
    public void startsOnRegisterBoxesScreenAndBackReturns() {
        start();
        // Prints only, to show what the first screen displays; the assertions follow.
        printScreen();
        assertTrue(activity.getCurrentFragment() instanceof RegisterBoxesFragment);
        assertEquals("Wybierz pracownika", text(R.id.txt_ar_select_worker));
        // Pole A1 is preselected even though area 0 comes first in the file.
        assertEquals("Pole A1", text(R.id.txt_ar_select_area));
        assertEquals("Rejestracja skrzynek", activity.getSupportActionBar().getTitle());
        click(R.id.txt_class);
        // The class chooser sets its own title, and back must bring the register screen back.
        assertEquals("Wybierz klasę", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        assertTrue(activity.getCurrentFragment() instanceof RegisterBoxesFragment);
    }

    @Test
    public void startsWithACorruptProfilesFile() throws Exception {
        // JSON cut off in the middle of an object must not stop the app from reaching its first
        // screen.
        write(model.ActivityState.SCANNER_PROFILES_FILE, "{\"profiles\":[{\"id\":1,");
        start();
        assertTrue(activity.getCurrentFragment() instanceof RegisterBoxesFragment);
    }

    @Test
    public void typedAmountsAddUpAndSurviveRestart() {
        start();
        chooseWorkerAndClass("PR0001", "Klasa I");
        assertEquals("PR0001 Nowak Jan", text(R.id.txt_ar_select_worker));
        // Class I's base price of 2.0 in area A1, shown with two decimals.
        assertEquals("Cena w polu: 2.00", text(R.id.txt_pricing));
        type(R.id.edit_amount, "3");
        click(R.id.btn_go_register);
        type(R.id.edit_amount, "2.5");
        click(R.id.btn_go_register);
        // 3 + 2.5 = 5.5, so fractional amounts are kept.
        assertEquals("5.5", text(R.id.totalSum_txt));
        assertTrue(activity.getActivityState().registeredBoxes.getRegisteredBoxes().size() == 2);

        // After the restart, both registrations are loaded again and the same total is shown.
        start();
        chooseWorkerAndClass("PR0001", "Klasa I");
        assertEquals(2, activity.getActivityState().registeredBoxes.getRegisteredBoxes().size());
        assertEquals("5.5", text(R.id.totalSum_txt));
        // The click handler is called directly with a null view, and the edit list must show one
        // row for the two registrations.
        activity.editCollectedData_OnClick(null);
        assertEquals(1, findList(activity.getWindow().getDecorView()).getAdapter().getCount());
    }

    @Test
    public void weightScreenRegistersAmountAndWeight() {
        start();
        menu(R.string.menu_register_boxes_weight);
        assertTrue(activity.getCurrentFragment() instanceof RegisterBoxesWeightFragment);
        click(R.id.txt_ar_select_workerW);
        tapRow("PR0002");
        click(R.id.txt_classW);
        tapRow("Klasa II");
        type(R.id.edit_amountW, "4");
        type(R.id.edit_weightW, "12.5");
        click(R.id.btn_go_registerW);
        // Amount and weight are totalled separately: 4 boxes give 4.0, and 12.5 kg is shown as
        // 12.50.
        assertEquals("4.0", text(R.id.totalSum_txtW));
        assertEquals("12.50", text(R.id.totalSumWeight_txtW));
    }

    @Test
    public void missingChoicesGiveTheirToasts() {
        start();
        type(R.id.edit_amount, "1");
        click(R.id.btn_go_register);
        // The worker is checked before the class, and a refused click registers nothing.
        assertEquals("Wybierz pracownika", toast());
        click(R.id.txt_ar_select_worker);
        tapRow("PR0001");
        click(R.id.btn_go_register);
        assertEquals("Wybierz klasę", toast());
        assertEquals(0, activity.getActivityState().registeredBoxes.getRegisteredBoxes().size());
    }

    @Test
    public void amountRefusedBeforeIsNotRegisteredFromTheEmptyField() {
        start();
        type(R.id.edit_amount, "2");
        click(R.id.btn_go_register);
        assertEquals("Wybierz pracownika", toast());
        chooseWorkerAndClass("PR0002", "Klasa II");
        // The 2 typed before the refusal must not be registered now that worker and class are
        // chosen.
        click(R.id.btn_go_register);
        assertEquals(0, activity.getActivityState().registeredBoxes.getRegisteredBoxes().size());
        type(R.id.edit_amount, "2");
        click(R.id.btn_go_register);
        // The second click finds the field empty and adds nothing, so the total stays at 2.0.
        click(R.id.btn_go_register);
        assertEquals("2.0", text(R.id.totalSum_txt));
        type(R.id.edit_amount, "3");
        // Typing and then clearing leaves an empty field, and an empty field registers nothing.
        type(R.id.edit_amount, "");
        click(R.id.btn_go_register);
        assertEquals("2.0", text(R.id.totalSum_txt));
    }

    @Test
    public void listsDrawReusedRowsWithTheirOwnState() throws Exception {
        // Boxes and rows are dated today at 08:00, so they fall on the current day.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        String box = "{\"wrk\":\"PR0001\",\"dt\":\"" + today + " 08:00:00\",\"amt\":\"1.0\",\"ar\":\"1\",\"pr\":\"2.0\","
                + "\"cls\":\"C1\",\"cd\":\"\",\"frz\":\"true\",\"wag\":\"1.234\"}";
        // Adds two boxes to PR0001: a frozen C1 box weighing 1.234, and a copy changed to C2 with
        // only its frz value turned to false.
        write(model.ActivityState.WORKERS_FILE, read(model.ActivityState.WORKERS_FILE).replace("\"registeredBoxes\":[]}", "\"registeredBoxes\":["
                + box + "," + box.replace("C1", "C2").replace("\"true\"", "\"false\"") + "]}"));
        String row = "{\"registerDate\":\"" + today + " 08:00:00\",\"worker\":\"PR0001\",\"rowCode\":\"R1\",\"frozen\":\"true\",\"area\":\"A1\"}";
        // Two row entries: the first frozen, and the second a copy in which the only true value
        // becomes false.
        write(model.ActivityState.ROW_INFO_FILE, "{\"boxInfo\":[" + row + "," + row.replace("true", "false") + "]}");
        start();
        click(R.id.txt_ar_select_worker);
        tapRow("PR0001");
        menu(R.string.menu_worker_boxes);
        // Row 0 drawn into the view built for row 1 shows its weight of 1.234 as 1.23.
        assertEquals("1.23", ((android.widget.TextView) recycledRow(1, 0).findViewById(R.id.txt_weight_col)).getText().toString());
        // Row 1 is not frozen, so when it reuses the frozen row 0's view, its background must be
        // cleared.
        assertEquals(null, recycledRow(0, 1).getBackground());
        menu(R.string.menu_row_info);
        assertEquals(null, recycledRow(0, 1).getBackground());
    }

    @Test
    public void screensOpenedFromTheMenuAndReturnedToShowTheirOwnTitles() {
        start();
        // Each screen is opened straight from the menu, not by going back, and must set its own
        // title.
        int[] screens = {R.string.menu_groups, R.string.menu_registration_point, R.string.menu_preferences,
                R.string.menu_server_settings};
        for (int title : screens) {
            menu(title);
            assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle());
        }
        // Back from server settings returns to the preferences screen, which must show its own
        // title again.
        activity.onBackPressed();
        assertEquals("Ustawienia", activity.getSupportActionBar().getTitle());
    }
}
