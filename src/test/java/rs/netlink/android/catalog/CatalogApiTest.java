/*
 * Calls the catalogue API classes directly against a local shop server process and checks what
 * reaches their callbacks. Each call hands its answer to an AtomicReference, and AppDriver.await
 * polls until that reference is set. The tests cover filter segments for a category's products,
 * error paths for the product, promo and all-promotions lists, the stores holding a product, and
 * home and category replies that are refused or unreadable. ServerReplies forces an error reply
 * for a path fragment. Every test that forces one resets it in a finally block, so later tests see
 * the server's normal answers.
 */
package rs.netlink.android.catalog;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rs.netlink.android.api.CategoryApi;
import rs.netlink.android.api.HomeRequests;
import rs.netlink.android.api.ProductApi;
import rs.netlink.android.api.PromoApi;
import rs.netlink.android.api.PromotionsApi;
import rs.netlink.android.api.SearchApi;
import rs.netlink.android.entities.Banner;
import rs.netlink.android.entities.Category;
import rs.netlink.android.entities.FilterAllPromotions;
import rs.netlink.android.entities.Filter;
import rs.netlink.android.entities.Promo;
import rs.netlink.android.misc.ObjectCache;
import rs.netlink.android.old.adapters.items.MarketItem;
import rs.netlink.android.entities.Product;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ServerReplies;
import rs.netlink.android.testsupport.ShopServerProcess;

