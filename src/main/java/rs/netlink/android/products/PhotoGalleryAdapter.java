package rs.netlink.android.products;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.entities.Product;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.Logger;

/**
 * Pages of the product image gallery on the details screen. Each page is a zoomable PhotoView with
 * one image of the product, in the order of the images list (the main image first). A double tap
 * on a page opens the gallery full screen in the popup, the same way a double tap on the single
 * image does.
 */
public class PhotoGalleryAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> images;
    private PopupWindow imagesPopup;
    private Product product;

    public PhotoGalleryAdapter(Context context, ArrayList<String> images, PopupWindow imagesPopup, Product product) {
        this.context = context;
        // A null list becomes an empty one, so getCount never sees null.
        this.images = images != null ? images : new ArrayList<String>();
        this.imagesPopup = imagesPopup;
        this.product = product;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Looked up at tap time: the popup takes the gallery out of this root view.
                View rootView = AppHelper.getRootView(context).findViewById(R.id.product_root);
                return ProductDetailsActivity.showImagesInPopup(rootView, imagesPopup);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        // Same image path as the single product image: image directory, medium size folder and
        // the file name.
        String imageUrl = "https://static.store.example/UserFiles/products/" + product.getImageDir() + "/"
                + context.getString(R.string.image_type_medium) + "/" + images.get(position);
        try {
            Glide.with(context).load(imageUrl).into(photoView);
        } catch (Exception ex) {
            Logger.logError("exception while setting gallery image " + ex);
        }

        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
