/*
 * Wraps the card endpoints of the API: listing cards, asking whether a card is primary, and
 * deleting a card. Each static method builds its URL from AppHelper.apiUrlBuilder and adds the
 * stored user's token as a "token" header when User.userHasToken is true. It then enqueues the
 * request on the client from HttpClientProvider and answers through its own callback interface.
 * Callbacks run directly on OkHttp's worker thread rather than being posted to the main looper, so
 * UI code must switch threads itself. When a body cannot be read or its JSON cannot be parsed, the
 * exception is only printed and no callback method runs.
 */
package rs.netlink.android.api;

import android.content.Context;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.CreditCardSuccessfulResponse;
import rs.netlink.android.entities.CreditCardUnsuccessfulResponse;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.PreferencesManager;

public class CreditCardRequests {


    /**
     * Receives the result of getCreditCards. onCardsLoaded is called for a 2xx response, and
     * onUnsuccess for any other HTTP status, with the body parsed as an error object. onError is
     * called only when the request fails at the transport level.
     */
    public interface CreditCardsCallback{
        void onCardsLoaded (CreditCardSuccessfulResponse response);
        void onUnsuccess (CreditCardUnsuccessfulResponse response);
        void onError (int errorCode);
    }

    /**
     * The user is read before the token check. userHasToken is assumed false when there is no
     * user, otherwise getToken would fail on null.
     */
    public static void getCreditCards (final Context context, final CreditCardsCallback callback){
        // The user is read only for its token; the URL has no user-specific segment, so every
        // caller hits the same path.
        User user = PreferencesManager.getInstance(context).getUser();
        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("credit-cards");
        HttpUrl url = urlBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        if (User.userHasToken(context)){
            requestBuilder.addHeader("token", user.getToken());
        }

        Request request = requestBuilder.build();
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {

                // isSuccessful covers codes 200 to 299. Both branches read the body with string(),
                // which consumes it, so it can be read only once.
                if (response.isSuccessful()){
                    try {
                        String body = response.body().string();
                        // Gson returns null for an empty body, and that null is passed to
                        // onCardsLoaded unchanged.
                        CreditCardSuccessfulResponse ccResponse = AppHelper.buildGson().fromJson(body, CreditCardSuccessfulResponse.class);
                        callback.onCardsLoaded(ccResponse);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        String body = response.body().string();
                        CreditCardUnsuccessfulResponse ccResponse = AppHelper.buildGson().fromJson(body, CreditCardUnsuccessfulResponse.class);
                        callback.onUnsuccess(ccResponse);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, timeouts and cancellations all arrive here and are reported
                // with the same code 2. Every other request method in this class uses that code
                // for its transport failures too.
                callback.onError(2);
            }
        });
    }


    /**
     * Receives the primary flag from getPrimaryCardStatus. onPrimaryStatusError is called only on
     * transport failure, while an HTTP error status arrives as onPrimaryStatus(false).
     */
    public interface PrimaryCardStatusCallback{
        void onPrimaryStatus (boolean primary);
        void onPrimaryStatusError (int errorCode);
    }

