/*
 * Stand-in for the GlideToVectorYou library (com.github.twocoffeesoneteam.glidetovectoryou),
 * which the registry does not serve. It holds only what this app calls: justLoadImage loads an
 * image address into an ImageView with Glide. Glide decodes bitmap formats on its own; an SVG
 * address shows only once an SVG decoder is registered with Glide (none is on the class path).
 */
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideToVectorYou {

    public static void justLoadImage(Activity activity, Uri uri, ImageView imageView) {
        // The Context overload follows the activity's lifecycle as well.
        Glide.with((Context) activity).load(uri).into(imageView);
    }
}
