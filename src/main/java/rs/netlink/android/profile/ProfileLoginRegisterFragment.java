/*
 * Shows login and register buttons and sets the action bar title; each button starts its matching
 * activity. Both buttons share this fragment as click listener, and onClick routes the tap by view
 * id.
 */
package rs.netlink.android.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import rs.netlink.android.R;
import rs.netlink.android.profile.authorization.login.LoginActivity;
import rs.netlink.android.profile.authorization.registration.RegisterActivity;

public class ProfileLoginRegisterFragment extends Fragment implements View.OnClickListener {

    Button loginButton;
    Button registerButton;

    /**
     * Starts LoginActivity with no extras and no result request, so this fragment is not told when
     * it finishes.
     */
    private void openLogin(){

        Intent loginIntent = new Intent(getContext(), LoginActivity.class);
        startActivity(loginIntent);
    }

    /**
     * Starts RegisterActivity the same way, with no extras or result.
     */
    private void openRegister(){

        Intent registerIntent = new Intent(getContext(), RegisterActivity.class);
        startActivity(registerIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_login_register, container, false);

        // The host must be an AppCompatActivity with a support action bar, or the cast or the
        // title call fails.
        final AppCompatActivity parent = (AppCompatActivity) getActivity();
        parent.getSupportActionBar().setTitle(R.string.profile_login_register_toolbar_title);

        loginButton = view.findViewById(R.id.button_login);
        registerButton = view.findViewById(R.id.button_register);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the two button ids are handled; any other view id is ignored.
        switch(v.getId()){

            case R.id.button_login:{
                openLogin();
                break;
            }
            case R.id.button_register:{
                openRegister();
                break;
            }
        }
    }
}
