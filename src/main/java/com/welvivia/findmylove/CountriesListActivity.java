package com.welvivia.findmylove;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CountrySelectListener;
import app.loader.CountriesLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Country picker. Started for a result (request 1); a row tap returns "country_name" (String) and
 * "country_code" (int, the calling code) with RESULT_OK through CountrySelectListener.
 */
public class CountriesListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<CountriesListActivity.CountryItem>> {

    /**
     * One country: its display name, its calling code (44 for "GB") and its region code.
     */
    public static class CountryItem {
        public String name;
        public int countryCode;
        public String regionCode;

        public CountryItem() {
        }
    }

    /**
     * Rows show the name and "+code"; a tap hands the row position to CountrySelectListener.
     */
    public static class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {
        public Activity activity;
        public List<CountryItem> countries;

        public static class CountryViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView codeText;

            public CountryViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.countryNameText);
                codeText = itemView.findViewById(R.id.countryCodeText);
            }
        }

        public CountryAdapter(Activity activity, List<CountryItem> countries) {
            this.activity = activity;
            this.countries = countries;
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.single_country_item, parent, false);
            return new CountryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CountryViewHolder holder, int position) {
            CountryItem item = countries.get(position);
            holder.nameText.setText(item.name);
            holder.codeText.setText(String.format("+%s", item.countryCode));
            holder.itemView.setOnClickListener(new CountrySelectListener(this, position));
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }
    }

    public RecyclerView recyclerView;
    public CountryAdapter adapter;
    public List<CountryItem> countries = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countries_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.choose_country);

        recyclerView = findViewById(R.id.rView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CountryAdapter(this, countries);
        recyclerView.setAdapter(adapter);

        // The list is built off the main thread by CountriesLoader.
        LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
    }

    @Override
    public Loader<List<CountryItem>> onCreateLoader(int id, Bundle args) {
        return new CountriesLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<CountryItem>> loader, List<CountryItem> data) {
        countries.clear();
        countries.addAll(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<CountryItem>> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leaves without a result, like back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
