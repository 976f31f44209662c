/*
 * Shows one promotion's products in a horizontal list that loads more pages as the user scrolls.
 * The promo id comes from the arguments bundle built by newInstance. onCreateView wires the
 * adapter, layout manager and endless-scroll listener, then requests page 1. Each response arrives
 * in onPage, where page 1 replaces the list and later pages are appended. totalPages, taken from
 * every response, caps how far loadNextPage goes.
 */
package rs.netlink.android.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.netlink.android.EndlessScrollListener;
import rs.netlink.android.R;
import rs.netlink.android.api.PromoApi;
import rs.netlink.android.entities.Product;
import rs.netlink.android.misc.Logger;

public class PromoFragment extends Fragment implements PromoApi.PromoPageCallback {

    // region Endless scroll

    private EndlessScrollListener scrollListener;
    private int totalPages;

    /**
     * Requests the page after currentPage only while currentPage is below the last reported page
     * count. With totalPages 3, currentPage 2 asks for page 3 and currentPage 3 asks for nothing.
     * Until the first response arrives, totalPages is 0, so nothing more is requested.
     */
    private void loadNextPage(int currentPage) {
        if (currentPage < totalPages) {
           Logger.logMessage("PromoFragment LOAD NEXT PAGE" + (currentPage + 1) +
                   " promoid: " + promoId);
           PromoApi.loadPromoPage(promoId, currentPage + 1, getContext(), this);
        }
    }

    //endregion

    private String promoId;

    RecyclerView recyclerView;

    PromoProductAdapter adapter;

    ArrayList<Product> products = new ArrayList<>();

    public PromoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment must be created with a bundle
        // holding "promoId", as newInstance builds.
        promoId = getArguments().getString("promoId");

        // The adapter is made once per fragment with the shared list, so it is reused when
        // onCreateView runs again.
        adapter = new PromoProductAdapter(getContext(), products);
    }

    public static PromoFragment newInstance(String promoId, int page, String title) {
        PromoFragment promoFragment = new PromoFragment();

        Bundle args = new Bundle();
        args.putInt( "page", page );
        args.putString( "title", title );
        args.putString( "promoId", promoId );

        promoFragment.setArguments( args );
        return promoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_promo, container, false);

        recyclerView = view.findViewById(R.id.fragment_promo_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        scrollListener = new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                loadNextPage(page);
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        // Every view creation asks for page 1 again, and its response resets the list and the
        // scroll state.
        PromoApi.loadPromoPage(promoId, 1, getContext(), this);

        return view;
    }

    @Override
    public void onPage(ArrayList<Product> promoProductList, int pageNum, int pageCount) {

        // The page count is stored before the empty check, so even an empty page updates the limit
        // used by loadNextPage.
        this.totalPages = pageCount;

        if (promoProductList.size() == 0) {
            return;
        }

        // On page 1 the fragment and adapter end up sharing the same list object. resetState lets
        // the endless listener count pages from the start again.
        if (pageNum == 1) {
            products = promoProductList;
            adapter.setProducts(promoProductList);
            scrollListener.resetState();
            Logger.logMessage("Resetting product list in promo");
        } else {
            adapter.addProducts(promoProductList);
            Logger.logMessage("Adding products to product list in promo");
        }
    }

    @Override
    public void onError(String error) {
        // Failures are only logged; the list is left as it was.
        Logger.logError("onPromoGetFailure " + error);
    }
}