/** The catalogue requests the job tests do not already take: filter segments, refusals, stores of a product. */
@RunWith(RobolectricTestRunner.class)
public class CatalogApiTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so that each one finds the server running and the providers
     * installed.
     */
    @org.junit.Before
    public void serverAndProviders() {
        ShopServerProcess.ensureRunning();
        AppDriver.installProviders();
    }

    /**
     * Holds what one products callback delivered: the product ids in order, the filters the server
     * returned and the last page number.
     */
    private static final class Page {
        List<String> ids = new ArrayList<>();
        ArrayList<Filter> filters;
        int lastPage;
    }

    /**
     * Requests one page of a category's products and blocks until onProducts fills in a Page. An
     * error reply throws from onError instead of setting the result.
     */
    private Page products(String category, int page, ArrayList<Filter> filters) {
        AtomicReference<Page> result = new AtomicReference<>();
        ProductApi.getProducts(category, page, null, filters, context, new ProductApi.ProductsCallback() {
            @Override
            public void onProducts(ArrayList<Product> products, ArrayList<Filter> newFilters, int pageNum, int lastPage) {
                Page p = new Page();
                for (Product product : products) p.ids.add(product.getId());
                p.filters = newFilters;
                p.lastPage = lastPage;
                result.set(p);
            }

            @Override
            public void onError(String errorString) {
                throw new AssertionError(errorString);
            }
        });
        AppDriver.await("products of " + category, () -> result.get() != null);
        return result.get();
    }

    /** Chosen values become one path segment "id=value&id=value"; values of one filter widen, filters narrow. */
    @Test
    public void chosenFilterValuesNarrowTheCategorysProducts() {
        // Category 1, page 1, with no filters chosen, spans two pages, and its first filter is the
        // brand filter.
        Page all = products("1", 1, new ArrayList<>());
        assertEquals(2, all.lastPage);
        ArrayList<Filter> filters = all.filters;
        assertEquals("Brend", filters.get(0).getFilterName());

        // select changes the Filter objects that the server returned. The same list is passed back
        // on each call, so choices accumulate from call to call.
        filters.get(0).select(0); // Vivax
        // With one brand chosen, page 1 holds two products.
        assertEquals(2, products("1", 1, filters).ids.size());
        filters.get(0).select(1); // Vivax or Samsung
        Page both = products("1", 1, filters);
        // A second value of the same filter widens the result, so there are still two pages.
        assertEquals(2, both.lastPage);
        // A value of a second filter narrows the result. Together with the brands, this leaves
        // only product 1001 on a single page.
        filters.get(1).select(0); // and Full HD
        Page narrowed = products("1", 1, filters);
        assertEquals(List.of("1001"), narrowed.ids);
        assertEquals(1, narrowed.lastPage);
    }

    /** An unknown category's refusal and a server error both reach ProductApi's onError. */
    @Test
    public void unknownCategoryOrAServerErrorReachesOnError() {
        // Category 999 is unknown, so the server refuses it and the callback gets onError.
        assertEquals("error", productsAnswer("999"));
        // Forces a 500 on category 1's path. The finally block resets it even when the assertion
        // fails, so other tests are not affected.
        ServerReplies.answer("public/category/1", 500, "Server Error");
        try {
            assertEquals("error", productsAnswer("1"));
        } finally {
            ServerReplies.reset();
        }
    }

    /** An unknown promo's refusal and a server error reach the promo lists' onError. */
    @Test
    public void promoListsReachOnErrorForARefusalOrAServerError() {
        assertEquals("error", promoAnswer("999"));
        // Both the single promo list and the all-promotions list are made to fail before either
        // request starts.
        ServerReplies.answer("public/promo/", 500, "Server Error");
        ServerReplies.answer("all-actions", 500, "Server Error");
        try {
            assertEquals("error", promoAnswer("1"));
            AtomicReference<String> answer = new AtomicReference<>();
            // Requests page 1 with no sort and no chosen filters. Only the forced 500 decides the
            // outcome.
            PromotionsApi.fetchPromotions(1, null, new ArrayList<>(), context, new PromotionsApi.PromotionsCallback() {
                @Override
                public void onPromotionsLoaded(ArrayList<Product> products, ArrayList<FilterAllPromotions> filters, int page, int lastPage) {
                    answer.set("products");
                }

                @Override
                public void onError(String errorMessage) {
                    answer.set("error");
                }
            });
            // Waits for whichever callback fires, then requires that it was onError.
            AppDriver.await("all promotions", () -> answer.get() != null);
            assertEquals("error", answer.get());
        } finally {
            ServerReplies.reset();
        }
    }

    /** Page 9, which no other test keeps in the promo cache. */
    private String promoAnswer(String promoId) {
        AtomicReference<String> answer = new AtomicReference<>();
        PromoApi.loadPromoPage(promoId, 9, context, new PromoApi.PromoPageCallback() {
            @Override
            public void onPage(ArrayList<Product> products, int page, int lastPage) {
                answer.set("page");
            }

            @Override
            public void onError(String errorString) {
                answer.set("error");
            }
        });
        AppDriver.await("promo " + promoId, () -> answer.get() != null);
        return answer.get();
    }

    private String productsAnswer(String category) {
        AtomicReference<String> answer = new AtomicReference<>();
        // Same request shape as products, but either callback only records which one fired, so
        // errors can be asserted.
        ProductApi.getProducts(category, 1, null, new ArrayList<>(), context, new ProductApi.ProductsCallback() {
            @Override
            public void onProducts(ArrayList<Product> products, ArrayList<Filter> filters, int page, int lastPage) {
                answer.set("products");
            }

            @Override
            public void onError(String errorString) {
                answer.set("error");
            }
        });
        AppDriver.await("answer for " + category, () -> answer.get() != null);
        return answer.get();
    }

    /** Stores holding a product; an unknown product is refused and reported as an error. */
    @Test
    public void storesOfAProductOrAnErrorForAnUnknownOne() {
        // Typed as Object so that one listener can record either the stores list or an "error ..."
        // string across all three calls.
        AtomicReference<Object> answer = new AtomicReference<>();
        SearchApi.SearchListener listener = new SearchApi.SearchListener() {
            @Override
            public void onSearchResults(ArrayList<MarketItem> stores) {
                answer.set(stores);
            }

            @Override
            public void onSearchError(String msg) {
                answer.set("error " + msg);
            }
        };
        SearchApi.searchProducts("2002", context, listener);
        AppDriver.await("stores", () -> answer.get() != null);
        @SuppressWarnings("unchecked")
        ArrayList<MarketItem> stores = (ArrayList<MarketItem>) answer.get();
        // Product 2002 is held by exactly one store.
        assertEquals(1, stores.size());

        // Cleared before each call so the wait sees the new answer rather than the previous one.
        answer.set(null);
        SearchApi.searchProducts("999999", context, listener);
        AppDriver.await("refusal", () -> answer.get() != null);
        // Product 999999 is unknown, and the refusal arrives through onSearchError.
        assertEquals(true, answer.get().toString().startsWith("error"));

        answer.set(null);
        ServerReplies.answer("product_by_shops", 500, "Server Error");
        try {
            SearchApi.searchProducts("2002", context, listener);
            AppDriver.await("server error", () -> answer.get() != null);
        } finally {
            ServerReplies.reset();
        }
        // Checked after the reset, on the answer recorded while the 500 was in force.
        assertEquals(true, answer.get().toString().startsWith("error"));
    }

    /** Home and categories that the shop refuses, or answers unreadably or with items that are no objects, end in onError. */
    @Test
    public void refusedOrUnreadableHomeAndCategoriesReachTheErrorCallbacks() {
        // A reply with status 1 whose categories and main banners lists hold numbers instead of
        // objects.
        String items = "{\"responseData\":{\"status\":1,\"categories\":[1],\"data\":{\"banners\":{\"main\":[1]},\"promo\":[]}}}";
        ObjectCache cache = ObjectCache.getInstance(context);
        try {
            // Three rounds: a 500 with "{}", a 200 with "{}", and a 200 with items. Every round
            // must end in onError for both home and categories.
            for (String[] reply : new String[][]{{"500", "{}"}, {"200", "{}"}, {"200", items}}) {
                ServerReplies.answer("/home", Integer.parseInt(reply[0]), reply[1]);
                ServerReplies.answer("/categories", Integer.parseInt(reply[0]), reply[1]);
                // Before each round, null is put into the cache for Banner, Promo and Category,
                // the three types these requests deliver.
                cache.put(null, Banner.class);
                cache.put(null, Promo.class);
                cache.put(null, Category.class);
                AtomicReference<String> home = new AtomicReference<>(), categories = new AtomicReference<>();
                HomeRequests.getHome(context, new HomeRequests.HomeCallback() {
                    @Override
                    public void onHome(ArrayList<Banner> banners, ArrayList<Promo> promos) {
                        home.set("home");
                    }

                    @Override
                    public void onError(String message) {
                        home.set("error");
                    }
                });
                CategoryApi.loadCategories(context, new CategoryApi.CategoryCallback() {
                    @Override
                    public void onCategoriesLoaded(ArrayList<Category> loaded) {
                        categories.set("categories");
                    }

                    @Override
                    public void onCategoriesError(String error) {
                        categories.set("error");
                    }
                });
                // Waits until both requests have answered, whichever callbacks they used.
                AppDriver.await(reply[0] + " " + reply[1], () -> home.get() != null && categories.get() != null);
                // The reply body is the assertion message, so a failure names the round that did
                // not report an error.
                assertEquals(reply[1], "error error", home.get() + " " + categories.get());
            }
        } finally {
            ServerReplies.reset();
        }
    }
}