    /**
     * Sends the card id as a form field in a PUT to credit-card/primary and reports the
     * primary_credit_card flag that the server returns.
     */
    public static void getPrimaryCardStatus (Context context, String creditCardId, PrimaryCardStatusCallback callback){
        User user = PreferencesManager.getInstance(context).getUser();
        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("credit-card");
        urlBuilder.addPathSegment("primary");
        HttpUrl url = urlBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        if (User.userHasToken(context)){
            requestBuilder.addHeader("token", user.getToken());
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("credit_card_id", creditCardId);
        FormBody form = formBuilder.build();

        // requestBuilder.put is used with the form here, while deleteCreditCard passes its form
        // through requestBuilder.delete. The request method these produce is decided by that builder,
        // not by the endpoint path.
        HttpClientProvider.getClient().newCall(requestBuilder.put(form).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                if (response.isSuccessful()){
                    try {
                        String body = response.body().string();
                        // Expects a body such as
                        // {"responseData":{"status":1,"primary_credit_card":true}}, which yields
                        // onPrimaryStatus(true). A missing status or flag key throws
                        // JSONException, and then no callback runs.
                        JSONObject responseData = new JSONObject(body).getJSONObject("responseData");
                        int status = responseData.getInt("status");
                        boolean primary = responseData.getBoolean("primary_credit_card");
                        callback.onPrimaryStatus(primary);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{

                    // An HTTP error status is reported the same way as a card that is not primary,
                    // so the caller cannot tell the two apart.
                    callback.onPrimaryStatus(false);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onPrimaryStatusError(2);
            }
        });
    }


    /**
     * Same shape as PrimaryCardStatusCallback, used by getPrimaryCardFlag.
     */
    public interface PrimaryCardFlagCallback{
        void onPrimary (boolean primary);
        void onError (int errorCode);
    }

    /**
     * Builds the same PUT to credit-card/primary with the same form as getPrimaryCardStatus. Only
     * the callback differs: onPrimary and onError stand in for onPrimaryStatus and
     * onPrimaryStatusError.
     */
    public static void getPrimaryCardFlag (Context context, String creditCardId, PrimaryCardFlagCallback callback){

        User user = PreferencesManager.getInstance(context).getUser();
        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("credit-card");
        urlBuilder.addPathSegment("primary");
        HttpUrl url = urlBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        if (User.userHasToken(context)){
            requestBuilder.addHeader("token", user.getToken());
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("credit_card_id", creditCardId);
        FormBody form = formBuilder.build();

        HttpClientProvider.getClient().newCall(requestBuilder.put(form).build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                if (response.isSuccessful()){
                    try {
                        String body = response.body().string();
                        JSONObject responseData = new JSONObject(body).getJSONObject("responseData");
                        int status = responseData.getInt("status");
                        boolean primary = responseData.getBoolean("primary_credit_card");
                        callback.onPrimary(primary);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{

                    callback.onPrimary(false);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(2);
            }
        });
    }


    /**
     * onDeleted carries the server's verdict; onDeleteError is used only for transport failures.
     */
    public interface CardDeleteCallback{
        void onDeleted (boolean deleted);
        void onDeleteError (int errorCode);
    }

    /**
     * Deletes a card by sending its id as a form body on a DELETE to credit-card.
     */
    public static void deleteCreditCard (Context context, String creditCardId, CardDeleteCallback callback){
        User user = PreferencesManager.getInstance(context).getUser();
        HttpUrl.Builder urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.addPathSegment("credit-card");
        HttpUrl url = urlBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        if (User.userHasToken(context)){
            requestBuilder.addHeader("token", user.getToken());
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("credit_card_id", creditCardId);
        // OkHttp's delete(RequestBody) sets both the method and the body, so the form travels with
        // the DELETE.
        requestBuilder.delete(formBuilder.build());

        Request request = requestBuilder.build();

        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()){
                    try {
                        String body = response.body().string();
                        JSONObject responseData = new JSONObject(body).getJSONObject("responseData");
                        int status = responseData.getInt("status");

                        // On a successful HTTP status, a status of 0 reports false. Only a
                        // nonzero status reports the card as deleted.
                        if (status != 0){
                            callback.onDeleted(true);
                        }else{
                            callback.onDeleted(false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{

                    // An HTTP error response is still parsed, but only a status of 0 produces
                    // onDeleted(false). An error body with any other status, or one that fails to
                    // parse, gets no callback at all.
                    try {
                        String body = response.body().string();
                        JSONObject responseData = new JSONObject(body).getJSONObject("responseData");
                        int status = responseData.getInt("status");

                        if (status == 0){
                            callback.onDeleted(false);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callback.onDeleteError(2);
            }
        });
    }



}
