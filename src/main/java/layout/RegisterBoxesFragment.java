/*
 * Runs the screen that registers boxes for the selected worker, area, class and, when enabled,
 * nave. Box amounts come from typed input, a Bluetooth scale reading, or NFC tag scans, where each
 * accepted tag counts as one box. Selections, totals, the prepared amount and the rating are kept
 * in MainActivity: the fragment reads them for display and writes the typed amount and rating
 * back. The handler and reload methods use the view fields bound in onCreateView, so they need
 * that method to have run first. Both the register button and the NFC path check selections
 * through isEverythingFilledUp before asking the activity to register.
 */
package layout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.maxcropdata.maxcropmobile.MainActivity;
import com.maxcropdata.maxcropmobile.R;

import java.math.BigDecimal;

import layout.tools.BTScaleHandler;
import layout.tools.Helper;
import layout.tools.NFChandler;
import layout.tools.NaveScanListener;

import model.CropClass;
import model.Nawa;

public class RegisterBoxesFragment extends Fragment implements NFChandler, BTScaleHandler, NaveScanListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private TextView selectedClassTxt;
    private TextView selectedWorkersWeight;
    private EditText amountTxt;
    private TextView quantityScaleTxt;
    private TextView amountScannedTxt;
    private TextView selectedArea_txt;
    private TextView selectedWorker_txt;
    private TextView selectedNave_txt;
    private TextView pricingTxt;
    private Button btnRegister;
    private Toast toast;
    private RatingBar ratingBar;
    private LinearLayout layoutNaves;
    private LinearLayout layoutBoxRating;
    private View view;
    private Nawa nave;
    /**
     * Number of NFC boxes registered since the last reset, shown as "(n)". It is cleared when a
     * typed amount is registered, when the worker changes, or when a worker tag is scanned.
     */
    private int scannedAmount = 0;
    /**
     * Local copy of the worker's box total from the activity. It is re-read after a typed
     * registration and raised by one for each NFC box.
     */
    private Double totalScannedAmount = 0.0;

    /**
     * Digits allowed after the decimal separator in the amount field, passed to Helper when
     * trimming input.
     */
    public final int maxDecimals = 2;

    private OnFragmentInteractionListener mListener;
    /**
     * Cached by loadNave, so isEverythingFilledUp and isEverythingReady reflect the flag as of the
     * last loadNave call.
     */
    private boolean enabledNaves = false;

    public RegisterBoxesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RegisterBoxesFragment.
     */
    public static RegisterBoxesFragment newInstance(String param1, String param2) {
        // mParam1 later decides whether registering also opens collected-data editing
        // ("REGISTER_BOXES_RETURN"), and mParam2 becomes the action bar title in onResume.
        RegisterBoxesFragment fragment = new RegisterBoxesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_register_boxes, container, false);

        selectedWorkersWeight = (TextView)view.findViewById(R.id.totalSum_txt);
        selectedClassTxt = (TextView)view.findViewById(R.id.txt_class);
        amountTxt = (EditText)view.findViewById(R.id.edit_amount);
        amountScannedTxt = (TextView)view.findViewById(R.id.totalScanned_txt);
        selectedArea_txt = (TextView)view.findViewById(R.id.txt_ar_select_area);
        selectedWorker_txt = (TextView)view.findViewById(R.id.txt_ar_select_worker);
        pricingTxt = (TextView)view.findViewById(R.id.txt_pricing);
        btnRegister = (Button)view.findViewById(R.id.btn_go_register);
        quantityScaleTxt = (TextView)view.findViewById(R.id.quantity_scale_txt);
        selectedNave_txt = (TextView)view.findViewById(R.id.txt_ar_select_Nave);
        ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
        layoutNaves = (LinearLayout)view.findViewById(R.id.workerLayN);
        layoutBoxRating = (LinearLayout)view.findViewById(R.id.lay_box_rating);

        // These calls come after the findViewById block because loadNave and loadRating write to
        // the views bound there.
        selectedArea_txt.setText(((MainActivity)getActivity()).getSelectedAreaForBoxes());

        selectedWorker_txt.setText(((MainActivity)getActivity()).getSelectedWorker());
        loadNave();
        // loadRating runs before the rating listener is attached, so its initial setRating does
        // not write back to the activity.
        loadRating();
        amountScannedTxt.setText("");
        scannedAmount = 0;
        totalScannedAmount = ((MainActivity)getActivity()).getWorkerBoxesAmount();

        // Having no active classes only shows a warning; the screen is still built.
        if (((MainActivity)getActivity()).countActiveClasses() == 0) {
            Toast.makeText(view.getContext(), R.string.label_no_active_classes, Toast.LENGTH_LONG).show();
        }

        handleProductClassChange();

        // Focus goes to the amount only when a worker is chosen (the label differs from the
        // placeholder) and a class is set.
        if (!((MainActivity)getActivity()).getSelectedWorker().equals(getString(R.string.label_select_worker))
                && ((MainActivity)getActivity()).getSelectedClass() != null){
            amountTxt.requestFocus();
        }

        btnRegister.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEverythingFilledUp(v)) {
                    // A non-empty typed amount is being registered, so the session scan counter is
                    // cleared.
                    if (amountTxt.getText().toString().length() > 0) {
                        amountScannedTxt.setText("");
                        scannedAmount = 0;
                     }
                    // The field is cleared only after registerBox_OnClick has used the prepared
                    // amount; clearing fires the watcher, which empties it.
                    ((MainActivity)getActivity()).registerBox_OnClick(v);
                    amountTxt.setText("");
                    // The total is re-read from the activity instead of being summed locally, so
                    // it matches what the activity recorded.
                    totalScannedAmount = ((MainActivity)getActivity()).getWorkerBoxesAmount();
                    selectedWorkersWeight.setText(String.valueOf(totalScannedAmount));

                    // When opened in the return mode, a successful registration also continues to
                    // editing collected data.
                    if (mParam1.equals("REGISTER_BOXES_RETURN")) {
                        ((MainActivity)getActivity()).editCollectedData_OnClick(v);
                    }
                }
            }
        });

        amountTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every edit, including programmatic setText calls, pushes the raw text to the
            // activity, so the prepared amount follows the field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MainActivity)getActivity()).setPreparedAmountOfBoxes(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Calling setText here runs the watcher again for the replaced text.
                    if (Helper.needToCutDecimals(amountTxt.getText().toString(), maxDecimals)) {
                        amountTxt.setText(Helper.cutMoreDecimals(amountTxt.getText().toString(), maxDecimals));
                    }

                    // The lone "." check avoids parsing a bare separator. For example, typing
                    // "1000" parses to 1000 > 999.99, so cutLastDigitBeforeSeparator(…, 3)
                    // shortens it and the trimmed value is pushed again. Parse or Helper failures
                    // are logged rather than thrown.
                    if (amountTxt.getText().toString().length() > 0 && !amountTxt.getText().toString().equals(".") && Double.parseDouble(amountTxt.getText().toString()) > 999.99) {
                        amountTxt.setText(Helper.cutLastDigitBeforeSeparator(amountTxt.getText().toString(), 3));
                        ((MainActivity)getActivity()).setPreparedAmountOfBoxes(amountTxt.getText().toString());
                    }
                } catch (Exception ex) {
                    ((MainActivity)getActivity()).writeErrorLog("RegisterBoxesAmountChanged", ex.toString());
                }
                // Keeps the cursor at the end after any replacement above.
                amountTxt.setSelection(amountTxt.length());
            }
        });

        // The fromUser flag is ignored, so programmatic rating changes made after this point are
        // also stored in the activity. The float is widened to a double before it becomes a
        // BigDecimal.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ((MainActivity)getActivity()).setCurrentRating(new BigDecimal(rating));
            }
        });

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interaction interface; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void handleBTScaleRead(String receivedValue) {
        // A reading is used only if Double.valueOf accepts it. For example, "12.5" passes and
        // "abc" is dropped without notice. The trimmed value is written to the amount field, and
        // the watcher forwards it to the activity.
        Boolean wartoscOk = true;
        try {
            Double.valueOf(receivedValue);
        } catch (Exception e) {
            wartoscOk = false;
        }

        if (wartoscOk) {
            amountTxt.setText(Helper.trimScaleInput(receivedValue));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title changes only when a second argument was supplied.
        if(mParam2 != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(mParam2);
        }
    }

    /**
     * If naves are enabled, the label shows the selected nave or a placeholder. Otherwise the
     * whole nave row is hidden.
     */
    public void loadNave() {
        nave = ((MainActivity)getActivity()).getSelectedNave();
        enabledNaves = ((MainActivity)getActivity()).areNavesEnabled();

        if (enabledNaves) {
            if (nave != null) {
                selectedNave_txt.setText(nave.toString());
            } else {
                selectedNave_txt.setText(R.string.label_select_nave);
            }
        } else {
            layoutNaves.setVisibility(View.GONE);
        }
    }

    /**
     * When rating is enabled, the bar shows the activity's current rating. Otherwise the rating
     * row is hidden.
     */
    public void loadRating() {
        if (((MainActivity)getActivity()).isBoxRatingEnabled()) {
            layoutBoxRating.setVisibility(View.VISIBLE);
            BigDecimal currentRatting = ((MainActivity)getActivity()).getCurrentRating();
            ratingBar.setRating(currentRatting.floatValue());
        } else {
            layoutBoxRating.setVisibility(View.GONE);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Checks run in a fixed order: worker, class, area, nave. The first failure shows a short
     * toast, except a missing nave, which returns false silently. The area fails only when its
     * label is the placeholder and its item id is at most 0, so either a real label or a positive
     * id passes.
     */
    private boolean isEverythingFilledUp(View v) {
        if (((MainActivity)getActivity()).getSelectedWorker().equals(getString(R.string.label_select_worker))) {
            Toast.makeText(v.getContext(), R.string.label_select_worker, Toast.LENGTH_SHORT).show();
            return false;
        } else if (((MainActivity)getActivity()).getSelectedClass() == null) {
            Toast.makeText(v.getContext(), R.string.label_select_class, Toast.LENGTH_SHORT).show();
            return false;
        } else if (((MainActivity)getActivity()).getSelectedAreaForBoxes().equals(getString(R.string.label_select_area)) && ((MainActivity)getActivity()).getSelectedAreaItemForBoxes().getId() <= 0) {
            Toast.makeText(v.getContext(), R.string.label_select_area, Toast.LENGTH_SHORT).show();
            return false;
        } else if (enabledNaves && nave == null) {
            return false;
        }

        return true;
    }

    /**
     * The worker label is compared with the activity's current worker to detect a change since the
     * last display; a change resets the session counter and reloads the total. A non-worker tag
     * registers one box if all selections pass. A worker tag resets the counter and reloads the
     * nave.
     */
    @Override
    public void handleNFC(String receivedTag) {
        if (!selectedWorker_txt.getText().toString().equals(((MainActivity)getActivity()).getSelectedWorker())) {
            resetScanCounter();
            totalScannedAmount = ((MainActivity)getActivity()).getWorkerBoxesAmount();
            selectedWorkersWeight.setText(String.valueOf(totalScannedAmount));
        }

        selectedWorker_txt.setText(((MainActivity)getActivity()).getSelectedWorker());

        if (((MainActivity)getActivity()).tagIsNotAWorker(receivedTag)) {
            // The fragment's root view supplies the context for any toast, since no clicked view
            // exists here.
            if (isEverythingFilledUp(view)) {
                if (((MainActivity)getActivity()).registerSingleBox(receivedTag)) {
                    incCounter();
                    // add one box and round to two decimal places
                    totalScannedAmount = Math.round((totalScannedAmount + 1) * 100.0) / 100.0;
                    // For example, a total of 4.5 becomes 5.5 and the counter label becomes
                    // "(n+1)".
                    selectedWorkersWeight.setText(String.valueOf(BigDecimal.valueOf(totalScannedAmount)));
                }
            }
        } else {
            resetScanCounter();
            loadNave();
        }
    }

    /**
     * Applies the same class, area and nave checks as isEverythingFilledUp, without the worker
     * check and without showing toasts.
     */
    @Override
    public boolean isEverythingReady() {
        if (((MainActivity)getActivity()).getSelectedClass() == null) {
            return false;
        } else if (((MainActivity)getActivity()).getSelectedAreaForBoxes().equals(getString(R.string.label_select_area)) && ((MainActivity)getActivity()).getSelectedAreaItemForBoxes().getId() <= 0) {
            return false;
        } else if (enabledNaves && nave == null) {
            return false;
        }

        return true;
    }

    /**
     * Pricing and the worker total are refreshed only when a real area is selected; otherwise
     * those labels keep their previous text.
     */
    @Override
    public void handleProductClassChange() {
        CropClass selectedClass = ((MainActivity)getActivity()).getSelectedClass();

        if (selectedClass != null) {
            selectedClassTxt.setText(selectedClass.toString());

            String selectedAreaForBoxes = ((MainActivity)getActivity()).getSelectedAreaForBoxes();
            if (selectedAreaForBoxes != null && !selectedAreaForBoxes.equals(getString(R.string.label_select_area))) {
                pricingTxt.setText(getString(R.string.label_pricing_in_area) + " " + ((MainActivity)getActivity()).getPricingInArea() + ((MainActivity)getActivity()).getCurrencySymbol());
                selectedWorkersWeight.setText(((MainActivity)getActivity()).getWorkerBoxesAmount().toString());
            }
        } else {
            selectedClassTxt.setText(R.string.label_select_class);
        }
    }

    /**
     * True when the tag does not start with the activity's worker prefix.
     */
    private boolean notAWorker(String tag) {
        return !tag.startsWith(((MainActivity)getActivity()).getWorkerPrefix());
    }

    /**
     * After the third box, for example, the label reads "(3)".
     */
    private void incCounter() {
        scannedAmount++;
        amountScannedTxt.setText("(" + String.valueOf(scannedAmount) + ")");
    }

    /**
     * Clearing the amount field fires the watcher, which also clears the activity's prepared
     * amount.
     */
    private void resetScanCounter() {
        amountTxt.setText("");
        scannedAmount = 0;
        amountScannedTxt.setText("");
    }

    /**
     * Refreshes the nave and area labels first, then applies the same class, pricing and total
     * logic as handleProductClassChange.
     */
    @Override
    public void reloadAreaAndNave() {
        loadNave();
        String selectedAreaForBoxes = ((MainActivity)getActivity()).getSelectedAreaForBoxes();

        selectedArea_txt.setText(selectedAreaForBoxes);

        CropClass selectedClass = ((MainActivity)getActivity()).getSelectedClass();

        if (selectedClass != null) {
            selectedClassTxt.setText(selectedClass.toString());

            String area = ((MainActivity)getActivity()).getSelectedAreaForBoxes();
            if (area != null && !area.equals(getString(R.string.label_select_area))) {
                pricingTxt.setText(getString(R.string.label_pricing_in_area) + " " + ((MainActivity)getActivity()).getPricingInArea() + ((MainActivity)getActivity()).getCurrencySymbol());
                selectedWorkersWeight.setText(((MainActivity)getActivity()).getWorkerBoxesAmount().toString());
            }
        } else {
            selectedClassTxt.setText(R.string.label_select_class);
        }
    }

    /**
     * Any exception while reading or showing the total is ignored, and the label keeps its
     * previous text.
     */
    @Override
    public void reloadTotalCounter() {
        try {
            totalScannedAmount = ((MainActivity) getActivity()).getWorkerBoxesAmount();
            selectedWorkersWeight.setText(String.valueOf(totalScannedAmount));
        } catch (Exception ex) {
        }
    }
}
