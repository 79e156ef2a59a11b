/*
 * Drives the app end to end against a FarmServer on a free local port, which keeps each test's
 * data in its own temporary folder. Each test points the app's server settings at that port, scans
 * worker, class and box tags, then sends. It then checks two things: what the server wrote to its
 * store (registrations.jsonl, errorreports.txt) and what the app loaded from the answer.
 * FarmServer stores a request only after its checksum matched, so a stored line also shows that
 * the app's checksum was accepted.
 */
package com.maxcropdata.maxcropmobile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import farmserver.FarmServer;
import model.ActivityState;
import model.RegisteredBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServerTest extends AppTest {
    /**
     * A new folder for each test, so FarmServer's constructor finds no registrations.jsonl to
     * replay and the server starts with no boxes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FarmServer server;
    private int port;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; start() returns the port actually bound, which
        // pointAppAtServer types into the app.
        server = new FarmServer(0, new File("stubs/farm-server/farm.json"), folder.getRoot());
        port = server.start();
    }

    @After
    public void stopServer() {
        // Stopping in @After frees the port even when a test fails.
        server.stop();
    }

    private void pointAppAtServer() {
        menu(R.string.menu_server_settings);
        type(R.id.serverProtocolTEdit, "http");
        type(R.id.serverAddrTEdit, "127.0.0.1:" + port);
        click(R.id.btn_save_server);
    }

    /**
     * Polls up to 250 times at 20 ms, about five seconds plus the idle() time, for the answer's
     * toast. On timeout it still returns the last toast, so the caller's assertEquals shows what
     * appeared instead.
     */
    private String awaitToast(String expected) throws Exception {
        for (int i = 0; i < 250 && !expected.equals(toast()); i++) {
            Thread.sleep(20);
            idle();
        }
        return toast();
    }

    /**
     * Reads a file from the server's store; Files.readAllBytes throws NoSuchFileException when the
     * server never wrote that file, which fails the test.
     */
    private String stored(String file) throws Exception {
        return new String(Files.readAllBytes(new File(folder.getRoot(), file).toPath()), "UTF-8");
    }

    @Test
    public void sentDayIsStoredAnswerLoadedAndBoxesFrozen() throws Exception {
        start();
        pointAppAtServer();
        activity.onBackPressed();
        // PR0099 is a worker code the app does not have yet (TagsTest expects such a scan to
        // create it), so the send carries it as a new worker.
        nfc("PR0099");
        nfc("C1");
        nfc("B100");
        nfc("B101");
        menu(R.string.menu_data_exchange);
        tapRow(0);
        assertEquals("Dane zostały wysłane", awaitToast("Dane zostały wysłane"));

        String registrations = stored("registrations.jsonl");
        assertTrue(registrations.contains("\"boxCode\":\"B100\"") && registrations.contains("\"boxCode\":\"B101\""));
        assertTrue(registrations.contains("\"code\":\"PR0099\""));
        ActivityState state = activity.getActivityState();
        // noAnswerChangesNothing finds 3 areas while no answer was loaded, so 4 shows that the
        // answer's areas were taken in.
        assertEquals(4, state.areaList.getItems().size());
        // FarmServer.register gives an unknown code the id workers.size() + 1, so 5 holds when
        // farm.json lists four workers.
        assertEquals(5, state.allWorkers.getWorkerByCode("PR0099").getId());
        assertTrue(read(ActivityState.WORKERS_FILE).contains("PR0004"));
        assertTrue(read(ActivityState.AREA_FILE).contains("Szklarnia"));
        // Every box of the sent day is expected frozen, and B100 is expected to count as scanned
        // today.
        for (RegisteredBox r : state.registeredBoxes.getRegisteredBoxes()) assertTrue(r.isRecordFrozen());
        assertTrue(state.checkIsBoxAlreadyScannedToday("B100"));

        // After a second start() the two boxes and their frozen flags are expected back from what
        // the app stored.
        start();
        assertEquals(2, activity.getActivityState().registeredBoxes.getRegisteredBoxes().size());
        for (RegisteredBox r : activity.getActivityState().registeredBoxes.getRegisteredBoxes()) assertTrue(r.isRecordFrozen());
    }

    @Test
    public void boxInfoListsEachSentBoxOnceAndTheSendCarriesTheVersion() throws Exception {
        start();
        pointAppAtServer();
        activity.onBackPressed();
        // PR0002 gets SK-1 and SK-2 in class C2, then PR0001 gets SK-3, giving three boxes in one
        // send; every box is expected in Klasa II.
        nfc("PR0002");
        nfc("C2");
        nfc("SK-1");
        nfc("SK-2");
        nfc("PR0001");
        nfc("SK-3");
        menu(R.string.menu_send_today);
        awaitToast("Dane zostały wysłane");
        // The version pair is matched as its exact JSON text inside the stored registration line.
        assertTrue(stored("registrations.jsonl").contains("{\"vid\":\"1\"},{\"vname\":\"1.0\"}"));
        menu(R.string.menu_box_info);
        android.widget.ListView list = findList(activity.getWindow().getDecorView());
        // FarmServer answers boxInfo from every box it holds of the last boxDaysValid days. One
        // send gives it three, so three rows mean no box is listed twice.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            RegisteredBox box = (RegisteredBox) list.getAdapter().getItem(i);
            assertTrue(box.getWorkerName().startsWith("PR000") && box.getProdClassName().equals("Klasa II"));
        }
    }

    /** Starts the app pointed at the server and sends today's one box of PR0001. */
    private void sendTodaysBox() throws Exception {
        start();
        pointAppAtServer();
        activity.onBackPressed();
        nfc("PR0001");
        nfc("C1");
        nfc("B100");
        menu(R.string.menu_send_today);
        awaitToast("Dane zostały wysłane");
    }

    @Test
    public void dayIsSentAgainAndDeletedFromItsLongPressMenu() throws Exception {
        sendTodaysBox();
        menu(R.string.menu_data_exchange);
        android.widget.ListView days = findList(activity.getWindow().getDecorView());
        longPressAndChoose(days.getChildAt(0), "Wyślij ponownie");
        awaitToast("Dane zostały wysłane");
        // Each accepted POST appends one line to registrations.jsonl; trim drops the last newline,
        // so split counts 2: the first send and the resend.
        assertEquals(2, stored("registrations.jsonl").trim().split("\n").length);
        // Deleting the day is expected to empty the days list, the box registry and the worker's
        // box amount.
        longPressAndChoose(days.getChildAt(0), "Usuń dane dnia");
        assertEquals(0, days.getAdapter().getCount());
        assertEquals(0, activity.getActivityState().registeredBoxes.getRegisteredBoxes().size());
        assertEquals(0.0, activity.getWorkerBoxesAmount(), 0.0);
    }

    @Test
    public void answerNamingUnknownWorkersAreasOrClassesLoadsTheRest() throws Exception {
        sendTodaysBox();
        // The crafted answer's dates use the yyyy-MM-dd HH:mm:ss form; substring(0, 10) later
        // takes just the day.
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        // Feeds an answer directly with status 200, naming worker PR0777 and area 9. Registering
        // two boxes afterwards is expected to still work.
        activity.processFinish("{\"registeredWorkers\":[{\"code\":\"PR0777\",\"id\":7}],"
                + "\"registeredCrops\":[{\"worker\":\"PR0777\",\"date\":\"" + now + "\",\"area\":1,\"cropClass\":1},"
                + "{\"worker\":\"PR0001\",\"date\":\"" + now + "\",\"area\":9,\"cropClass\":1}],"
                + "\"cropsDiff\":[{\"date\":\"" + now + "\",\"area\":9,\"cropClass\":1,\"amount\":3}]}", 200);
        type(R.id.edit_amount, "2");
        click(R.id.btn_go_register);
        assertEquals(3, activity.getActivityState().selectedWorker.getRegisteredBoxes(now.substring(0, 10)).size());
        // The diff that names area 9 is expected not to be kept.
        assertEquals(0, activity.getActivityState().registeredBoxesDiff.getRegisteredBoxes().size());
    }

    @Test
    public void noAnswerChangesNothing() throws Exception {
        start();
        pointAppAtServer();
        // With the server stopped before the send, nothing listens on the port, so the app gets no
        // answer.
        server.stop();
        activity.onBackPressed();
        nfc("PR0001");
        nfc("C1");
        nfc("B100");
        menu(R.string.menu_send_today);
        assertEquals("Brak połączenia z serwerem", awaitToast("Brak połączenia z serwerem"));
        // Without an answer the box stays unfrozen and the app keeps its 3 areas.
        assertFalse(activity.getActivityState().registeredBoxes.getRegisteredBoxes().get(0).isRecordFrozen());
        assertEquals(3, activity.getActivityState().areaList.getItems().size());
    }

    @Test
    public void errorLogReachesTheServer() throws Exception {
        start();
        pointAppAtServer();
        activity.writeErrorLog("TEST_ACTION", "something went wrong");
        menu(R.string.menu_send_error_log);
        File reports = new File(folder.getRoot(), "errorreports.txt");
        // Waits about five seconds for the server to create the file. The extra 100 ms covers the
        // gap between Files.write creating the file and writing its text.
        for (int i = 0; i < 250 && !reports.exists(); i++) Thread.sleep(20);
        Thread.sleep(100);
        assertTrue(stored("errorreports.txt").contains("ACTION: TEST_ACTION"));
    }

    @Test
    public void dataDumpWritesItsFolder() {
        // Marks external storage as mounted in Robolectric before the app starts.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        start();
        menu(R.string.menu_data_dump);
        assertEquals("Pliki danych zapisane w pamięci zewnętrznej", toast());
        // Only entries whose names begin with DATA_DUMP_ count, and exactly one is expected after
        // one dump.
        String[] dumps = activity.getExternalFilesDir(null).list((dir, name) -> name.startsWith("DATA_DUMP_"));
        assertEquals(1, dumps.length);
    }
}
