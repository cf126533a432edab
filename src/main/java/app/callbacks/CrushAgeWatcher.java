/*
 * Reacts to each edit by reading the whole field as an integer country calling code, turning it
 * into a region code with libphonenumber's PhoneNumberUtil, and passing that to CountriesLoader.
 */
package app.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import app.loader.CountriesLoader;

import com.welvivia.findmylove.UpdateSecretCrushActivity;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class CrushAgeWatcher implements TextWatcher {
    public CrushAgeWatcher(final UpdateSecretCrushActivity updateSecretCrushActivity) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Integer countryCode;
        try {
            // Empty or non-numeric text such as "" or "4a" throws NumberFormatException and the
            // method returns. "44" parses and maps to region "GB", and an unassigned code maps to
            // "ZZ".
            countryCode = Integer.parseInt(s.toString());
        } catch (Exception e) {
            return;
        }
        // The parsed number is handed on through getRegionCodeForCountryCode to CountriesLoader.countryName.
        CountriesLoader.countryName(PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode));
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
