/*
 * Hosts a filter spinner whose choice swaps the content area for either the category list or the
 * country list. The spinner is filled from the filter_array resource and reports selections to
 * this fragment. The fragment builds the matching fragment and hands it to CreateFragment, which
 * replaces the view with id fram.
 */
package com.app.iloveradio.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.app.iloveradio.R;

public class HomeFragment extends Fragment implements AdapterView.OnItemSelectedListener  {

    View view;
    private Spinner spinner_filter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);

        spinner_filter = view.findViewById(R.id.filter_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.filter_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_filter.setAdapter(adapter);
        // A Spinner also reports its initial selection once laid out, so the fragment for the
        // first entry loads without any user action.
        spinner_filter.setOnItemSelectedListener(this);

        return view;
    }


    /**
     * Runs the transaction on the main thread and adds it to the back stack, so Back returns to the
     * previous content. Any exception is only logged.
     */
    public void CreateFragment(final Fragment fragment) {
        getActivity().runOnUiThread(() -> {
            try {
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fram, fragment)
                        .addToBackStack(null)
                        .commit();
                Log.e("CREATE_FRAGMENT", "CLICK");

            } catch (Exception e) {
                Log.e("ERROR_CREATE_FRAGMENT", "" + e);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 maps to CategoryFragment and position 1 to CountryFragment; any other
        // position is ignored, and the current content stays in place.
        if (position == 0) {
            CreateFragment(CategoryFragment.newInstance());
        }else if (position == 1) {
            CreateFragment(CountryFragment.newInstance());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
