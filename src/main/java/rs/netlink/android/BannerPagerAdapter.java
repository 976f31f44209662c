/*
 * Supplies banner pages to a ViewPager. Each page inflates a layout, loads its banner image and,
 * when tapped, opens a screen chosen by the banner's type. setBanners replaces the whole list, and
 * because getItemPosition always returns POSITION_NONE, every page is rebuilt on refresh.
 */
package rs.netlink.android;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import rs.netlink.android.entities.Banner;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.products.ProductDetailsActivity;
import rs.netlink.android.products.ProductsByCategoryActivity;

/**
 * This class will manage the images shown in the page
 *
 */
public class BannerPagerAdapter extends PagerAdapter {
    LayoutInflater inflater;

    Context context;

    /**
     * Starts empty, so getCount is 0 until setBanners is called.
     */
    ArrayList<Banner> banners = new ArrayList<>();

    public BannerPagerAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page's own view serves as the key returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the view is added to the container explicitly below.
        View itemView = inflater.inflate(R.layout.layout_banner_page, container, false);

        ImageView imageView = itemView.findViewById(R.id.banner_image);

        com.github.twocoffeesoneteam.glidetovectoryou.GlideApp.with(context)
                .load(banners.get(position).getImageUrl())
                .centerCrop()
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the page is built and read from the current list
                // at click time. Types other than the four handled ones do nothing.
                String type = banners.get(position).getType();
                if(type.equals("category")){
                    Intent intent = new Intent(context, ProductsByCategoryActivity.class);

                    // Concatenating with "" turns the path id into a string, so 42 becomes "42".
                    intent.putExtra("categoryId", "" + banners.get(position).getPathId());

                    context.startActivity(intent);

                    Logger.logMessage("Category type of banner");
                } else if (type.equals("promo")){

                    // Only a two-part id opens a screen: "promo_17" passes promoId "17", while
                    // "promo" or "promo_17_x" opens nothing but is still logged.
                    String[] promoSplit = banners.get(position).getPathId().split("_");
                    if (promoSplit.length == 2) {
                        Logger.logMessage("OPEN PROMO WITH ID " + promoSplit[1]);

                        Intent intent = new Intent(context, ProductsByCategoryActivity.class);

                        intent.putExtra("promoId", promoSplit[1]);

                        context.startActivity(intent);
                    }

                    Logger.logMessage("Promo type of banner");

                } else if(type.equals("product")){

                    Intent intent = new Intent(context, ProductDetailsActivity.class);

                    intent.putExtra("productId", "" + banners.get(position).getPathId());

                    context.startActivity(intent);

                    Logger.logMessage("Product type of banner");
                } else if(type.equals("search")){

                    Intent intent = new Intent(context, SearchActivity.class);

                    // SearchActivity puts this text into its field, and that starts the search.
                    intent.putExtra("search-terms", "" + banners.get(position).getPathId());

                    context.startActivity(intent);

                    Logger.logMessage("Search type of banner");
                }
            }
        });

        // The view must be added to the container here for the pager to display it.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    /**
     * Removes the page view. The cast requires the root of layout_banner_page to be a
     * LinearLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    public void setBanners(ArrayList<Banner> banners) {

        // Keeps the caller's list reference and then notifies the pager.
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {

        // Makes the pager drop every existing page on notifyDataSetChanged, so new banners are not
        // shown in old views.
        return POSITION_NONE;
    }

}
