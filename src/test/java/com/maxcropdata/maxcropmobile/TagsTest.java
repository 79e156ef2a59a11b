/*
 * Scans NFC tags and checks how each kind is taken: a worker code selects the worker, a class code
 * the class, and box codes register boxes. With the restriction on, a box already scanned today is
 * refused.
 */
package com.maxcropdata.maxcropmobile;

import org.junit.Test;

import model.ActivityState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class TagsTest extends AppTest {

    @Test
    public void workerClassAndBoxTagsRegisterBoxes() {
        start();
        nfc("PR0001");
        assertEquals("PR0001 Nowak Jan", text(R.id.txt_ar_select_worker));
        nfc("C1");
        assertEquals("Klasa I", text(R.id.txt_class));
        nfc("B100");
        nfc("B101");
        nfc("B102");
        assertEquals("(3)", text(R.id.totalScanned_txt));
        assertEquals("3.0", text(R.id.totalSum_txt));
        assertEquals(3, activity.getActivityState().registeredBoxes.getRegisteredBoxes().size());
    }

    @Test
    public void boxTagScannedTodayIsRefusedWithTheRestriction() throws Exception {
        // Turns the once-a-day restriction on through the stored state before the app starts.
        write(ActivityState.STATE_FILE, "{\"activity\":{\"boxScanRestrictions\":\"true\"}}");
        start();
        nfc("PR0001");
        // This code is expected to select Klasa I, as C1 does.
        nfc("5907777000013");
        assertEquals("Klasa I", text(R.id.txt_class));
        nfc("B100");
        nfc("B100");
        assertEquals("Ta skrzynka była już dziś zeskanowana", toast());
        // The refusal is expected to hold after a second start(), with the box count still 1.
        start();
        nfc("PR0001");
        nfc("C1");
        nfc("B100");
        assertEquals("Ta skrzynka była już dziś zeskanowana", toast());
        assertEquals(1, activity.getActivityState().registeredBoxes.getRegisteredBoxes().size());
    }

    @Test
    public void workerBoxCodeChoosesWorkerAndUnknownWorkerIsCreated() {
        start();
        nfc("C2");
        // A box code in this form is expected to choose PR0001 and register one box.
        nfc("BX1-0007");
        assertEquals("PR0001 Nowak Jan", text(R.id.txt_ar_select_worker));
        assertEquals("1.0", text(R.id.totalSum_txt));
        nfc("PR0099");
        assertNotNull(activity.getActivityState().allWorkers.getWorkerByCode("PR0099"));
        assertTrue(read(ActivityState.WORKERS_FILE).contains("PR0099"));
    }

    @Test
    public void workerTagOnWorkersListAddsToChosenWorkers() {
        start();
        activity.loadFragmentByName(model.FragmentType.WORKERS_LIST, model.FragmentOrganizer.MODE_START_TIME);
        nfc("PR0002");
        assertEquals("1", text(R.id.val_selectedWorkers));
    }
}
