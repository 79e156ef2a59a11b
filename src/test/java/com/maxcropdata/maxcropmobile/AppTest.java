/*
 * Base class for Robolectric tests that drive the app through its screens. Before each test it
 * writes the area, work type, class and worker JSON files into the app's private storage. start()
 * then builds MainActivity over those files, and closeApp() tears it down after the test or before
 * a restart. The helpers find views by id, click them and then run the main looper so posted work
 * finishes. Others walk the view tree for the visible list, tap rows and menu items, and deliver
 * text NFC tags. The activity and controller fields hold the running instance, and each start
 * replaces them.
 */
package com.maxcropdata.maxcropmobile;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import model.ActivityState;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: the farm's files are in place, MainActivity starts, views are
 * clicked.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Keeps pointing to the finished instance after closeApp; only start() replaces it.
     */
    protected MainActivity activity;
    /**
     * Non-null only while an activity is running, which is how closeApp tells whether there is
     * anything to tear down.
     */
    protected org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void farmFiles() throws Exception {
        // Each of these files is rewritten before every test, so changes a test makes to them
        // cannot carry over to the next test.
        write(ActivityState.AREA_FILE, "{\"items\":[{\"id\":0,\"code\":\"\",\"name\":\"Pole nieokreślone\"},"
                + "{\"id\":1,\"code\":\"A1\",\"name\":\"Pole A1\"},{\"id\":2,\"code\":\"A2\",\"name\":\"Pole A2\"}]}");
        write(ActivityState.WORKTYPE_FILE, "{\"items\":[{\"id\":0,\"code\":\"\",\"name\":\"Rodzaj pracy nieokreślony\"},"
                + "{\"id\":1,\"code\":\"W1\",\"name\":\"Zbiór\"}]}");
        // Only C1 has a barCode, and numbers such as price and weight are stored as strings.
        write(ActivityState.CLASS_FILE, "{\"classes\":["
                + "{\"id\":1,\"code\":\"C1\",\"name\":\"Klasa I\",\"price\":\"2.0\",\"amount\":\"1\",\"weight\":\"10\",\"isActive\":\"true\",\"barCode\":\"5907777000013\"},"
                + "{\"id\":2,\"code\":\"C2\",\"name\":\"Klasa II\",\"price\":\"1.0\",\"amount\":\"1\",\"weight\":\"10\",\"isActive\":\"true\"}]}");
        // Only PR0001 has a boxCode. Both workers start with an empty registeredBoxes array, and
        // some tests fill it by editing this exact text.
        write(ActivityState.WORKERS_FILE, "{\"workers\":["
                + "{\"id\":1,\"code\":\"PR0001\",\"firstName\":\"Jan\",\"lastName\":\"Nowak\",\"boxCode\":\"BX1\",\"rate\":\"20.0\",\"registeredBoxes\":[]},"
                + "{\"id\":2,\"code\":\"PR0002\",\"firstName\":\"Anna\",\"lastName\":\"Lis\",\"rate\":\"18.0\",\"registeredBoxes\":[]}]}");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void write(String file, String content) throws Exception {
        // MODE_PRIVATE replaces any existing file, and try-with-resources closes the stream before
        // the app reads it.
        try (FileOutputStream out = context().openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write(content.getBytes("UTF-8"));
        }
    }

    protected static String read(String file) {
        // Uses the app's own storage reader, so assertions see exactly the text the app saved.
        return ActivityState.readFileFromStorage(context(), file);
    }

    /** Starts the app; a second call is a restart on the same files. */
    protected MainActivity start() {
        // Closing first keeps only one activity alive, so a second start rebuilds the app from
        // whatever the previous run saved.
        closeApp();
        // setup() runs create, start, postCreate, resume and visible, so the first screen is in
        // place when it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Prints the title and the texts the current screen shows. */
    protected void printScreen() {
        System.out.println("[" + activity.getSupportActionBar().getTitle() + "]");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View v) {
        // A hidden view is skipped together with all its children, so only the texts the screen
        // shows are printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                printTexts(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Also called from start(). The null check makes a call with nothing running do nothing.
     */
    @org.junit.After
    public void closeApp() {
        if (controller != null) {
            // finish() comes before the lifecycle calls, so the activity is torn down as finishing
            // rather than as one being recreated.
            activity.finish();
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    protected void idle() {
        // Runs every task already queued on the main looper, so posted work and fragment
        // transactions complete before the next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected View view(int id) {
        View v = activity.findViewById(id);
        // Fails with the resource name of the missing id instead of a later NullPointerException.
        if (v == null) fail("no view " + activity.getResources().getResourceEntryName(id));
        return v;
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        // The click listener runs synchronously; idle() then flushes whatever it posted.
        view(id).performClick();
        idle();
    }

    /**
     * Sets the text directly, with no key events and no idle; the next click does the idling.
     */
    protected void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Taps the row of the shown list whose text contains the given text. */
    protected void tapRow(String text) {
        // Uses the first ListView found depth-first, so on a screen with several lists only the
        // first one is searched.
        ListView list = findList(activity.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches against each item's toString and stops at the first hit, so tapRow("PR0001")
            // picks the first row whose item prints that code.
            if (list.getAdapter().getItem(i).toString().contains(text)) {
                tapRow(i);
                return;
            }
        }
        fail("no row " + text);
    }

    /** The shown list's row for position to, drawn into the view of the row for position from, as a scrolled list reuses it. */
    protected View recycledRow(int from, int to) {
        ListView list = findList(activity.getWindow().getDecorView());
        // A row built for from, with no view to reuse, is passed as the convertView for to, as
        // ListView recycling does. Any state the row for to does not set itself, such as a
        // background, stays visible.
        return list.getAdapter().getView(to, list.getAdapter().getView(from, null, list), list);
    }

    protected void tapRow(int i) {
        ListView list = findList(activity.getWindow().getDecorView());
        // Builds a fresh row view and passes the position as both position and id to the item
        // click listener.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    /** Long-presses the view and taps the entry of the context menu it opens. */
    protected void longPressAndChoose(View target, String entry) {
        // The first idle lets pending layout and fragment work finish; the second lets the context
        // menu dialog appear.
        idle();
        target.performLongClick();
        idle();
        // The context menu is taken as the latest dialog shown, and its entries are matched by
        // exact text in that dialog's own list.
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView items = findList(menu.getWindow().getDecorView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(entry)) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                idle();
                return;
            }
        }
        fail("no menu entry " + entry);
    }

    protected static ListView findList(View v) {
        // Depth-first search that returns the first ListView found, or null if the tree has none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    protected void menu(int title) {
        // clickMenuItem takes an item id, which indexOfMenu supplies.
        shadowOf(activity).clickMenuItem(indexOfMenu(title));
        idle();
    }

    private int indexOfMenu(int title) {
        // Fills a separate menu from the activity's own onCreateOptionsMenu to map a title
        // resource to its item id; if no item has that title, the test fails.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) return menu.getItem(i).getItemId();
        }
        fail("no menu entry " + activity.getString(title));
        return -1;
    }

    protected static String toast() {
        // Only the latest toast is returned, so a step that shows no toast leaves the previous
        // text in place.
        return ShadowToast.getTextOfLatestToast();
    }

    /** An NFC tag carrying the text, delivered to the running activity, which pauses for it as on a device. */
    protected void nfc(String text) {
        android.content.Intent intent = new android.content.Intent(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED);
        // The tag object carries no technologies; the text travels in the NDEF message extra as a
        // text record tagged with the language pl.
        intent.putExtra(android.nfc.NfcAdapter.EXTRA_TAG, android.nfc.Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[0], new android.os.Bundle[0], 0));
        intent.putExtra(android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES, new android.nfc.NdefMessage[]{
                new android.nfc.NdefMessage(android.nfc.NdefRecord.createTextRecord("pl", text))});
        // The activity is paused around newIntent and then resumed, so the intent arrives the way
        // it does on a device.
        controller.pause().newIntent(intent).resume();
        idle();
    }

    /** Chooses worker and class from their lists on the register boxes screen. */
    protected void chooseWorkerAndClass(String worker, String cropClass) {
        // Each pick must return to the register screen, because the next click looks up its view
        // there.
        click(R.id.txt_ar_select_worker);
        tapRow(worker);
        click(R.id.txt_class);
        tapRow(cropClass);
    }
}
