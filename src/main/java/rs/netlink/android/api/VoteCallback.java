/*
 * Handles the reply to a product vote request. On success it copies the new rating average and
 * vote count from responseData.ratings into the given Product and posts a VoteSuccessNotifier;
 * otherwise it posts onVoteError. All listener calls go through a handler on the context's main
 * looper. The fields are package-visible because VoteSuccessNotifier reads listener and product
 * from this callback.
 */
package rs.netlink.android.api;

import android.content.Context;
import android.os.Handler;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.Product;
import rs.netlink.android.misc.Logger;

class VoteCallback implements Callback {
    final Context context;
    final ProductApi.VoteListener listener;
    final Product product;
    /**
     * Bound to the main looper in the constructor; every listener call below is posted through it.
     */
    Handler handler;

    VoteCallback(Context context, ProductApi.VoteListener listener, Product product){
        this.context = context;
        this.listener = listener;
        this.product = product;
        handler = new Handler(this.context.getMainLooper());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful()) {
            Logger.logMessage("GetPromo response code: " + response.code());
            try{
                String responseBody = response.body().string();
                Logger.logMessage("GetPromo responseBody: " + responseBody);
                JSONObject root = new JSONObject(responseBody);

                JSONObject wrapper = root.getJSONObject("responseData");
                Logger.logMessage(wrapper.toString());
                int status = wrapper.getInt("status");
                // A status of 0 is a refusal and leaves the product untouched; any other value is
                // success.
                if(status == 0){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVoteError("Greška prilikom glasanja, pokušajte kasnije");
                        }
                    });
                }else{
                    JSONObject jsonRatings = wrapper.getJSONObject("ratings");

                    // The product is changed here on OkHttp's worker thread before the success
                    // runnable is posted, so the listener receives the same object already holding
                    // the new values. The average is read as a double and narrowed to float.
                    product.setRatingAverage((float) jsonRatings.getDouble("average"));
                    product.setRatingVoteCount(jsonRatings.getInt("vote_count"));
                    handler.post(new VoteSuccessNotifier(this));
                }


            }catch (NullPointerException ex){
                // A NullPointerException or a JSON error gets the same fixed message as a status
                // of 0.
                Logger.logMessage( "NullPointerException: " + ex.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVoteError("Greška prilikom glasanja, pokušajte kasnije");
                    }
                });
            } catch (JSONException e) {
                Logger.logMessage( "JSONException: " + e.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVoteError("Greška prilikom glasanja, pokušajte kasnije");
                    }
                });
            }

        }else {
            Logger.logMessage("GetPromo error response code: " + response.code());
            // Non-success codes go to onFailure, so onVoteError is called for them.
            response.close();
            onFailure(call, new IOException("Unexpected code " + response));
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVoteError("What a terrible failure has just happened?");
                e.printStackTrace();
            }
        });
    }
}
