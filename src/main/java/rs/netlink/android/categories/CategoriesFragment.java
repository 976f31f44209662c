/*
 * Shows one level of the category tree in a three-column grid and walks down it. A "category"
 * argument shows that category's subcategories, while no arguments load the top level through
 * CategoryApi. A tap is resolved against the current level: a category with subcategories opens a
 * new instance of this fragment on the back stack, and a leaf requests its first page of products.
 * onProducts then opens ProductsByCategoryActivity or shows a no-products message. The categoryId
 * and category fields carry the tapped leaf from onCategoryClicked to onProducts.
 */
package rs.netlink.android.categories;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import rs.netlink.android.CategorySelectListener;
import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.api.CategoryApi;
import rs.netlink.android.api.ProductApi;
import rs.netlink.android.entities.Category;
import rs.netlink.android.entities.Filter;
import rs.netlink.android.entities.Product;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.products.ProductsByCategoryActivity;

public class CategoriesFragment extends Fragment implements CategoryApi.CategoryCallback, CategorySelectListener, ProductApi.ProductsCallback {

    ArrayList<Category> categories = new ArrayList<>();
    CategoriesAdapter adapter;
    RecyclerView categoriesRecycler;
    private int categoryId;
    Category category;
    /**
     * Set from the "isOpenedFromHomeFragment" argument; when true the fragment leaves the action
     * bar title and menu alone.
     */
    boolean isOpenedFromHome = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        categoriesRecycler = view.findViewById(R.id.fragment_categories_recycler_view);
        categoriesRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager manager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);

        // adapter already exists because onCreate runs before onCreateView.
        categoriesRecycler.setAdapter(adapter);
        categoriesRecycler.setLayoutManager(manager);

        // Only when not opened from home does the fragment set the title, show the up arrow and
        // the search item.
        if (!isOpenedFromHome) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Kategorije");
            if (getActivity() instanceof MainActivity) {
                MainActivity main = (MainActivity) getActivity();
                main.hideOptionalMenuItems();
                main.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                main.setSearchItemVisible(true);
            }
        }

        return view;
    }

    @Override
    public void onProducts(ArrayList<Product> products, ArrayList<Filter> filters, int page, int lastPage) {
        // A null or empty result shows a message instead of opening an empty list; the id and name
        // are sent as strings.
        if (products != null && !products.isEmpty()) {
            Logger.logMessage("Otvoriti listu proizvoda");
            Intent intent = new Intent(getContext(), ProductsByCategoryActivity.class);
            intent.putExtra("categoryId", "" + categoryId);
            intent.putExtra("categoryName", "" + category.getName());
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.there_are_currently_no_products, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCategoriesError(String errorMessage) {
    }

    private void loadProducts(int categoryId) {
        LinkedHashMap<String, String> orderBy = new LinkedHashMap<>();
        ArrayList<Filter> filters = new ArrayList<>();
        orderBy.put("name", getResources().getString(R.string.products_popup_menu_name));
        orderBy.put("brand", getResources().getString(R.string.products_popup_menu_brand));
        orderBy.put("price_asc", getResources().getString(R.string.products_popup_menu_price_low));
        orderBy.put("price_desc", getResources().getString(R.string.products_popup_menu_price_high));
        // Requests page 1 of the category with an empty filter list; the result arrives in
        // onProducts or onError.
        ProductApi.getProducts(categoryId + "", 1, null, filters, getActivity(), this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built on the field list before the arguments are read; setCategories
        // later points it at the list actually shown.
        adapter = new CategoriesAdapter(getContext(), categories, this);

        try {
            // A missing arguments bundle throws here and leaves isOpenedFromHome false.
            isOpenedFromHome = getArguments().getBoolean("isOpenedFromHomeFragment");
        } catch (NullPointerException e) {
        }

        try {
            // A missing arguments bundle throws a NullPointerException here, which sends control
            // to the top-level load in the catch block.
            category = Parcels.unwrap(getArguments().getParcelable("category"));

            categories.clear();
            // The field is replaced by the subcategory list, so onCategoryClicked later searches
            // this level.
            categories = category.getSubCategories();
            adapter.setCategories(categories);
        } catch (NullPointerException e) {
            // No parent category in the arguments: load the top level categories
            if (AppHelper.isNetworkAvailable(getContext())) {
                // Results arrive in onCategoriesLoaded, and failures arrive in onCategoriesError.
                CategoryApi.loadCategories(getContext(), this);
            } else {
                Toast.makeText(getContext(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onError(String errorMessage) {
        Logger.logMessage(errorMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.showIndicator("CATEGORIES_FRAGMENT");
    }

    @Override
    public void onCategoriesLoaded(ArrayList<Category> categories) {
        // The received items are appended to the field list that onCategoryClicked searches,
        // while the adapter is pointed at the received list itself.
        this.categories.addAll(categories);
        Logger.logMessage("THis should occure only one time");
        adapter.setCategories(categories);
    }

    @Override
    public void onCategoryClicked(int categoryId, Category category) {
        this.categoryId = categoryId;
        // findCategory searches the categories field of this level; the passed category object is
        // not used for the decision.
        Category categoryFromCurrentLevel = CategoryApi.findCategory(categories, categoryId);
        // A null or empty subcategory list marks a leaf.
        if (categoryFromCurrentLevel.getSubCategories() == null || categoryFromCurrentLevel.getSubCategories().size() == 0) {
            this.category = categoryFromCurrentLevel;
            loadProducts(categoryId);
        } else {
            Bundle args = new Bundle();
            // The child fragment gets the tapped category as its argument and shows its
            // subcategories; the back-stack entry is named after the category, so back returns to
            // this level.
            args.putParcelable("category", Parcels.wrap(categoryFromCurrentLevel));
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment fragment = new CategoriesFragment();
            fragment.setArguments(args);
            transaction.replace(R.id.fragment_container_activity_main, fragment, "CATEGORIES_FRAGMENT_" + categoryFromCurrentLevel.getName());
            transaction.addToBackStack("CATEGORIES_FRAGMENT_" + categoryFromCurrentLevel.getName());
            transaction.commit();
        }
    }
}
