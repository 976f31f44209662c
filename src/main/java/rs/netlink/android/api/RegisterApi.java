package rs.netlink.android.api;

import android.content.Context;

import i.a0;
import i.s;
import i.y;

import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.HttpClientProvider;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.old.account.ApiClient;
import rs.netlink.android.old.config.AppUtils;
import rs.netlink.android.old.config.CustomerType;

/**
 * Builds and sends the registration form. The outcome is handled by RegisterResponseHandler.
 */
public class RegisterApi extends ApiClient {


    public static void registerUser(User userObj, final Context context, final RegisterApi.RegisterCallback callback) {
        Logger.logMessage("Starting register user request");

        a0.a req=new a0.a();
        req.a(AppHelper.buildApiUrlSegments(new String[]{"customer", "register_customer"}));

        s.a frmBld= new s.a();
        frmBld.a("title", userObj.getTitle());
        frmBld.a("first_name", userObj.getFirstName());
        frmBld.a("last_name", userObj.getLastName());
        frmBld.a("email", userObj.getEmail());
        frmBld.a("date_of_birth", userObj.getDateOfBirth());
        frmBld.a("mobile", userObj.getMobile());
        frmBld.a("password", userObj.getPassword());
        frmBld.a("devId", AppUtils.getDeviceId(context));
        // Boolean flags are sent as the strings "1" and "0".
        frmBld.a("sms_list", userObj.isSmsList() ? "1" : "0");
        frmBld.a("mailing_list", userObj.isMailingList() ? "1" : "0");

        // Address fields are sent only when the user has an address, so the server sees them as a
        // whole group or not at all.
        if(userObj.hasAddress()){
            frmBld.a("street",userObj.getStreet());
            frmBld.a("street_number",userObj.getStreetNumber());
            frmBld.a("floor",userObj.getFloor());
            frmBld.a("flat",userObj.getFlat());
            frmBld.a("city",userObj.getCity());
            frmBld.a("post_code",userObj.getPostCode());
            frmBld.a("phone",userObj.getPhone());
        }

        // The tax id and company name are sent only for the pravno customer type. getCustomerType
        // must not be null.
        if(userObj.getCustomerType().equals(CustomerType.pravno.toString())){
            frmBld.a("pib",userObj.getPib());
            frmBld.a("company_name",userObj.getCompanyName());
        }

        y client=HttpClientProvider.getClient();

        req.b(frmBld.a());
        // The submitted User is kept, so fields the server does not echo back can be copied onto
        // the returned user.
        client.a(req.a()).a(new RegisterResponseHandler(context, callback, userObj));


    }

    public interface RegisterCallback {
        void onSuccess(User user);
        void onError(int errorCode, String errorMesage);
    }
}
