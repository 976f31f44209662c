/*
 * Asks for the account's e-mail and sends the password reset e-mail through PasswordResetter
 * (POST customer/reset_password). Opened from the profile details form ("change password") and
 * from LoginActivity when the server flags the account with reset_password; the optional "email"
 * extra, or else the stored user's e-mail, fills the field. On success a toast tells the user to
 * check the inbox and the screen closes; an error shows the server's alert when there is one.
 */
package rs.netlink.android.profile.authorization.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import rs.netlink.android.R;
import rs.netlink.android.components.InputFieldLayout;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.misc.ToastUtils;
import rs.netlink.android.old.account.PasswordResetter;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener, PasswordResetter.ResetListener {

    /**
     * Optional String extra with the e-mail to fill in.
     */
    public static final String EXTRA_EMAIL = "email";

    Toolbar toolbar;
    InputFieldLayout emailInput;
    Button sendButton;
    ProgressBar progressBar;

    PasswordResetter passwordResetter;

    /**
     * True while a request is pending, so repeated taps send one e-mail.
     */
    private boolean busy;

    private void sendResetEmail() {
        if (busy) {
            return;
        }

        String emailValidation = AppHelper.validateEmail(this, emailInput.getText().toString());
        if (!emailValidation.isEmpty()) {
            emailInput.showError(emailValidation);
            return;
        }
        emailInput.hideError();

        busy = true;
        progressBar.setVisibility(View.VISIBLE);
        passwordResetter.resetPassword(emailInput.getText().toString().trim());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        toolbar = findViewById(R.id.toolbar_reset_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.reset_password_toolbar_title);

        emailInput = findViewById(R.id.input_field_email);
        sendButton = findViewById(R.id.button_send);
        sendButton.setOnClickListener(this);

        // The stored user keeps its e-mail in the title field (see ApiClient.parseUser).
        String email = getIntent().getStringExtra(EXTRA_EMAIL);
        if (TextUtils.isEmpty(email)) {
            User user = PreferencesManager.getInstance(this).getUser();
            email = user.getEmail();
        }
        if (!TextUtils.isEmpty(email)) {
            emailInput.setText(email);
        }

        progressBar = AppHelper.addProgressOverlay(this);
        passwordResetter = new PasswordResetter(this, this);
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
        if (v.getId() == R.id.button_send) {
            sendResetEmail();
        }
    }

    @Override
    public void onResetSucceeded() {
        busy = false;
        progressBar.setVisibility(View.GONE);
        ToastUtils.showToast(getString(R.string.reset_password_email_sent), this);
        finish();
    }

    /**
     * Same choice of text as the home screen's reset: the server's alert when it sent one, then
     * the parse and connection messages, else the generic loading error (HTTP status codes).
     */
    @Override
    public void onResetError(int code, String error) {
        busy = false;
        progressBar.setVisibility(View.GONE);

        String message;
        if (!TextUtils.isEmpty(error)) {
            message = error;
        } else if (code == 1) {
            message = getString(R.string.error_parsing);
        } else if (code == 2) {
            message = getString(R.string.error_no_connection);
        } else {
            message = getString(R.string.error_loading, code);
        }

        emailInput.showError(message);
        ToastUtils.showToast(message, this);
    }
}
