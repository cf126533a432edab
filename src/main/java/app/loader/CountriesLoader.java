/*
 * Builds the country picker list in the background: one item per region that libphonenumber
 * supports, holding the region's display name in the device locale, its calling code and its
 * region code, sorted by name.
 */
package app.loader;

import android.content.Context;

import com.welvivia.findmylove.CountriesListActivity;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CountriesLoader
	extends AsyncTaskLoader<List<CountriesListActivity.CountryItem>>
{

	public CountriesLoader(Context context) {
		super(context);
	}

	@Override public List<CountriesListActivity.CountryItem> loadInBackground()
	{
		List<CountriesListActivity.CountryItem> list = new ArrayList<>();
		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		Set<String> regionCodes = phoneNumberUtil.getSupportedRegions();
		for (String regionCode : regionCodes) {
			CountriesListActivity.CountryItem item = new CountriesListActivity.CountryItem();
			item.name = countryName(regionCode);
			// Calling code for the region, for example 33 for "FR".
			item.countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode);
			item.regionCode = regionCode;
			list.add(item);
		}
		Collections.sort(list, new CountryComparator());
		return list;
	}


	public static String countryName(final String country) {
		// "ZZ" is the unknown region and "001" the non-geographic world code, so neither has a
		// country name to look up.
		if (country == null || country.equals("ZZ") || country.equals("001")) {
			return "Unknown country";
		}
		// A Locale with only a country set lets Locale name that country in the default locale,
		// e.g. "DE" gives "Germany" under English.
		Locale locale = new Locale("", country);
		return locale.getDisplayCountry(Locale.getDefault());
	}

	/**
	 * Orders items by name from A to Z, because a is compared to b. For example, "Andorra"
	 * sorts before "France".
	 */
	public static class CountryComparator
		implements Comparator<CountriesListActivity.CountryItem>
	{

		@Override
		public int compare(CountriesListActivity.CountryItem a, CountriesListActivity.CountryItem b) {
			return a.name.compareTo(b.name);
		}

	}

}
