/*
 * Chooses which profile screen to embed when the profile tab's view is created. A stored user with
 * a token gets ProfileOptionsFragment; anyone else, including no stored user, gets
 * ProfileLoginRegisterFragment. It also hides MainActivity's optional menu items, and on every
 * resume it marks the "PROFILE" indicator.
 */
package rs.netlink.android.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;

public class ProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        final View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Uses the activity's fragment manager, so the chosen screen goes into
        // fragment_container_profile through the host activity.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        User user = PreferencesManager.getInstance(getActivity()).getUser();

        // A null user falls through to login/register. Both branches use the same tag, so a lookup
        // by tag finds whichever screen was chosen.
        if(user != null && user.hasToken()){
            ProfileOptionsFragment profileOptionsFragment = new ProfileOptionsFragment();
            transaction.replace(R.id.fragment_container_profile, profileOptionsFragment, "PROFILE_LOGIN_REGISTER_FRAGMENT");
            transaction.commit();
        }
        else{
            ProfileLoginRegisterFragment profileLoginRegisterFragment = new ProfileLoginRegisterFragment();
            transaction.replace(R.id.fragment_container_profile, profileLoginRegisterFragment, "PROFILE_LOGIN_REGISTER_FRAGMENT");
            transaction.commit();
        }

        // Menu items are hidden only when the host is MainActivity; any other host skips this
        // step.
        if(getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).hideOptionalMenuItems();
        }

        return view;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the indicator is restored after returning from another screen.
        MainActivity.showIndicator("PROFILE");
    }
}
