/*
 * Android fragment for registering harvested boxes for the selected worker, either by typing an
 * amount and/or weight and pressing the register button, or by scanning tags one box at a time,
 * with the weight field also fillable from a scale reading. The host MainActivity holds the
 * selected worker, area, class, nave, rating and running totals; this fragment reads them for
 * display and validation and passes each registration back to it. The fields nave and
 * enabledNaves, set by loadNave, feed both validation methods, while scannedAmount counts boxes
 * scanned since the last reset and totalScannedAmount mirrors the worker's total. The tag, scale
 * and reload handlers write to views bound in onCreateView, so they need the view to be created
 * first.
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

public class RegisterBoxesWeightFragment extends Fragment implements NFChandler, BTScaleHandler, NaveScanListener {

    /**
     * Bundle keys for the two newInstance arguments, read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set from the arguments; the register button compares it with "REGISTER_BOXES_RETURN" to
     * decide whether to go on to editing collected data.
     */
    private String mParam1;
    /**
     * Set from the arguments; onResume uses it as the action bar title when it is not null.
     */
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View view;
    private TextView selectedWorkersTotalAmount;
    private TextView selectedWorkersTotalWeight;
    private TextView selectedClassTxt;
    private EditText amountTxt,weightTxt;
    private TextView selectedArea_txt;
    private TextView selectedNave_txt;
    private TextView selectedWorker_txt;
    private TextView pricingTxt;
    private RatingBar ratingBar;
    private Button btnRegister;
    private TextView quantityScaleTxt;

    private LinearLayout layoutNaves;
    private LinearLayout layoutBoxRating;
    /**
     * Copied from the activity by loadNave; when true, a missing nave blocks registration in both
     * validation methods.
     */
    private boolean enabledNaves = false;
    private TextView amountScannedTxt;
    /**
     * Boxes registered by tag scans since the last reset, shown in brackets, e.g. after three
     * scans the label reads "(3)".
     */
    private int scannedAmount = 0;
    /**
     * The worker's box total as last read from the activity, bumped locally after each successful
     * scan.
     */
    private Double totalScannedAmount = 0.0;

    /**
     * Decimal places allowed in the amount and weight fields, passed to the Helper trimming calls.
     */
    public final int maxDecimals = 2;

    private Nawa nave;

    public RegisterBoxesWeightFragment() { }

    /**
     * Packs both strings into the argument Bundle so they are restored when the system recreates
     * the fragment.
     */
    public static RegisterBoxesWeightFragment newInstance(String param1, String param2) {
        RegisterBoxesWeightFragment fragment = new RegisterBoxesWeightFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_register_boxes_weight, container, false);

        // Every view reference is bound before any data loading, because loadNave, loadRating and
        // handleProductClassChange write to these views.
        selectedWorkersTotalAmount = (TextView) view.findViewById(R.id.totalSum_txtW);
        selectedWorkersTotalWeight = (TextView)view.findViewById(R.id.totalSumWeight_txtW);
        selectedClassTxt = (TextView) view.findViewById(R.id.txt_classW);
        amountTxt = (EditText) view.findViewById(R.id.edit_amountW);
        weightTxt = (EditText) view.findViewById(R.id.edit_weightW);
        layoutNaves = (LinearLayout) view.findViewById(R.id.workerLayN);
        layoutBoxRating = (LinearLayout) view.findViewById(R.id.lay_box_rating);

        amountScannedTxt = (TextView) view.findViewById(R.id.totalScanned_txtW);
        selectedArea_txt = (TextView)view.findViewById(R.id.txt_ar_select_areaW);
        selectedNave_txt = (TextView)view.findViewById(R.id.txt_ar_select_Nave);
        selectedWorker_txt = (TextView)view.findViewById(R.id.txt_ar_select_workerW);
        pricingTxt = (TextView)view.findViewById(R.id.txt_pricingW);
        btnRegister = (Button) view.findViewById(R.id.btn_go_registerW);
        quantityScaleTxt = (TextView)view.findViewById(R.id.quantity_scale_txtW);
        ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);

       //LOAD VIEW DATA
        selectedArea_txt.setText(((MainActivity) getActivity()).getSelectedAreaForBoxes());
        selectedWorker_txt.setText(((MainActivity) getActivity()).getSelectedWorker());
        // loadNave must run before any validation, since it sets the nave and enabledNaves fields
        // that isEverythingFilledUp checks.
        loadNave();
        loadRating();
        amountScannedTxt.setText("");
        scannedAmount = 0;
        // Starts the local total from the activity's value so later scan increments build on it.
        totalScannedAmount = ((MainActivity) getActivity()).getWorkerBoxesAmount();

        // jesli nie ma aktywnych klas to info
        if( ((MainActivity) getActivity()).countActiveClasses() == 0 ) {
            Toast.makeText(view.getContext(), R.string.label_no_active_classes, Toast.LENGTH_LONG).show();
        }

        //LOAD SELECTED CLASS DATA
        handleProductClassChange();

        //LISTENERS

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is registered unless validation passes; validation shows a toast for the
                // first missing selection.
                if( isEverythingFilledUp(view) ) {
                    // A non-empty amount is registered through the activity's click handler, and
                    // the scan counter is cleared first so the bracketed count starts over.
                    if( amountTxt.getText().toString().length() > 0 ) {
                        amountScannedTxt.setText("");
                        scannedAmount = 0;
                        ((MainActivity) getActivity()).registerBox_OnClick(view);
                    }
                    // Amount and weight are independent: either, both or neither can be registered
                    // on one press.
                    if( weightTxt.getText().toString().length() > 0 ) {
                        ((MainActivity) getActivity()).registerBoxWeight(weightTxt.getText().toString());
                    }
                    // Fields are cleared and both totals re-read from the activity, so the display
                    // matches what the activity now holds.
                    amountTxt.setText("");
                    weightTxt.setText("");
                    totalScannedAmount = ((MainActivity) getActivity()).getWorkerBoxesAmount();
                    selectedWorkersTotalAmount.setText(String.valueOf(totalScannedAmount));
                    selectedWorkersTotalWeight.setText(((MainActivity) getActivity()).getWorkerWeightAmount().setScale(2).toString());
                    if( mParam1.equals( "REGISTER_BOXES_RETURN" )) {
                        ((MainActivity) getActivity()).editCollectedData_OnClick(view);
                    }
                }
            }
        });

        //accepted amount
        amountTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            // Every keystroke forwards the raw text to the activity, including empty text or a
            // lone point.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MainActivity) getActivity()).setPreparedAmountOfBoxes(s.toString());
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Calling setText inside afterTextChanged fires this watcher again for the new
                // text, so the activity also receives the trimmed value through onTextChanged.
                try{
                    if( Helper.needToCutDecimals(amountTxt.getText().toString(), maxDecimals) ) {
                        amountTxt.setText(Helper.cutMoreDecimals(amountTxt.getText().toString(), maxDecimals));
                    }
                    // Empty text and a lone "." are screened out first because Double.parseDouble
                    // throws on both; other parse failures drop to the catch and are only logged.
                    if( amountTxt.getText().toString().length() > 0
                            && !amountTxt.getText().toString().equals(".")
                            && Double.parseDouble(amountTxt.getText().toString()) > 999.99 ) {
                        // Values above 999.99, e.g. "1000", are handed to Helper with a limit of 3
                        // digits before the separator, and the result is forwarded again.
                        amountTxt.setText(Helper.cutLastDigitBeforeSeparator(amountTxt.getText().toString(), 3));
                        ((MainActivity) getActivity()).setPreparedAmountOfBoxes(amountTxt.getText().toString());
                    }
                } catch(Exception e) {
                    ((MainActivity) getActivity()).writeErrorLog("RegisterBoxesWeightAmountChanged", e.toString());
                }
                // Puts the cursor back at the end, since a programmatic setText would otherwise
                // leave it elsewhere.
                amountTxt.setSelection(amountTxt.length());
            }
        });

        //weight
        weightTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Same two-decimal and 999.99 limits as the amount field, but the weight is not
                // sent to the activity until the register button or a scan.
                try{
                    if( Helper.needToCutDecimals(weightTxt.getText().toString(), maxDecimals) ) {
                        weightTxt.setText(Helper.cutMoreDecimals(weightTxt.getText().toString(), maxDecimals));
                    }
                    if( weightTxt.getText().toString().length() > 0
                            && !weightTxt.getText().toString().equals(".")
                            && Double.parseDouble(weightTxt.getText().toString()) > 999.99 ) {
                        weightTxt.setText(Helper.cutLastDigitBeforeSeparator(weightTxt.getText().toString(), 3));
                    }
                } catch(Exception e) {
                    ((MainActivity) getActivity()).writeErrorLog("RegisterBoxesWeightAmountChanged", e.toString());
                }
                // Keeps the cursor at the end after any programmatic change.
                weightTxt.setSelection(weightTxt.length());
            }
        });

        // The float rating is wrapped in a BigDecimal for the activity, e.g. 3.5 stars becomes
        // 3.5.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ((MainActivity) getActivity()).setCurrentRating( new BigDecimal(rating) );
            }
        });

        // worker and crop class already selected
        if( !((MainActivity) getActivity()).getSelectedWorker().equals(getString(R.string.label_select_worker))
          && ((MainActivity) getActivity()).getSelectedClass() != null ) {
            // With worker and class already chosen, focus goes straight to the amount field so
            // typing can start.
            amountTxt.requestFocus();
        }

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Reads the selected nave and the feature flag from the activity; with naves disabled the row
     * is hidden, and nothing in this method makes it visible again.
     */
    public void loadNave() {
        nave = ((MainActivity) getActivity()).getSelectedNave();
        enabledNaves = ((MainActivity) getActivity()).areNavesEnabled();

        if( enabledNaves ) {
            if(nave != null) {
                selectedNave_txt.setText(nave.toString() );
            } else {
                selectedNave_txt.setText(R.string.label_select_nave);
            }
        } else {
            layoutNaves.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike loadNave, this sets the rating row's visibility both ways and copies the stored
     * rating into the bar.
     */
    public void loadRating() {
        if( ((MainActivity) getActivity()).isBoxRatingEnabled() ) {
            layoutBoxRating.setVisibility(View.VISIBLE);
            BigDecimal currentRatting = ((MainActivity) getActivity()).getCurrentRating();
            ratingBar.setRating( currentRatting.floatValue() );
        } else {
            layoutBoxRating.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching fails with a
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
    public void handleBTScaleRead(String weightRead) {
        // check if weight is a number
        Boolean wartoscOk = true;
        try {
            Double.valueOf(weightRead);
        } catch(Exception e) {
            wartoscOk = false;
        }
        if( wartoscOk ) {
            weightTxt.setText( Helper.trimScaleInput(weightRead) );
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The else-if chain stops at the first missing item, so only one toast appears per call; a
     * missing nave fails silently with no toast.
     */
    private boolean isEverythingFilledUp(View view) {
        boolean hasWorker = true;
        boolean hasProductClass = true;
        boolean hasArea = true;
        boolean hasNave = true;

        // nie wybrano pracownika
        if( ((MainActivity) getActivity()).getSelectedWorker().equals(getString(R.string.label_select_worker)) ) {
            Toast.makeText(view.getContext(), R.string.label_select_worker, Toast.LENGTH_SHORT).show();
            hasWorker = false;
        }
        // nie wybrano klasy produktu
        else if(  ((MainActivity) getActivity()).getSelectedClass() == null ) {
            Toast.makeText(view.getContext(), R.string.label_select_class, Toast.LENGTH_SHORT).show();
            hasProductClass = false;
        }
        // Jeśli miejsce niezaznaczone i brak parenta to nie pozwalaj wybrac
        else if(  ((MainActivity) getActivity()).getSelectedAreaForBoxes().equals(getString(R.string.label_select_area))
                  && ((MainActivity) getActivity()).getSelectedAreaItemForBoxes().getId() <= 0 ) {
            Toast.makeText(view.getContext(), R.string.label_select_area, Toast.LENGTH_SHORT).show();
            hasArea = false;
        }
        // nie zeskanowano naweta
        else if( enabledNaves && nave == null ) {
            hasNave = false;
        }

        return (hasArea && hasProductClass && hasWorker && hasNave);
    }

    @Override
    public void handleNFC(String workerNFC) {
        // jesli nowy pracownik
        if( !selectedWorker_txt.getText().toString().equals(((MainActivity) getActivity()).getSelectedWorker()) ) {
            resetScanCounter();
            totalScannedAmount = ((MainActivity) getActivity()).getWorkerBoxesAmount();
            selectedWorkersTotalAmount.setText(String.valueOf(totalScannedAmount));
            selectedWorkersTotalWeight.setText(((MainActivity) getActivity()).getWorkerWeightAmount().setScale(2).toString());
        }
        selectedWorker_txt.setText(((MainActivity) getActivity()).getSelectedWorker());
        // When the activity reports the tag is not a worker, it is treated as one box: after
        // validation the current weight text is passed to the activity and the box registered
        // under that tag.
        if (((MainActivity) getActivity()).tagIsNotAWorker( workerNFC ) ) {
            if(isEverythingFilledUp(this.view)) {
                ((MainActivity) getActivity()).setWeightRead(weightTxt.getText().toString());
                if( ((MainActivity) getActivity()).registerSingleBox(workerNFC) ) {
                    incCounter();
                    // Adds one and rounds to two decimals to drop floating point drift, e.g. 4.5
                    // gives 5.5, and 2.999 gives round(399.9)/100 = 4.0.
                    totalScannedAmount = Math.round(((totalScannedAmount + 1) * 100.0)) / 100.0;
                    selectedWorkersTotalAmount.setText(String.valueOf(BigDecimal.valueOf(totalScannedAmount)));
                    // jesli jest zaznaczona opcja akceptowania
                    if( ((MainActivity) getActivity()).getPreferencesData().isAcceptWeightByScanningBox() ) {
                        weightTxt.setText("");
                        selectedWorkersTotalWeight.setText(((MainActivity) getActivity()).getWorkerWeightAmount().setScale(2).toString());
                    }
                }
            }
        } else {
            // Any other tag resets the scan counter and reloads the nave display.
            resetScanCounter();
            loadNave();
        }
    }

    @Override
    public boolean isEverythingReady() {
        boolean hasProductClass = true;
        boolean hasArea = true;
        boolean hasNave = true;

        if( ((MainActivity) getActivity()).getSelectedClass() == null ) {
            hasProductClass = false;
        }
        // Jeśli miejsce niezaznaczone i brak parenta to nie pozwalaj wybrac
        else if( ((MainActivity) getActivity()).getSelectedAreaForBoxes().equals(getString(R.string.label_select_area))
                && ((MainActivity) getActivity()).getSelectedAreaItemForBoxes().getId() <= 0 ) {
            hasArea = false;
        }
        // nie zeskanowano naweta
        else if( enabledNaves && nave == null ) {
            hasNave = false;
        }

        return (hasArea && hasProductClass && hasNave);
    }

    @Override
    public void reloadAreaAndNave() {
        loadNave();
        selectedArea_txt.setText(((MainActivity) getActivity()).getSelectedAreaForBoxes());
        CropClass cropClass = ((MainActivity) getActivity()).getSelectedClass();

        if( cropClass != null ) {
            selectedClassTxt.setText( cropClass.toString() );
            String areaLabel = ((MainActivity) getActivity()).getSelectedAreaForBoxes();
            if( areaLabel != null && !areaLabel.equals(getString(R.string.label_select_area)) ) {
                pricingTxt.setText(getString(R.string.label_pricing_in_area) + ' ' + ((MainActivity) getActivity()).getPricingInArea() + getString(R.string.label_currency));
                selectedWorkersTotalAmount.setText(((MainActivity) getActivity()).getWorkerBoxesAmount().toString());
                selectedWorkersTotalWeight.setText(((MainActivity) getActivity()).getWorkerWeightAmount().setScale(2).toString());
            }
        } else {
            selectedClassTxt.setText(R.string.label_select_class);
        }
    }

    @Override
    public void reloadTotalCounter() {
        try {
            totalScannedAmount = ((MainActivity) getActivity()).getWorkerBoxesAmount();
            selectedWorkersTotalAmount.setText(String.valueOf(totalScannedAmount));
        } catch (Exception err) { }
    }

    private void incCounter() {
        scannedAmount++;
        amountScannedTxt.setText( "(" + String.valueOf(scannedAmount) + ")" );
    }


    /**
     * Clears the typed amount as well as the scan count, so a new worker or tag starts from an
     * empty field.
     */
    private void resetScanCounter() {
        amountTxt.setText("");
        scannedAmount = 0;
        amountScannedTxt.setText("");
    }

    @Override
    public void onResume(){
        super.onResume();
        // The title argument is applied on every resume, so it replaces any title set while the
        // fragment was in the background.
        if( mParam2 != null ) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(mParam2);
        }
    }

    @Override
    public void handleProductClassChange() {
        CropClass cropClass = ((MainActivity) getActivity()).getSelectedClass();
        if( cropClass != null ) {
            selectedClassTxt.setText( cropClass.toString() );
            String areaLabel = ((MainActivity) getActivity()).getSelectedAreaForBoxes();
            if( areaLabel != null && !areaLabel.equals(getString(R.string.label_select_area)) ) {
                pricingTxt.setText(getString(R.string.label_pricing_in_area) + ' ' + ((MainActivity) getActivity()).getPricingInArea() + getString(R.string.label_currency));
                selectedWorkersTotalAmount.setText(((MainActivity) getActivity()).getWorkerBoxesAmount().toString());
                selectedWorkersTotalWeight.setText(((MainActivity) getActivity()).getWorkerWeightAmount().setScale(2).toString());
            }
        } else {
            selectedClassTxt.setText(R.string.label_select_class);
        }
    }

}
