/*
 * Log-in screen, started without extras from the home screen's and the profile tab's log-in
 * buttons. E-mail and password go to Login (POST customer/login); the Facebook button signs in with
 * the Facebook SDK's LoginManager and hands the access token to FacebookLogin (POST
 * customer/login_fb). Both request classes store the returned user with its token. A successful
 * log-in reopens MainActivity: on the cart the user came from when a cart screen set its flag
 * ("cart_fragment", "cc_cart_fragment"; the home screen clears them before it opens this screen),
 * else on the profile tab, which then shows the logged-in options. An account the server flags with
 * reset_password is sent to ResetPasswordActivity with its e-mail. Errors show the server's message
 * when it sent one.
 */
package rs.netlink.android.profile.authorization.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.components.InputFieldLayout;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.misc.ToastUtils;
import rs.netlink.android.old.account.ApiClient;
import rs.netlink.android.old.account.FacebookLogin;
import rs.netlink.android.old.account.Login;
import rs.netlink.android.old.config.AppUtils;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        Login.LoginListener, FacebookLogin.FacebookListener {

    Toolbar toolbar;
    InputFieldLayout emailInput;
    InputFieldLayout passwordInput;
    Button loginButton;
    Button facebookLoginButton;
    TextView forgotPasswordText;
    ProgressBar progressBar;

    Login login;
    FacebookLogin facebookLogin;
    CallbackManager callbackManager;

    /**
     * True while a log-in request is pending, so repeated taps send one request.
     */
    private boolean busy;

    /**
     * Gets the Facebook access token from the SDK's sign-in and sends it to the shop.
     */
    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            loginWithFacebookToken(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            busy = false;
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(FacebookException error) {
            busy = false;
            progressBar.setVisibility(View.GONE);
            Logger.logError("facebook login: " + error.toString());
            ToastUtils.showToast(getString(R.string.login_facebook_error), LoginActivity.this);
        }
    };

    /**
     * Every field is checked before deciding, so each shows or clears its own error.
     */
    private boolean validateFields() {
        boolean valid = true;

        String emailValidation = AppHelper.validateEmail(this, emailInput.getText().toString());
        if (!emailValidation.isEmpty()) {
            emailInput.showError(emailValidation);
            valid = false;
        } else {
            emailInput.hideError();
        }

        if (passwordInput.getText().length() == 0) {
            passwordInput.showError(getString(R.string.authorization_required_field));
            valid = false;
        } else {
            passwordInput.hideError();
        }

        return valid;
    }

    /**
     * Login reads the e-mail from the title field, the password from fax and the device id from
     * department, as ApiClient.parseUser stores them.
     */
    private void loginWithEmail() {
        if (busy || !validateFields()) {
            return;
        }

        User user = new User();
        user.setEmail(emailInput.getText().toString().trim());
        user.setPassword(passwordInput.getText().toString());
        user.setDeviceId(AppUtils.getOrCreateDeviceId(this));

        busy = true;
        progressBar.setVisibility(View.VISIBLE);
        login.login(user);
    }

    private void loginWithFacebook() {
        if (busy) {
            return;
        }
        busy = true;
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void loginWithFacebookToken(String token) {
        busy = true;
        progressBar.setVisibility(View.VISIBLE);
        facebookLogin.loginWithFacebook(token);
    }

    /**
     * The text for an error code of Login or FacebookLogin: code 3 carries the server's messages in
     * the request object, 1 is a bad reply, 2 no connection, anything else an HTTP status.
     */
    private String getErrorText(int code, ApiClient request) {
        if (code == 1) {
            return getString(R.string.error_parsing);
        } else if (code == 2) {
            return getString(R.string.error_no_connection);
        } else if (code == 3) {
            ArrayList<ApiClient.Message> messages = request.getMessages();
            if (messages != null && messages.size() > 0) {
                return messages.get(0).getText();
            }
        }
        return getString(R.string.error_loading, code);
    }

    /**
     * The user is already stored by the request class. The cart flags are read once and cleared.
     */
    private void openAfterLogin() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);

        String fragmentToShow = "profile";
        if (preferencesManager.getFlag("cart_fragment")) {
            fragmentToShow = "cart";
        } else if (preferencesManager.getFlag("cc_cart_fragment")) {
            fragmentToShow = "click_and_collect_fragment_cart";
        }
        preferencesManager.setFlag("cart_fragment", false);
        preferencesManager.setFlag("cc_cart_fragment", false);

        ToastUtils.showToast(getString(R.string.login_successful), this);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("show_fragment", fragmentToShow);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar = findViewById(R.id.toolbar_activity_login);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.login_toolbar_title);

        emailInput = findViewById(R.id.input_field_email);
        passwordInput = findViewById(R.id.input_field_password);
        loginButton = findViewById(R.id.button_login);
        facebookLoginButton = findViewById(R.id.button_login_facebook);
        forgotPasswordText = findViewById(R.id.text_forgot_password);

        loginButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);

        progressBar = AppHelper.addProgressOverlay(this);

        login = new Login(this, this);
        facebookLogin = new FacebookLogin(this, this);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook sign-in answers here; the CallbackManager passes it to facebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        LoginManager.getInstance().unregisterCallback(callbackManager);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                loginWithEmail();
                break;
            case R.id.button_login_facebook:
                loginWithFacebook();
                break;
            case R.id.text_forgot_password: {
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                intent.putExtra(ResetPasswordActivity.EXTRA_EMAIL, emailInput.getText().toString().trim());
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * isChangePassword: the server demands a new password first; nothing is stored then and the
     * user is sent to request the reset e-mail.
     */
    @Override
    public void onLoginSucceeded(User user, boolean isChangePassword, String email) {
        busy = false;
        progressBar.setVisibility(View.GONE);

        if (isChangePassword) {
            ToastUtils.showToast(getString(R.string.login_password_reset_required), this);
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            intent.putExtra(ResetPasswordActivity.EXTRA_EMAIL, email);
            startActivity(intent);
            return;
        }

        openAfterLogin();
    }

    @Override
    public void onLoginFailed(int code) {
        busy = false;
        progressBar.setVisibility(View.GONE);
        ToastUtils.showToast(getErrorText(code, login), this);
    }

    @Override
    public void onLoggedIn(User user) {
        busy = false;
        progressBar.setVisibility(View.GONE);
        openAfterLogin();
    }

    /**
     * The shop refused the Facebook account: the SDK session is ended too, so the next tap starts
     * a fresh sign-in.
     */
    @Override
    public void onLoginError(int code) {
        busy = false;
        progressBar.setVisibility(View.GONE);
        LoginManager.getInstance().logOut();
        ToastUtils.showToast(getErrorText(code, facebookLogin), this);
    }
}
