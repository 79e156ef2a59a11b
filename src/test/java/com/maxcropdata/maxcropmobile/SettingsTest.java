/*
 * Checks the app's preferences, server settings and Bluetooth scale under Robolectric, saving
 * settings and reading them back after a second start(). The scale is a paired shadow device, and
 * the test feeds its socket's input. The bytes written stand for scale readings, and closing the
 * feeder ends the connection.
 */
package com.maxcropdata.maxcropmobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.OutputStream;
import java.util.Collections;

import model.ActivityState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    /**
     * Adds one bonded device with a fixed address and name and turns the adapter on; the state
     * file is later expected to keep that address.
     */
    private void pairScale() {
        BluetoothDevice scale = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(scale).setName("SCALE-1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(scale));
    }

    /**
     * Polls up to 100 times at 20 ms, about two seconds, then asserts, so a timeout fails showing
     * the text the field has.
     */
    private void waitForText(int id, String expected) throws Exception {
        for (int i = 0; i < 100 && !text(id).equals(expected); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(expected, text(id));
    }

    @Test
    public void chosenScaleConnectsAndItsReadingsReachTheWeightField() throws Exception {
        pairScale();
        start();
        menu(R.string.menu_preferences);
        ((Switch) view(R.id.weightEnable)).setChecked(true);
        click(R.id.btn_select_weight);
        // Row 0 is the only bonded device, the one pairScale added.
        tapRow(0);
        assertEquals("Połączono", ((android.widget.TextView) findList(activity.getWindow().getDecorView())
                .getAdapter().getView(0, null, null).findViewById(R.id.devicestatus_txt)).getText().toString());
        assertTrue(read(ActivityState.STATE_FILE).contains("\"BTScale\":\"00:11:22:33:44:55\""));
        menu(R.string.menu_register_boxes_weight);
        OutputStream scale = shadowOf(activity.getActivityState().btScale.getMmSocket()).getInputStreamFeeder();
        // A reading with leading spaces and CR LF is expected to show as 12.50.
        scale.write("  12.50\r\n".getBytes());
        scale.flush();
        waitForText(R.id.edit_weightW, "12.50");
        scale.write("7.25\r\n".getBytes());
        scale.flush();
        waitForText(R.id.edit_weightW, "7.25");
        // Closing the feeder ends the socket's stream; the loop waits for the device's status to
        // turn false before the toast is checked.
        scale.close();
        for (int i = 0; i < 100 && activity.getActivityState().btScale.getSelectedDevice().isStatus(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("Waga została rozłączona", toast());
    }

    @Test
    public void noBluetoothGivesItsMessage() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        start();
        activity.loadFragmentByName(model.FragmentType.SELECT_WEIGHT, "");
        assertEquals("Bluetooth jest wyłączony", toast());
    }

    @Test
    public void switchedPreferencesSurviveARestart() {
        start();
        menu(R.string.menu_preferences);
        ((Switch) view(R.id.scanBoxesOnceADay)).setChecked(true);
        ((Switch) view(R.id.V1HApiSwitch)).setChecked(true);
        start();
        assertTrue(activity.getPreferencesData().isBoxScanRestriction());
        menu(R.string.menu_preferences);
        // Only V1HApiSwitch was switched, yet beep and vibrate are expected checked and the weight
        // switch off.
        assertTrue(((Switch) view(R.id.V1HBeepSwitch)).isChecked());
        assertTrue(((Switch) view(R.id.V1HVibrateSwitch)).isChecked());
        assertFalse(((Switch) view(R.id.weightEnable)).isChecked());
    }

    @Test
    public void serverSettingsAndScannerIdAreSaved() {
        start();
        // Keeps the scanner ID past its first five characters; saving 00042 is expected to replace
        // only those five.
        String tail = activity.getScannerID(false).substring(5);
        assertTrue(activity.getServerSettings().toString().startsWith("https://"));
        menu(R.string.menu_server_settings);
        type(R.id.serverProtocolTEdit, "http");
        type(R.id.serverAddrTEdit, "127.0.0.1:8089");
        click(R.id.btn_save_server);
        longPressAndChoose(view(R.id.scannerIDValue), "Edytuj");
        type(R.id.scannerNewId, "00042");
        click(R.id.btn_save_newId);

        start();
        assertEquals("http://127.0.0.1:8089/mcm-webservice/webapi/", activity.getServerSettings().toString());
        menu(R.string.menu_server_settings);
        assertEquals("00042 (Pokaż całe ID)", text(R.id.scannerIDValue));
        assertEquals("00042" + tail, activity.getScannerID(false));
        click(R.id.scannerIDValue);
        // Clicking the label shows the whole ID, expected to be 29 characters long.
        assertEquals(29, text(R.id.scannerIDValue).length());
    }
}
