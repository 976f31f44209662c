/*
 * Lets the user choose filter values and returns them to the calling activity. onCreate reads a
 * list of Filter from the "filters" extra. When that extra is absent, it reads a list of
 * FilterAllPromotions from "filtersAllPromotions" instead. The allPromotions flag records which
 * kind was read, so every later cast and result key matches. The list feeds a FilterAdapter in an
 * ExpandableListView. Cancel clears the selections in place, and confirm returns the adapter's
 * data with RESULT_OK.
 */
package rs.netlink.android.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.parceler.Parcels;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.entities.Filter;
import rs.netlink.android.entities.FilterAllPromotions;

public class FilterActivity extends AppCompatActivity {

    FilterAdapter adapter;
    ExpandableListView filtersList;
    private Button cancelButton;
    private Button confirmButton;
    boolean allPromotions = false; //flag identifying if we are in all promotions
    /**
     * This is a raw list because it holds either Filter or FilterAllPromotions objects, depending
     * on allPromotions. onCreate replaces the initial empty list.
     */
    private ArrayList filters = new ArrayList();

    private void setupListeners()
    {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing changes the same objects the adapter displays, so one
                // notifyDataSetChanged after the loop redraws everything. Collapsing each group
                // matches how onCreate leaves groups that have no selection.
                for(int i = 0; i < filters.size(); i++){
                    if(allPromotions)
                        ((FilterAllPromotions)filters.get(i)).clearSelected();
                    else
                        ((Filter)filters.get(i)).clearSelected();
                    filtersList.collapseGroup(i);
                }
                adapter.notifyDataSetChanged();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toProducts = new Intent();
                // The result key mirrors the input key, so the caller can tell which kind of list
                // comes back.
                if(allPromotions)
                    toProducts.putExtra("filtersAllPromotions", Parcels.wrap(adapter.getPromotions()));
                else
                    toProducts.putExtra("fromFilters", Parcels.wrap(adapter.getFilters()));
                setResult(RESULT_OK, toProducts);
                finish();
            }
        });
    }

    private void bindViews()
    {
        cancelButton = findViewById(R.id.buttonCancel);
        confirmButton = findViewById(R.id.buttonConfirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        Toolbar toolbar = findViewById(R.id.toolbar_activity_filter);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Filteri");
        //getFilters from previous activity
        filters = Parcels.unwrap(getIntent().getParcelableExtra("filters"));
        // A null result from the "filters" key is what switches the screen into promotions mode.
        if(filters == null) {
            allPromotions = true;
            filters = Parcels.unwrap(getIntent().getParcelableExtra("filtersAllPromotions"));
        }
        //define listView
        filtersList = findViewById(R.id.expandableFilters);
        //define adapter that will manage data
        adapter = new FilterAdapter(this, filters);
        //set adapter to filtersList
        filtersList.setAdapter(adapter);
        // Groups with at least one selected value are expanded so earlier choices are visible. For
        // example, a filter with two selected ids opens, while one with none stays collapsed.
        for(int i=0; i<filters.size(); i++) {
            if (allPromotions)
            {
                if(((FilterAllPromotions)filters.get(i)).getSelectedFilterValueIds().size() > 0)
                    filtersList.expandGroup(i);
            }
            else {
                if(((Filter)filters.get(i)).getSelectedFilterValueIds().size() > 0)
                    filtersList.expandGroup(i);
            }
        }

        // The buttons must be bound before setupListeners runs, because it attaches listeners to
        // both of them.
        bindViews();
        setupListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled, and it behaves like back; the method reports every item
        // as handled.
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }
}
