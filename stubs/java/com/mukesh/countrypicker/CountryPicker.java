// Stand-in for the country picker's CountryPicker: a dialog listing every country that java.util.Locale knows.
package com.mukesh.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker {
    private final OnCountryPickerListener listener;

    private CountryPicker(OnCountryPickerListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fragmentManager) {
        PickerDialog dialog = new PickerDialog();
        dialog.listener = listener;
        dialog.show(fragmentManager, "CountryPicker");
    }

    /** Every country, sorted by its name in the device's language. */
    static List<Country> allCountries() {
        List<Country> countries = new ArrayList<Country>();
        // The codes and names come from the Java runtime in the device's language, not from the
        // library's own bundled country table, so the set and spelling of countries can differ
        // from it.
        for (String code : Locale.getISOCountries()) {
            countries.add(new Country(code, new Locale("", code).getDisplayCountry()));
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.getName(), b.getName());
            }
        });
        return countries;
    }

    public static class Builder {
        private OnCountryPickerListener listener;

        /** The names come from java.util.Locale, so the context is not needed. */
        public Builder with(Context context) {
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(listener);
        }
    }

    /** A tap hands the country to the listener; the list dialog closes itself. */
    public static class PickerDialog extends DialogFragment {
        OnCountryPickerListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final List<Country> countries = allCountries();
            String[] names = new String[countries.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = countries.get(i).getName();
            }
            // A plain list with no search field or flags, unlike the library's picker.
            return new AlertDialog.Builder(getActivity())
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onSelectCountry(countries.get(which));
                            }
                        }
                    })
                    .create();
        }
    }
}
