package rs.netlink.android.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.api.FavoritesRequests;
import rs.netlink.android.api.ProductApi;
import rs.netlink.android.api.SearchApi;
import rs.netlink.android.api.StoresApi;
import rs.netlink.android.entities.Product;
import rs.netlink.android.misc.ObjectCache;
import rs.netlink.android.old.adapters.items.MarketItem;
import rs.netlink.android.profile.ProfileFlow;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ServerReplies;

/** What the catalogue's request classes hand their callbacks for answers the screens' tests don't get. */
@RunWith(RobolectricTestRunner.class)
public class CatalogRequestsTest {

    /**
     * Robolectric's application is the Context handed to every request class in these tests.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesAllShopsAndAnUnknownProductRefused() throws ReflectiveOperationException {
        AppDriver.installProviders();
        rs.netlink.android.testsupport.ShopServerProcess.ensureRunning();
        final List<String> names = new ArrayList<>();
        // One-element arrays let the anonymous listeners store a result, since captured locals
        // must stay effectively final.
        final String[] error = new String[1];
        // No shops cached yet, so the server error is asked for and reaches onStoresError.
        java.lang.reflect.Field cache = ObjectCache.class.getDeclaredField("instance");
        // The cache's instance field is private and static, so it is opened by reflection and set
        // with a null target, dropping any shops an earlier test left cached.
        cache.setAccessible(true);
        cache.set(null, null);
        ServerReplies.answer("public/shops", 500, "Server Error");
        try {
            StoresApi.getStores(context, new StoresApi.StoresListener() {
                @Override
                public void onStoresLoaded(ArrayList<MarketItem> stores) {
                    throw new AssertionError("shops from a server error");
                }

                @Override
                public void onStoresError(String msg) {
                    error[0] = msg;
                }
            });
            AppDriver.await("shops error", () -> error[0] != null);
        } finally {
            ServerReplies.reset();
        }
        // Cleared so that the next wait cannot pass on the message left by the forced failure.
        error[0] = null;
        StoresApi.getStores(context, new StoresApi.StoresListener() {
            @Override
            public void onStoresLoaded(ArrayList<MarketItem> stores) {
                for (MarketItem m : stores) names.add(m.getName());
            }

            @Override
            public void onStoresError(String msg) {
                error[0] = msg;
            }
        });
        // Waiting on either outcome lets an unexpected error end the wait, after which the
        // assertion below reports the empty list.
        AppDriver.await("shops", () -> !names.isEmpty() || error[0] != null);
        assertEquals(java.util.Arrays.asList("Prodavnica Beograd Centar", "Prodavnica Novi Sad"), names);

        final boolean[] refused = {false};
        // 9999 matches no product, so the search has to end in onSearchError and never in results.
        SearchApi.searchProducts("9999", context, new SearchApi.SearchListener() {
            @Override
            public void onSearchResults(ArrayList<MarketItem> stores) {
                throw new AssertionError("unknown product has shops");
            }

            @Override
            public void onSearchError(String msg) {
                refused[0] = true;
            }
        });
        AppDriver.await("refused", () -> refused[0]);
    }

    @Test
    public void refusedVoteAndFavouriteChangesReachTheErrorCallbacks() {
        // A freshly registered customer is logged in with no favourites, so the removal below has
        // nothing in the list to remove.
        ProfileFlow.registerFresh();
        Product p = new Product();
        p.setId("1002");
        final String[] voteError = new String[1];
        ProductApi.VoteListener votes = new ProductApi.VoteListener() {
            @Override
            public void onVoteSuccess(Product product) {
                throw new AssertionError("0 stars accepted");
            }

            @Override
            public void onVoteError(String msg) {
                voteError[0] = msg;
            }
        };
        ProductApi.vote(p, 0, context, votes);
        AppDriver.await("vote refused", () -> voteError[0] != null);
        // Reset so that the next wait passes only on the error caused by the forced 500.
        voteError[0] = null;
        ServerReplies.answer("public/vote", 500, "Server Error");
        try {
            ProductApi.vote(p, 4, context, votes);
            AppDriver.await("vote server error", () -> voteError[0] != null);
        } finally {
            ServerReplies.reset();
        }

        // Slot 0 takes the removal's error and slot 1 the addition's; both requests run at once,
        // and the wait ends only when both slots are filled.
        final String[] errors = new String[2];
        FavoritesRequests.removeFromFavorites(p, context, new FavoritesRequests.RemoveFavoriteCallback() {
            @Override
            public void onSuccess() {
                throw new AssertionError("removed a product not in the list");
            }

            @Override
            public void onError(String message) {
                errors[0] = message;
            }
        });
        Product unknown = new Product();
        unknown.setId("9999");
        FavoritesRequests.addToFavorites(unknown, context, new FavoritesRequests.AddFavoriteCallback() {
            @Override
            public void onSuccess() {
                throw new AssertionError("added an unknown product");
            }

            @Override
            public void onError(String message) {
                errors[1] = message;
            }
        });
        AppDriver.await("favourites refused", () -> errors[0] != null && errors[1] != null);
        assertNotNull(errors[0]);
    }

    /** A server error and an unknown product's refusal both reach onProductError. */
    @Test
    public void aProductTheShopCannotServeReachesOnProductError() {
        AppDriver.installProviders();
        rs.netlink.android.testsupport.ShopServerProcess.ensureRunning();
        final List<String> errors = new ArrayList<>();
        ProductApi.ProductListener listener = new ProductApi.ProductListener() {
            @Override
            public void onProductLoaded(Product product) {
                throw new AssertionError("product loaded");
            }

            @Override
            public void onProductError(String msg) {
                errors.add(msg);
            }
        };
        ProductApi.getProduct("999999", context, listener);
        AppDriver.await("unknown product", () -> errors.size() == 1);
        ServerReplies.answer("product/1002", 500, "Server Error");
        try {
            ProductApi.getProduct("1002", context, listener);
            AppDriver.await("server error", () -> errors.size() == 2);
        } finally {
            ServerReplies.reset();
        }
    }
}
