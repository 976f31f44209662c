package rs.netlink.android.api;

import android.content.Context;

import i.a0;
import i.c0;
import i.e_2;
import i.f_2;
import i.s;
import i.v;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.netlink.android.entities.CreditCardSuccessfulResponse;
import rs.netlink.android.entities.CreditCardUnsuccessfulResponse;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.PreferencesManager;

/**
 * Callbacks in this class run on the OkHttp worker thread, not the main thread. Callers must
 * switch threads themselves before touching the UI.
 */
public class CreditCardRequests {


    public interface CreditCardsCallback{
        void onSuccess2 (CreditCardSuccessfulResponse response);
        void onUnsuccess (CreditCardUnsuccessfulResponse response);
        void onError (int errorCode);
    }

    /**
     * The user is read before the token check. userHasVatNumber is assumed false when there is no
     * user, otherwise getVatNumber would fail on null.
     */
    public static void getCreditCards (final Context context, final CreditCardsCallback callback){
        User user = PreferencesManager.getInstance(context).getUser();
        v.a urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.a("credit-cards");
        v url = urlBuilder.a();

        a0.a requestBuilder = new a0.a();
        requestBuilder.a(url);

        if (User.userHasVatNumber(context)){
            requestBuilder.a("token", user.getVatNumber());
        }

        a0 request = requestBuilder.a();
        HttpClientProvider.getClient().a(request).a(new f_2() {

            @Override
            public void a(e_2 call, c0 response) {

                if (response.o()){
                    try {
                        String body = response.a().g();
                        // Both branches read the body and map it with Gson. A read failure is only
                        // printed and no callback fires.
                        CreditCardSuccessfulResponse ccResponse = AppHelper.buildGson().a(body, CreditCardSuccessfulResponse.class);
                        callback.onSuccess2(ccResponse);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        String body = response.a().g();
                        CreditCardUnsuccessfulResponse ccResponse = AppHelper.buildGson().a(body, CreditCardUnsuccessfulResponse.class);
                        callback.onUnsuccess(ccResponse);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void a(e_2 call, IOException e) {
                // Error code 2 is used in every method of this class for a transport failure.
                callback.onError(2);
            }
        });
    }


    public interface PrimaryCardStatusCallback{
        void onPrimary2 (boolean primary);
        void onError5 (int errorCode);
    }

    /**
     * This posts credit_card_id to credit-card/primary and reports the primary_credit_card flag. A
     * non-success HTTP status is reported as not primary, and a parse failure produces no
     * callback.
     */
    public static void getPrimaryCardStatus (Context context, String creditCardId, PrimaryCardStatusCallback callback){
        User user = PreferencesManager.getInstance(context).getUser();
        v.a urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.a("credit-card");
        urlBuilder.a("primary");
        v url = urlBuilder.a();

        a0.a requestBuilder = new a0.a();
        requestBuilder.a(url);

        if (User.userHasVatNumber(context)){
            requestBuilder.a("token", user.getVatNumber());
        }

        s.a formBuilder = new s.a();
        formBuilder.a("credit_card_id", creditCardId);
        s form = formBuilder.a();

        // requestBuilder.c is used with the form here, while deleteCreditCard passes its form
        // through requestBuilder.a. The request method these produce is decided by that builder,
        // not by the endpoint path.
        HttpClientProvider.getClient().a(requestBuilder.c(form).a()).a(new f_2() {
            @Override
            public void a(e_2 call, c0 response) {

                if (response.o()){
                    try {
                        String body = response.a().g();
                        JSONObject responseData = new JSONObject(body).getJSONObject("responseData");
                        // status is read but never consulted. The call still throws if the key is
                        // absent, which skips the callback.
                        int status = responseData.getInt("status");
                        boolean primary = responseData.getBoolean("primary_credit_card");
                        callback.onPrimary2(primary);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{

                    callback.onPrimary2(false);
                }
            }

            @Override
            public void a(e_2 call, IOException e) {
                callback.onError5(2);
            }
        });
    }


    public interface PrimaryCardFlagCallback{
        void onPrimary (boolean primary);
        void onError (int errorCode);
    }

    /**
     * The request is the same as getPrimaryCardStatus and differs only in the callback interface
     * it reports to.
     */
    public static void getPrimaryCardFlag (Context context, String creditCardId, PrimaryCardFlagCallback callback){

        User user = PreferencesManager.getInstance(context).getUser();
        v.a urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.a("credit-card");
        urlBuilder.a("primary");
        v url = urlBuilder.a();

        a0.a requestBuilder = new a0.a();
        requestBuilder.a(url);

        if (User.userHasVatNumber(context)){
            requestBuilder.a("token", user.getVatNumber());
        }

        s.a formBuilder = new s.a();
        formBuilder.a("credit_card_id", creditCardId);
        s form = formBuilder.a();

        HttpClientProvider.getClient().a(requestBuilder.c(form).a()).a(new f_2() {
            @Override
            public void a(e_2 call, c0 response) {

                if (response.o()){
                    try {
                        String body = response.a().g();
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
            public void a(e_2 call, IOException e) {
                callback.onError(2);
            }
        });
    }


    public interface CardDeleteCallback{
        void onDeleted (boolean deleted);
        void onError4 (int errorCode);
    }

    public static void deleteCreditCard (Context context, String creditCardId, CardDeleteCallback callback){
        User user = PreferencesManager.getInstance(context).getUser();
        v.a urlBuilder = AppHelper.apiUrlBuilder();
        urlBuilder.a("credit-card");
        v url = urlBuilder.a();

        a0.a requestBuilder = new a0.a();
        requestBuilder.a(url);

        if (User.userHasVatNumber(context)){
            requestBuilder.a("token", user.getVatNumber());
        }

        s.a formBuilder = new s.a();
        formBuilder.a("credit_card_id", creditCardId);
        requestBuilder.a(formBuilder.a());

        a0 request = requestBuilder.a();

        HttpClientProvider.getClient().a(request).a(new f_2() {
            @Override
            public void a(e_2 call, c0 response) {
                if (response.o()){
                    try {
                        String body = response.a().g();
                        JSONObject responseData = new JSONObject(body).getJSONObject("responseData");
                        int status = responseData.getInt("status");

                        // On a successful HTTP status, a status of 0 gives no callback. Only a
                        // nonzero status reports the card as deleted.
                        if (status != 0){
                            callback.onDeleted(true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{

                    try {
                        String body = response.a().g();
                        JSONObject responseData = new JSONObject(body).getJSONObject("responseData");
                        int status = responseData.getInt("status");

                        // On an error HTTP status, only status 0 reports false. Other values, or
                        // an unparseable body, stay silent.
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
            public void a(e_2 call, IOException e) {
                callback.onError4(2);
            }
        });
    }



}
