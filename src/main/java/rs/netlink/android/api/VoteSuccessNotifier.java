/*
 * Posted to the main looper to pass the callback's updated product to its listener's
 * onVoteSuccess.
 */
package rs.netlink.android.api;

class VoteSuccessNotifier implements Runnable {
    final VoteCallback voteCallback;

    VoteSuccessNotifier(VoteCallback voteCallback) {

        this.voteCallback = voteCallback;
    }

    @Override
    public void run() {
        voteCallback.listener.onVoteSuccess(voteCallback.product);
    }
}
