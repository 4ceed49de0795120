/*
 * A Flow screen key for a list of every region PhoneNumberUtil supports, each labelled with its
 * name and dialling code and sorted by label. A tap writes the region code into the
 * CountryCodeModel found through Flow's services and goes back. Because CountrySelectorService
 * binds no model for this key, that lookup finds the model of parentKey, the screen beneath. The
 * key is parcelled as parentKey, then position, and is rebuilt in that order.
 */
package com.allenex.eventicious.ui.country;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.allenex.eventicious.ui.common.ScreenKey;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import flow.Flow;
import flow.TreeKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The country selector, opened on top of the screen parentKey. A tap on a country writes its
 * region code to the CountryCodeModel of parentKey and goes back.
 */
public final class CountrySelectorKey implements Parcelable, ScreenKey, TreeKey {
    private final Parcelable parentKey;
    /**
     * Row index in the sorted list from Country.all(), so it depends on the labels' sort order.
     */
    private final int position;

    /**
     * @param position the list position the selector opens at
     */
    public CountrySelectorKey(Parcelable parentKey, int position) {
        this.parentKey = parentKey;
        this.position = position;
    }

    @Override
    public Object getParentKey() {
        return parentKey;
    }

    @Override
    public View createView(Context context) {
        // This key has no model of its own, so this is the model of the parent screen.
        final CountryCodeModel model = Flow.getService(CountrySelectorService.SERVICE, context);
        final List<Country> countries = Country.all();

        final ListView view = new ListView(context);
        // Drawn over the screen it was opened from, which stays beneath it.
        view.setBackgroundColor(Color.WHITE);
        view.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, countries));
        view.setSelection(position);
        view.setOnItemClickListener((parent, item, index, id) -> {
            // The adapter got this same list, so a clicked index maps to the country shown in that
            // row.
            model.setCountryCode(countries.get(index).region);
            Flow.get(item).goBack();
        });
        return view;
    }

    //--------------------------------------------------------------------------------------------
    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(parentKey, flags);
        dest.writeInt(position);
    }

    public static final Parcelable.Creator<CountrySelectorKey> CREATOR = new Parcelable.Creator<CountrySelectorKey>() {
        @Override
        public CountrySelectorKey createFromParcel(Parcel source) {
            // The anonymous Creator's class loader is used to find the parent key's class; the int
            // read next must follow, matching writeToParcel's order.
            final Parcelable parentKey = source.readParcelable(getClass().getClassLoader());
            return new CountrySelectorKey(parentKey, source.readInt());
        }

        @Override
        public CountrySelectorKey[] newArray(int size) {
            return new CountrySelectorKey[size];
        }
    };

    /**
     * A row of the list: a country with a dialling code, by name.
     */
    private static final class Country implements Comparable<Country> {
        final String region;
        final String label;

        private Country(String region, String label) {
            this.region = region;
            this.label = label;
        }

        static List<Country> all() {
            final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            final List<Country> countries = new ArrayList<>();
            for (String region : util.getSupportedRegions()) {
                // The name comes from the default locale: "GB" in an English locale gives "United
                // Kingdom", so its label is "United Kingdom (+44)".
                final String name = new Locale("", region).getDisplayCountry();
                countries.add(new Country(region, name + " (+" + util.getCountryCodeForRegion(region) + ")"));
            }
            Collections.sort(countries);
            return countries;
        }

        @Override
        public int compareTo(Country other) {
            // Plain String order by UTF-16 code units, so case-sensitive and not locale collation.
            return label.compareTo(other.label);
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
