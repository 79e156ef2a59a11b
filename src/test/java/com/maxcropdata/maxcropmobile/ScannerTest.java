/*
 * Tests the app's link to a barcode decoder over a serial port kept as files in the directory
 * named by the serialport.dir property. Bytes appended to the port file are what the app reads,
 * and the app's writes collect in a .sent file next to it. Each test turns the scanner on, through
 * saved state or the preferences switch, and waits for the revision request the app sends first.
 * It then feeds codes, ACKs and revision answers, and checks registered boxes, worker choice,
 * toasts, vibration, the LED mode and request results. Replies arrive asynchronously, so the waits
 * poll in real time and idle the main looper.
 */
package com.maxcropdata.maxcropmobile;

import android.os.Vibrator;
import android.widget.Switch;

import com.talvolia.component.client.ReqeustStatus;
import com.talvolia.protocol.datatype.UINT8;
import com.talvolia.scanner.client.BCScannerClient;
import com.talvolia.scanner.dispatcher.BCScannerDispatcher;
import com.talvolia.scanner.dispatcher.IServerResponseListener;
import com.talvolia.scanner.protocol.client.ServerUsersPreferencesRequest;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android_extrgbled_api.ExtrgbLed;
import model.ActivityState;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class ScannerTest extends AppTest {
    /**
     * The test appends decoder output to this file.
     */
    private final File port = new File(System.getProperty("serialport.dir"), "ttyS1");
    /**
     * The app's writes to the port pile up here and are read back by offset.
     */
    private final File sent = new File(port.getPath() + ".sent");
    /**
     * Six-byte frames compared byte for byte: the request the app sends when the scanner starts,
     * and the ACK the tests play back.
     */
    private static final byte[] REVISION_REQUEST = {0x04, (byte) 0xA3, 0x04, 0x00, (byte) 0xFF, 0x55};
    private static final byte[] ACK = {0x04, (byte) 0xD0, 0x00, 0x00, (byte) 0xFF, 0x2C};

    private void decoderWrites(byte[] bytes) throws Exception {
        // APPEND adds to the stream instead of replacing it, so bytes already there keep their
        // positions.
        Files.write(port.toPath(), bytes, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Waits for the app to send that many more bytes to the port, and returns them. */
    private byte[] awaitSent(long from, int count) throws Exception {
        // Polls up to 300 times every 10 ms, about 3 s. On timeout it returns whatever is there,
        // so a short array fails the comparison.
        for (int i = 0; i < 300 && (!sent.exists() || sent.length() < from + count); i++) Thread.sleep(10);
        byte[] all = Files.readAllBytes(sent.toPath());
        // With from 6 and count 9, it returns bytes 6 through 14.
        return Arrays.copyOfRange(all, (int) from, (int) Math.min(all.length, from + count));
    }

    private void await(java.util.function.BooleanSupplier done) throws Exception {
        // Idles the main looper on each round so results posted to the UI thread can land. After
        // about 3 s it returns quietly and leaves the verdict to the assertion.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Lets time pass on the app's clock, which the client's resend timing reads. */
    private void elapse(long millis) throws Exception {
        // The real sleep gives work on other threads time to act on the advanced clock.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        Thread.sleep(100);
    }

    private long sentLength() {
        // Zero before the app has written anything, so it can serve as the first offset.
        return sent.exists() ? sent.length() : 0;
    }

    @Test
    public void scannedCodesRegisterBoxesWithVibrationAndChooseWorkers() throws Exception {
        // The saved state turns on both the scanner and vibration, so start() opens the port.
        write(ActivityState.STATE_FILE, "{\"activity\":{\"V1HApi\":\"true\",\"V1HVibrate\":\"true\"}}");
        long from = sentLength();
        start();
        assertArrayEquals(REVISION_REQUEST, awaitSent(from, 6));
        // Moving the clock 600 ms ends the unanswered revision request before any code is fed.
        elapse(600);
        chooseWorkerAndClass("PR0001", "Klasa I");
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        // A code ends with CR LF, and with worker and class chosen it registers one box.
        decoderWrites("5901234123457\r\n".getBytes());
        await(() -> activity.getActivityState().registeredBoxes.getRegisteredBoxes().size() == 1);
        assertEquals("(1)", text(R.id.totalScanned_txt));
        assertEquals("5901234123457", activity.getActivityState().registeredBoxes.getRegisteredBoxes().get(0).getBoxCode());
        assertNotNull(shadowOf(vibrator).getPattern());
        assertEquals(7, ExtrgbLed.getMode());
        // A worker code read the same way selects that worker instead of registering a box.
        decoderWrites("PR0002\r\n".getBytes());
        await(() -> text(R.id.txt_ar_select_worker).startsWith("PR0002"));
        assertEquals("PR0002 Lis Anna", text(R.id.txt_ar_select_worker));
    }

    @Test
    public void revisionAnswerAndSettingAckReachTheAppUntilTheScannerIsSwitchedOff() throws Exception {
        start();
        long from = sentLength();
        menu(R.string.menu_preferences);
        ((Switch) view(R.id.V1HApiSwitch)).setChecked(true);
        assertArrayEquals(REVISION_REQUEST, awaitSent(from, 6));
        // Skips past the request so the next wait reads only the setting frame.
        from += REVISION_REQUEST.length;

        // One write holds the revision answer and an ACK, and the toast shows NBRFMAAC without the
        // 2.1 that follows it.
        decoderWrites(revisionAnswerAndAck("NBRFMAAC 2.1\0"));
        await(() -> "Skaner: NBRFMAAC".equals(toast()));
        assertEquals("Skaner: NBRFMAAC", toast());

        final List<ReqeustStatus> results = new ArrayList<>();
        BCScannerClient.getInstance().sendData(setting(), (status, send, receive) -> results.add(status));
        // The setting goes out as 9 bytes, with 0xC6 as its second byte.
        assertEquals((byte) 0xC6, awaitSent(from, 9)[1]);
        decoderWrites(ACK);
        await(() -> !results.isEmpty());
        elapse(700);
        assertEquals(Arrays.asList(ReqeustStatus.SUCCESSED), results);
        // Only one SUCCESSED result, and no further bytes 700 ms later, so the ACK stopped any
        // resend.
        assertEquals(from + 9, sentLength());

        ((Switch) view(R.id.V1HApiSwitch)).setChecked(false);
        // Real sleeps on both sides of the write would give a reader time to act; the code must
        // still select no worker.
        Thread.sleep(1200);
        decoderWrites("PR0002\r\n".getBytes());
        Thread.sleep(1200);
        idle();
        assertEquals(null, activity.getActivityState().selectedWorker);
    }

    /** Starts the app with the scanner on and lets its revision request time out. */
    private void startWithScannerReady() throws Exception {
        write(ActivityState.STATE_FILE, "{\"activity\":{\"V1HApi\":\"true\"}}");
        long from = sentLength();
        start();
        awaitSent(from, 6);
        elapse(600);
    }

    /** Sends a setting request once it has gone out; its results are collected in the list. */
    private List<ReqeustStatus> sendSetting() throws Exception {
        final List<ReqeustStatus> results = new ArrayList<>();
        long from = sentLength();
        BCScannerClient.getInstance().sendData(setting(), (status, send, receive) -> results.add(status));
        awaitSent(from, 9);
        return results;
    }

    @Test
    public void aFrameSplitOverTwoWritesIsStillRead() throws Exception {
        startWithScannerReady();
        List<ReqeustStatus> results = sendSetting();
        // The pause splits the ACK into two writes, so the frame has to be put together across
        // separate reads.
        decoderWrites(Arrays.copyOfRange(ACK, 0, 3));
        Thread.sleep(300);
        decoderWrites(Arrays.copyOfRange(ACK, 3, 6));
        await(() -> !results.isEmpty());
        assertEquals(Arrays.asList(ReqeustStatus.SUCCESSED), results);
    }

    @Test
    public void aLateLongFrameAndTheAckBehindItInOneReadAreBothRead() throws Exception {
        startWithScannerReady();
        List<ReqeustStatus> results = sendSetting();
        // The revision answer arrives after its request has timed out, with the ACK behind it in
        // the same write; both must be parsed.
        decoderWrites(revisionAnswerAndAck("NBRFMAAC"));
        await(() -> !results.isEmpty() && toast() != null);
        elapse(700);
        assertEquals(Arrays.asList(ReqeustStatus.SUCCESSED), results);
        assertEquals("Skaner: NBRFMAAC", toast());
    }

    @Test
    public void switchingTheScannerOffReleasesAWaitingCallerAndOnAgainLightsTheLed() throws Exception {
        startWithScannerReady();
        final boolean[] answered = {true};
        // sendDataSync blocks this thread until it gets an answer. answered starts as true, so
        // only a false return can pass.
        Thread caller = new Thread(() -> answered[0] = BCScannerClient.getInstance().sendDataSync(setting(), (Object) null));
        long from = sentLength();
        caller.start();
        awaitSent(from, 9);
        menu(R.string.menu_preferences);
        ((Switch) view(R.id.V1HApiSwitch)).setChecked(false);
        caller.join(2000);
        // Switching off must release the waiting caller within 2 s with false.
        assertFalse(caller.isAlive() || answered[0]);

        from = sentLength();
        ((Switch) view(R.id.V1HApiSwitch)).setChecked(true);
        awaitSent(from, 6);
        elapse(600);
        // A listener that removes itself on its first response; the scan below must still register
        // a box.
        BCScannerDispatcher.getInstance().registerServerResponseListener(new IServerResponseListener() {
            @Override
            public void handlerServerResponse(ReqeustStatus status, Object state, Object object) {
                BCScannerDispatcher.getInstance().unregisterServerResponseListener(this);
            }
        });
        menu(R.string.menu_register_boxes);
        chooseWorkerAndClass("PR0001", "Klasa I");
        decoderWrites("5901234123457\r\n".getBytes());
        await(() -> activity.getActivityState().registeredBoxes.getRegisteredBoxes().size() == 1);
        assertEquals(7, ExtrgbLed.getMode());
    }

    /** The decoder's revision frame with that text, followed by an ACK, as one write. */
    private static byte[] revisionAnswerAndAck(String text) {
        byte[] version = text.getBytes();
        // Layout: a length byte, 0xA4, two zero bytes, the text, two checksum bytes, then the ACK.
        // For 8 text bytes that is 8 + 6 + 6 = 20 bytes.
        byte[] answer = new byte[version.length + 6 + ACK.length];
        // Counts the text plus four header bytes, so NBRFMAAC gives 12.
        answer[0] = (byte) (version.length + 4);
        answer[1] = (byte) 0xA4;
        System.arraycopy(version, 0, answer, 4, version.length);
        int sum = 0;
        // The checksum is the 16-bit two's complement of the sum of all bytes before it, high byte
        // first. & 0xFF keeps bytes above 0x7F positive in the sum.
        for (int i = 0; i < version.length + 4; i++) sum += answer[i] & 0xFF;
        answer[version.length + 4] = (byte) ((0x10000 - sum) >> 8);
        answer[version.length + 5] = (byte) (0x10000 - sum);
        System.arraycopy(ACK, 0, answer, version.length + 6, ACK.length);
        return answer;
    }

    private static ServerUsersPreferencesRequest setting() {
        // The same setting request for every test; the tests check only its 9-byte length and its
        // second byte.
        ServerUsersPreferencesRequest request = new ServerUsersPreferencesRequest();
        request.setParameter(new UINT8(0x8A));
        request.setValue(new UINT8(0x01));
        return request;
    }
}
