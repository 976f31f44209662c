/*
 * Shows current, new and confirm password fields under a titled toolbar. On Save it checks that
 * the two entries match and shows or clears an error on the confirm field; when they match it sends
 * the current and the new password (PasswordRequests.changePassword) and closes on success.
 */
package rs.netlink.android.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import rs.netlink.android.R;
import rs.netlink.android.api.PasswordRequests;
import rs.netlink.android.misc.ToastUtils;
import rs.netlink.android.components.InputFieldLayout;

public class ProfileChangePasswordActivity extends AppCompatActivity implements View.OnClickListener,
        PasswordRequests.PasswordChangeCallback {

    Toolbar toolbar;

    InputFieldLayout currentPasswordInput;
    InputFieldLayout passwordInput;
    InputFieldLayout confirmPasswordInput;

    Button saveButton;

    /**
     * Exact, case-sensitive comparison with no trimming, so two empty fields count as a match and
     * clear the error.
     */
    private void validatePasswords() {
        if(!confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString())) {
            confirmPasswordInput.showError(getString(R.string.authorization_password_confirm_error));
        }
        else {
            confirmPasswordInput.hideError();
            PasswordRequests.changePassword(this, currentPasswordInput.getText().toString(),
                    passwordInput.getText().toString(), this);
        }

    }

    @Override
    public void onClick(View v) {
        // The activity is registered in onCreate as the save button's only click listener.
        if(v.getId() == R.id.button_save){
            validatePasswords();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_change_password);

        toolbar = findViewById(R.id.toolbar_profile_change_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.profile_change_password_toolbar_title);


        currentPasswordInput = findViewById(R.id.input_field_current_password);
        passwordInput = findViewById(R.id.input_field_new_password);
        confirmPasswordInput = findViewById(R.id.input_field_new_password_confirm);

        saveButton = findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);
    }

    /**
     * -1002 carries the server's text; 1 is a bad reply; other codes show the generic error.
     */
    @Override
    public void onResult(boolean success, int errorCode, String errorMessage) {
        if (success) {
            ToastUtils.showToast(getString(R.string.profile_change_password_done), this);
            finish();
        } else {
            ToastUtils.showToast(errorCode == -1002 ? errorMessage : errorCode == 1
                    ? getString(R.string.error_parsing) : getString(R.string.error_loading, errorCode), this);
        }
    }
}
