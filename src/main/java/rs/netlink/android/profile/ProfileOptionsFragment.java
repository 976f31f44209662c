/*
 * The profile tab for a logged-in user, placed by ProfileFragment in fragment_container_profile.
 * It greets the stored user and offers rows to the profile details form (ProfileDetailsActivity),
 * the settings (ProfileSettingsActivity), the password change (ProfileChangePasswordActivity) and
 * log out. Log out stores an empty User in place of the current one, as the home screen does before
 * it sends the user to log in again, ends the Facebook session, and reopens MainActivity on the
 * profile tab, so its onResume rebuilds the drawer for a guest and the tab shows log in / register.
 */
package rs.netlink.android.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;

public class ProfileOptionsFragment extends Fragment implements View.OnClickListener {

    TextView nameText;
    TextView emailText;

    /**
     * The stored user keeps its e-mail in the title field (see ApiClient.parseUser).
     */
    private void showUser() {
        User user = PreferencesManager.getInstance(getActivity()).getUser();

        String name = (user.getFirstName() == null ? "" : user.getFirstName()) + " "
                + (user.getLastName() == null ? "" : user.getLastName());
        nameText.setText(name.trim());
        nameText.setVisibility(TextUtils.isEmpty(name.trim()) ? View.GONE : View.VISIBLE);

        emailText.setText(user.getEmail());
        emailText.setVisibility(TextUtils.isEmpty(user.getEmail()) ? View.GONE : View.VISIBLE);
    }

    private void logOut() {
        PreferencesManager.getInstance(getActivity()).saveUser(new User());
        LoginManager.getInstance().logOut();

        // MainActivity reads the stored user in onResume (drawer account rows) and the profile
        // tab chooses its screen when it is created; show_fragment=profile brings both back.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("show_fragment", "profile");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_options, container, false);

        if (getActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.profile_options_toolbar_title);
        }

        nameText = view.findViewById(R.id.text_profile_name);
        emailText = view.findViewById(R.id.text_profile_email);

        view.findViewById(R.id.row_profile_details).setOnClickListener(this);
        view.findViewById(R.id.row_profile_settings).setOnClickListener(this);
        view.findViewById(R.id.row_profile_change_password).setOnClickListener(this);
        view.findViewById(R.id.row_profile_logout).setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The details form may have changed the name or e-mail.
        showUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_profile_details:
                startActivity(new Intent(getActivity(), ProfileDetailsActivity.class));
                break;
            case R.id.row_profile_settings:
                startActivity(new Intent(getActivity(), ProfileSettingsActivity.class));
                break;
            case R.id.row_profile_change_password:
                startActivity(new Intent(getActivity(), ProfileChangePasswordActivity.class));
                break;
            case R.id.row_profile_logout:
                logOut();
                break;
        }
    }
}
