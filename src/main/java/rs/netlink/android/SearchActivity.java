/*
 * Lets the user search products and shows the results in a two-column grid. A search can start
 * from typing, the keyboard's search action or the search button. performSearch normalizes the
 * text, hands "!c!"-prefixed input to CommandHandler, and serves repeated terms from an in-memory
 * cache. Otherwise it calls ProductSearchApi with this activity as the callback. onResults or
 * onError then restore the button, and onResults caches the list under the lower-cased terms,
 * which is the same key performSearch looks up.
 */
package rs.netlink.android;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import rs.netlink.android.api.ProductSearchApi;
import rs.netlink.android.entities.Product;
import rs.netlink.android.misc.CommandHandler;
import rs.netlink.android.products.ProductListAdapter;

public class SearchActivity extends AppCompatActivity implements ProductSearchApi.ProductSearchCallback {

    EditText searchEditText;
    ImageButton searchButton;
    LinearLayout searchButtonContainer;
    ProgressBar progressBar;

    RecyclerView productsView;
    ProductListAdapter productsAdapter;

    /**
     * Maps normalized search terms to their result lists. The map lives only as long as this
     * activity instance and is never trimmed.
     */
    private HashMap<String, ArrayList<Product>> resultsCache;
    /**
     * Starts empty so the adapter can be built before any search. Each cached or fresh result
     * replaces this list instead of being appended to it.
     */
    private ArrayList<Product> products = new ArrayList<>();

    private void performSearch() {
        // Trimming and lower-casing make "  TV LG " and "tv lg" share one cache key.
        String searchTerms = searchEditText.getText().toString().trim().toLowerCase();

        // Input of two characters or fewer is ignored: "tv" does nothing, "led" searches.
        if (searchTerms.length() > 2) {
            // "!c!" passes the length check on its own, so CommandHandler can receive an empty
            // string. Because the text was lower-cased, commands always arrive in lower case.
            if (searchTerms.startsWith("!c!")) {
                CommandHandler.execute(this, searchTerms.replaceFirst("!c!", ""));
                return;
            }

            // A cache hit skips the network request and leaves the spinner and button as they are.
            if (resultsCache.containsKey(searchTerms)) {
                products = resultsCache.get(searchTerms);
                productsAdapter.setProducts(products);
            } else {
                // The spinner replaces the button until onResults or onError swaps them back.
                progressBar.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);

                // Since every keystroke can reach this line, several requests may be running at
                // once. Each reply is cached under its own terms, and the grid shows whichever
                // reply calls onResults last.
                ProductSearchApi.searchProducts(searchTerms, this, this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar_activity_search);

        setSupportActionBar(toolbar);

        // The custom toolbar view holds the search field, spinner and button that the fields below
        // are looked up from.
        View searchLayout = LayoutInflater.from(this).inflate(R.layout.toolbar_search, null);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(searchLayout);

        searchEditText = searchLayout.findViewById(R.id.editSearch);
        progressBar = searchLayout.findViewById(R.id.progressSearch);
        searchButton = searchLayout.findViewById(R.id.buttonSearch);
        searchButtonContainer = searchLayout.findViewById(R.id.linearButtonSearch);

        productsView = findViewById(R.id.recycler_products_view);
        // Two columns, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        productsAdapter = new ProductListAdapter(this, products);
        productsView.setLayoutManager(gridLayoutManager);
        productsView.setAdapter(productsAdapter);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed. Other actions return false so the
                // default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searching on every change means typing "led" searches at the third character and
                // again after each later keystroke.
                performSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The click listener sits on the container, not on the ImageButton itself.
        searchButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                performSearch();
            }
        });

        // Must be created before the setText below: setText fires the TextWatcher, which calls
        // performSearch, which reads this map.
        resultsCache = new HashMap<>();

        // Banner links of type "search" open this screen with this extra, and setting the text
        // starts the search through the TextWatcher.
        String searchTerms = getIntent().getStringExtra("search-terms");
        if (searchTerms != null) {
            searchEditText.setText(searchTerms);
        }
    }

    /**
     * The key is lower-cased again to match the form performSearch uses. A null or empty result is
     * cached too, so repeating those terms later shows the same result without a request and
     * without the toast.
     */
    @Override
    public void onResults(ArrayList<Product> products, String searchTerms) {
        progressBar.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        this.products = products;
        resultsCache.put(searchTerms.toLowerCase(), products);
        productsAdapter.setProducts(products);

        if (this.products == null || this.products.size() == 0) {
            Toast.makeText(this, getString(R.string.no_results), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Nothing is cached on error, so the same terms are requested again on the next attempt.
     */
    @Override
    public void onError(String error) {
        progressBar.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        Toast.makeText(this, "Greška", Toast.LENGTH_LONG).show();
    }
}
