/*
 * Bridges the accordance reply back to registration: both onSuccess and onError post the same
 * onLoggedIn runnable to the registration handler's main-thread Handler, so the caller's success
 * callback runs either way.
 */
package rs.netlink.android.api;

class AutoLoginCallback implements AccordanceApi.AccordanceCallback {
    final AutoLoginRunnable autoLoginRunnable;

    AutoLoginCallback(AutoLoginRunnable autoLoginRunnable) {
        this.autoLoginRunnable = autoLoginRunnable;
    }

    @Override
    public void onSuccess() {
        autoLoginRunnable.responseHandler.handler.post(autoLoginRunnable.onLoggedIn);
    }

    @Override
    public void onError(int errorCode) {
        autoLoginRunnable.responseHandler.handler.post(autoLoginRunnable.onLoggedIn);
    }
}
