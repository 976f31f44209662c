/*
 * Shows a new-password field and a confirm field under a titled toolbar. On Save it checks that
 * the two entries match and shows or clears an error on the confirm field. Nothing is stored or
 * sent; the check only changes the error display.
 */
package rs.netlink.android.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import rs.netlink.android.R;
import rs.netlink.android.components.InputFieldLayout;

public class ProfileChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;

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

        toolbar = (Toolbar) findViewById(R.id.toolbar_profile_change_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.profile_change_password_toolbar_title);


        passwordInput = (InputFieldLayout) findViewById(R.id.input_field_new_password);
        confirmPasswordInput = (InputFieldLayout) findViewById(R.id.input_field_new_password_confirm);

        saveButton = (Button) findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);
    }
}
