/*
 * Stand-in for GlideApp, the Glide entry point that the GlideToVectorYou library
 * (com.github.twocoffeesoneteam.glidetovectoryou) generates in its package; the registry does not
 * serve the library. It holds only what this app calls: with(Context) hands back Glide's own
 * RequestManager, so load(...).centerCrop().into(...) are Glide's members.
 */
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
