/*
 * An empty AppGlideModule subclass, which lets Glide generate the app's API with default options.
 */
package rs.netlink.android;

import com.bumptech.glide.module.AppGlideModule;

public final class TehnomanijaAppGlideModule extends AppGlideModule {
}
