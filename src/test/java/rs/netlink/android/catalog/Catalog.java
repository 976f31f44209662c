package rs.netlink.android.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import rs.netlink.android.MainActivity;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.holders.ProductViewHolder;
import rs.netlink.android.testsupport.AppDriver;

/** Steps the catalogue tests share: the main screen with its home, lists laid out, product names. */
final class Catalog {

    private Catalog() {
    }

    /** MainActivity as the splash opens it, once home has drawn the shop's data. */
    static MainActivity mainAtHome() {
        // A guest, whatever user an earlier test left in the preferences (saving reaches Crashlytics).
        AppDriver.installProviders();
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(new User());
        MainActivity main = AppDriver.start(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        AppDriver.makeVisible(main);
        AppDriver.await("home", () -> {
            Fragment home = main.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
            return home != null && home.getView() != null && AppDriver.visibleTexts(home.getView()).size() > 3;
        });
        return main;
    }

    /** Lays the list out on a phone-sized area so its rows exist. */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1800);
    }

    /** Names of the products a product grid holds, in order. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        int count = list.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            ProductViewHolder holder = (ProductViewHolder) list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            names.add(holder.getProductItem().getProduct().getName());
        }
        return names;
    }

    /** The next activity the given one started (fails when it started none). */
    static Intent started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        return next;
    }
}
