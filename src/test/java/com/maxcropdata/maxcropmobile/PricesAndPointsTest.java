/*
 * Tests per-area class prices, boxes registered at registration points, and turning a class
 * inactive. Each result is checked on screen, in the state or in the saved files, and again after
 * a restart where the test does one.
 */
package com.maxcropdata.maxcropmobile;

import android.widget.RatingBar;

import org.junit.Test;

import model.ActivityState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PricesAndPointsTest extends AppTest {

    @Test
    public void changedPriceIsSavedAndUsedByTheNextBox() {
        start();
        menu(R.string.menu_pricing);
        click(R.id.txt_ar_select_area);
        tapRow("Pole A1");
        click(R.id.txt_class);
        tapRow("Klasa I");
        // No price is set yet for this class in Pole A1, so the field starts empty.
        assertEquals("", text(R.id.edit_price));
        // A lone dot is not a number and gets the bad-value toast.
        type(R.id.edit_price, ".");
        click(R.id.btn_save_changed_price);
        assertEquals("Zła wartość", toast());
        type(R.id.edit_price, "2.50");
        click(R.id.btn_save_changed_price);
        assertEquals("Cena została zmieniona", toast());
        // The area price is saved inside the class file under the area code A1.
        assertTrue(read(ActivityState.CLASS_FILE).contains("A1"));
        // A class-code tag switches the pricing screen to class II, so the next save applies to C2
        // in the same area.
        nfc("C2");
        assertEquals("Klasa II", text(R.id.txt_class));
        type(R.id.edit_price, "1.50");
        click(R.id.btn_save_changed_price);
        ActivityState state = activity.getActivityState();
        // C2's price in area A1 is now 1.5 instead of its base 1.0.
        assertEquals(1.5, state.cropClassList.getCropClassByCode("C2").getPriceInArea(state.areaList.getItemByCode("A1")), 0.001);

        start();
        chooseWorkerAndClass("PR0001", "Klasa I");
        // After the restart the register screen shows the area price of 2.50, not class I's base
        // price of 2.0.
        assertEquals("Cena w polu: 2.50", text(R.id.txt_pricing));
        type(R.id.edit_amount, "2");
        click(R.id.btn_go_register);
        // The registered box carries the area price of 2.5.
        assertEquals(2.5, activity.getActivityState().registeredBoxes.getRegisteredBoxes().get(0).getPrice(), 0.001);
        menu(R.string.menu_crops_summary);
        assertEquals(1, findList(activity.getWindow().getDecorView()).getAdapter().getCount());
    }

    @Test
    public void boxesAtARegistrationPointAreSavedApartFromNaves() throws Exception {
        start();
        menu(R.string.menu_registration_point);
        type(R.id.edit_ar_box, "B99");
        click(R.id.btn_go_registerW);
        // With no registration points loaded, the box is refused and nothing is kept.
        assertEquals("Wybierz punkt rejestracji", toast());
        assertEquals(0, activity.getActivityState().registerPoints.getBoxes().size());
        // The naves text is kept verbatim so the test can show that later saves leave this file
        // unchanged.
        String naves = "{\"naves\":[{\"id\":1,\"id_pola\":1,\"kod\":\"N1\",\"nazwa\":\"Nawa 1\",\"pow\":\"1\"}]}";
        write(ActivityState.NAVES_FILE, naves);
        write(ActivityState.REGISTER_POINTS_FILE, "{\"registerPts\":[{\"id\":1,\"nm\":\"Sortownia\",\"wg\":false,\"rt\":false},"
                + "{\"id\":2,\"nm\":\"Chłodnia\",\"wg\":true,\"rt\":true}]}");
        start();
        menu(R.string.menu_registration_point);
        // The first point in the file is preselected.
        assertEquals("Sortownia", text(R.id.txt_ar_select_reg_point));
        click(R.id.txt_ar_select_reg_point);
        tapRow("Chłodnia");
        assertEquals("Chłodnia", text(R.id.txt_ar_select_reg_point));
        type(R.id.edit_ar_box, "B100");
        type(R.id.edit_weightW, "12.5");
        ((RatingBar) view(R.id.ratingBar)).setRating(4);
        click(R.id.btn_go_registerW);
        type(R.id.edit_ar_box, "B101");
        click(R.id.btn_go_registerW);
        // The first registration cleared the weight field, so B101 shows 0.00 kg, while the rating
        // of 4.0 out of 5 is kept.
        assertEquals("#B101 -  0.00 kg  (4.0 / 5)", text(R.id.lastScanTxt));
        assertEquals(naves, read(ActivityState.NAVES_FILE));

        start();
        assertEquals(2, activity.getActivityState().registerPoints.getBoxes().size());
        // Point boxes are saved in a separate file named after the points file plus _BOXES, and
        // B100's 12.5 kg is written as 12.50.
        assertTrue(read(ActivityState.REGISTER_POINTS_FILE + "_BOXES").contains("12.50"));
        assertEquals(1, activity.getActivityState().listaNaw.getNawy().size());
    }

    @Test
    public void classToggledInactiveLeavesTheClassList() throws Exception {
        write(ActivityState.CLASS_FILE, read(ActivityState.CLASS_FILE).replace("Klasa I\"", "Klasa I \\\"Extra\\\"\""));
        start();
        menu(R.string.menu_classes);
        // Tapping a row on the classes screen toggles that class's active flag.
        tapRow("Klasa II");
        assertFalse(activity.getActivityState().cropClassList.getCropClassByCode("C2").isActive());
        assertTrue(read(ActivityState.CLASS_FILE).contains("\"isActive\":\"false\""));
        start();
        click(R.id.txt_class);
        // With C2 inactive, the class chooser offers only C1.
        assertEquals(1, findList(activity.getWindow().getDecorView()).getAdapter().getCount());
    }
}
