/*
 * A list fragment set up only through its argument Bundle: newInstance stores the name, mode and
 * title, and every later call reads them back from there. Each lifecycle and input callback casts
 * the host to MainActivity and passes this fragment along, so the host must be a MainActivity.
 */
package layout;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.maxcropdata.maxcropmobile.MainActivity;

/**
 * The plain list screens (dictionary items, a worker's boxes and times, groups' lists, devices,
 * register points, days to send). The host fills the list and handles taps and long presses by
 * the screen's name and mode.
 */
public class ItemListFragment extends ListFragment {
    private static final String ARG_NAME = "name";
    private static final String ARG_MODE = "mode";
    private static final String ARG_TITLE = "title";

    /**
     * Keeping the values in arguments rather than in fields lets them survive the system
     * recreating the fragment.
     */
    public static ItemListFragment newInstance(String name, String mode, String title) {
        ItemListFragment fragment = new ItemListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_MODE, mode);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public String getName() {
        return getArguments().getString(ARG_NAME);
    }

    public String getMode() {
        return getArguments().getString(ARG_MODE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).fillList(this);
        // Registering the ListView makes a long press call onCreateContextMenu below.
        registerForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        // The title is set on each resume, so coming back to this screen restores its title in the
        // activity's action bar.
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString(ARG_TITLE));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((MainActivity) getActivity()).listItemClicked(this, position);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ((MainActivity) getActivity()).listContextMenu(this, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // For a list's context menu the info is an AdapterContextMenuInfo, whose position is the
        // long-pressed row; the host's boolean says whether it handled the item.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        return ((MainActivity) getActivity()).listContextItemSelected(this, item.getItemId(), position);
    }
}
