// Stand-in for the country picker's OnCountryPickerListener: hears the chosen country.
package com.mukesh.countrypicker;

public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
