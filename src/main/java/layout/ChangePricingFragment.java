/*
 * Shows the area and crop class selected in MainActivity and lets the user set the class's price
 * for that area. The price field is filled from the class's price list for the selected area item,
 * and a text watcher trims it to two decimals as it is typed. The save button checks, in order,
 * that a class is selected, that a price is entered and that a real area is chosen. It then adds
 * the pricing to the class and asks the activity to save class changes, with a toast for each
 * outcome. onResume refreshes the class and price and sets the action bar title from the second
 * argument.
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
import android.widget.TextView;
import android.widget.Toast;

import com.maxcropdata.maxcropmobile.MainActivity;
import com.maxcropdata.maxcropmobile.R;

import java.text.DecimalFormat;

import layout.tools.Helper;

import model.CropClass;
import model.CropPriceInArea;
import model.DictionaryItem;

public class ChangePricingFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private EditText newPrice;
    private TextView selectedArea_txt, selectedClassTxt;
    private Button savePriceBtn;
    private OnFragmentInteractionListener mListener;

    public static ChangePricingFragment newInstance(String param1, String param2) {
        ChangePricingFragment fragment = new ChangePricingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ChangePricingFragment() {
        // Required empty public constructor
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
        View view = inflater.inflate(R.layout.fragment_change_pricing, container, false);
        selectedClassTxt = (TextView)view.findViewById(R.id.txt_class);
        selectedArea_txt = (TextView)view.findViewById(R.id.txt_ar_select_area);
        newPrice = (EditText)view.findViewById(R.id.edit_price);
        savePriceBtn = (Button)view.findViewById(R.id.btn_save_changed_price);
        // The area text is set only here; onResume refreshes the class and price but not this
        // label.
        selectedArea_txt.setText(((MainActivity)getActivity()).getSelectedArea());
        // The save handler reads the selection again, as onResume does for the text fields, so a
        // class chosen later (a class tag) gets the price shown.
        final CropClass cropClass = ((MainActivity)getActivity()).getSelectedClass();
        if(cropClass!= null){
            selectedClassTxt.setText(cropClass.toString());
            // getActualPrice returns an empty string when the class has no price for this area, so
            // the field is left blank.
            newPrice.setText(getActualPrice(cropClass,((MainActivity)getActivity()).getSelectedAreaItem()));
        }
        newPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Calling setText here re-enters this watcher with the trimmed text, and
                // setSelection puts the cursor back at the end, because setText moves it to the
                // start.
                if(Helper.needToCutDecimals(newPrice.getText().toString(),2)){
                    newPrice.setText(Helper.cutMoreDecimals(newPrice.getText().toString(), 2));
                    newPrice.setSelection(newPrice.length());
                }

            }
        });
        savePriceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               CropClass cropClass = ((MainActivity)getActivity()).getSelectedClass();
               if(cropClass != null){
                   if(newPrice.getText().toString().length()>0){
                       // The area label is compared with the two placeholder strings, so saving is
                       // refused while no area is chosen.
                       if(!((MainActivity)getActivity()).getSelectedArea().equals(getString(R.string.label_select_area)) &&
                               !((MainActivity)getActivity()).getSelectedArea().equals(getString(R.string.label_area_undefined))){
                           try{
                               // If the trimmed text is not a number, Double.valueOf throws and
                               // the catch below shows the wrong-value toast; saveClassChanges
                               // runs only when addCropPricing has not thrown.
                               cropClass.addCropPricing(Double.valueOf(Helper.cutMoreDecimals(newPrice.getText().toString(), 2)),((MainActivity)getActivity()).getSelectedAreaItem());
                               ((MainActivity)getActivity()).saveClassChanges();
                               Toast.makeText(v.getContext(),R.string.label_price_has_been_changed, Toast.LENGTH_SHORT).show();}
                           catch (NumberFormatException ne){
                               Toast.makeText(v.getContext(), R.string.label_wrong_value, Toast.LENGTH_SHORT).show();
                           }

                       }else
                           Toast.makeText(v.getContext(),R.string.label_select_area, Toast.LENGTH_SHORT).show();
                   }else
                       Toast.makeText(v.getContext(),R.string.label_input_new_price, Toast.LENGTH_SHORT).show();

               }else
                   Toast.makeText(v.getContext(),R.string.label_select_class, Toast.LENGTH_SHORT).show();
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
    public void onResume() {
        super.onResume();
        // The title changes only when a second argument was given to newInstance.
        if(mParam2!= null)
            ((MainActivity)getActivity()).getSupportActionBar().setTitle(mParam2);
        final CropClass cropClass = ((MainActivity)getActivity()).getSelectedClass();
        if(cropClass != null){
            selectedClassTxt.setText(cropClass.toString());
            newPrice.setText(getActualPrice(cropClass, ((MainActivity)getActivity()).getSelectedAreaItem()));
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Areas match by reference (==), so the area item must be the very object stored in the
     * pricing, and the first match wins. "#.00" always gives two decimals and drops a zero integer
     * part (0.5 becomes ".50"). replaceAll turns a comma decimal separator from the device locale
     * into a dot, so 12.5 formatted as "12,50" becomes "12.50".
     */
    private String getActualPrice(CropClass c, DictionaryItem area){
        String s ="";
        DecimalFormat df = new DecimalFormat("#.00");
        for(CropPriceInArea cp: c.getCropPriceInAreas()){
            if( cp.getArea() == area){
                return s = (df.format(cp.getPrice())).replaceAll(",", ".");
            }
        }
        return s;

    }
}
