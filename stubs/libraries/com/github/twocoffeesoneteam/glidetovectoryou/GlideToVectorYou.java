/*
 * Stand-in for the GlideToVectorYou library (com.github.twocoffeesoneteam.glidetovectoryou),
 * which the registry does not serve. It holds only what this app calls: justLoadImage loads an
 * image address into an ImageView with Glide. Glide decodes bitmap formats on its own and has no
 * SVG decoder, so an SVG address (one ending in .svg) is downloaded by Glide as a file and handed
 * to AndroidSVG (com.caverock:androidsvg-aar), whose picture is drawn into the ImageView.
 */
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caverock.androidsvg.SVG;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class GlideToVectorYou {

    public static void justLoadImage(Activity activity, Uri uri, ImageView imageView) {
        // The Context overload follows the activity's lifecycle as well.
        if (uri.getPath() == null || !uri.getPath().endsWith(".svg")) {
            Glide.with((Context) activity).load(uri).into(imageView);
            return;
        }
        // Until the SVG is drawn (or if it fails) the view keeps the drawable it has.
        Glide.with((Context) activity).asFile().load(uri).into(new CustomViewTarget<ImageView, File>(imageView) {
            @Override
            public void onResourceReady(File file, Transition<? super File> transition) {
                try (InputStream in = new FileInputStream(file)) {
                    // A picture draws only in software before API 23.
                    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    view.setImageDrawable(new PictureDrawable(SVG.getFromInputStream(in).renderToPicture()));
                } catch (Exception e) {
                    android.util.Log.w("GlideToVectorYou", "SVG " + uri + ": " + e);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(Drawable placeholder) {
            }
        });
    }
}
