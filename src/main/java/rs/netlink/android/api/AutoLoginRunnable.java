/*
 * Runs after a registration is saved and sends the accordance for the new user, passing itself to
 * AutoLoginCallback so that callback can reach the stored Handler and the onLoggedIn runnable.
 */
package rs.netlink.android.api;

import rs.netlink.android.entities.User;

class AutoLoginRunnable implements Runnable {
    final RegisterResponseHandler responseHandler;
    final User user;
    final Runnable onLoggedIn;

    AutoLoginRunnable(RegisterResponseHandler responseHandler, User user, Runnable onLoggedIn) {
        this.responseHandler = responseHandler;
        this.user = user;
        this.onLoggedIn = onLoggedIn;
    }

    @Override
    public void run() {
        AccordanceApi.sendAccordance(user, responseHandler.context, new AutoLoginCallback(this));
    }
}
