package rs.netlink.android.api;

import android.content.Context;

import okhttp3.Request;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.old.account.ApiClient;
import rs.netlink.android.old.config.AppUtils;
import rs.netlink.android.old.config.CustomerType;

/**
 * Builds and sends the registration form. The outcome is handled by RegisterResponseHandler.
 * The User fields are read as ApiClient.parseUser stores them: for example email from getEmail,
 * title from getTitle, mobile from getMobile and password from getPassword.
 */
public class RegisterApi extends ApiClient {


    public static void registerUser(User userObj, final Context context, final RegisterApi.RegisterCallback callback) {
        Logger.logMessage("Starting register user request");

        Request.Builder req=new Request.Builder();
        req.url(AppHelper.buildApiUrlSegments(new String[]{"customer", "register_customer"}));

        FormBody.Builder frmBld= new FormBody.Builder();
        frmBld.add("title", userObj.getTitle());
        frmBld.add("first_name", userObj.getFirstName());
        frmBld.add("last_name", userObj.getLastName());
        frmBld.add("email", userObj.getEmail());
        frmBld.add("date_of_birth", userObj.getDateOfBirth());
        frmBld.add("mobile", userObj.getMobile());
        frmBld.add("password", userObj.getPassword());
        frmBld.add("devId", AppUtils.getOrCreateDeviceId(context));
        // Boolean flags are sent as the strings "1" and "0".
        frmBld.add("sms_list", userObj.isSmsListSubscribed() ? "1" : "0");
        frmBld.add("mailing_list", userObj.isMailingListSubscribed() ? "1" : "0");

        // Address fields are sent only when the user has an address, so the server sees them as a
        // whole group or not at all.
        if(userObj.hasAddress()){
            frmBld.add("street",userObj.getStreet());
            frmBld.add("street_number",userObj.getStreetNumber());
            frmBld.add("floor",userObj.getFloor());
            frmBld.add("flat",userObj.getFlat());
            frmBld.add("city",userObj.getCity());
            frmBld.add("post_code",userObj.getPostCode());
            frmBld.add("phone",userObj.getPhone());
        }

        // The tax id and company name are sent only for the pravno customer type. getCustomerType (the
        // customer type) must not be null.
        if(userObj.getCustomerType().equals(CustomerType.pravno.toString())){
            frmBld.add("pib",userObj.getTaxNumber());
            frmBld.add("company_name",userObj.getCompanyName());
        }

        OkHttpClient client=HttpClientProvider.getClient();

        req.post(frmBld.build());
        // The submitted User is kept, so fields the server does not echo back can be copied onto
        // the returned user.
        client.newCall(req.build()).enqueue(new RegisterResponseHandler(context, callback, userObj));


    }

    public interface RegisterCallback {
        void onSuccess(User user);
        void onError(int errorCode, String errorMesage);
    }
}
