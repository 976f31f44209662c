/*
 * The drawer's "About" screen inside MainActivity (tag "ABOUT_FRAGMENT"). It shows the app name and
 * the installed version read from PackageManager, and rows with the shop's pages: the terms of use
 * (WebViewActivity with urlId "terms"), delivery and payment (TermsActivity) and the shop's social
 * profiles (the same links as the home screen). On every resume it marks the "ABOUT_FRAGMENT"
 * indicator.
 */
package rs.netlink.android.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.misc.Logger;
import rs.netlink.android.old.terms.TermsActivity;
import rs.netlink.android.old.web_view.WebViewActivity;

public class AboutFragment extends Fragment implements View.OnClickListener {

    TextView appNameText;
    TextView versionText;

    /**
     * "Verzija <versionName> (<versionCode>)"; an unknown package leaves the version text empty.
     */
    private String getVersionText() {
        try {
            PackageInfo packageInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            long versionCode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
            return getString(R.string.about_version, packageInfo.versionName, String.valueOf(versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("version not found: " + e.toString());
            return "";
        }
    }

    private void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No browser on the device: nothing to open the link with.
            Logger.logError("no activity for " + url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);

        if (getActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.about_toolbar_title);
        }

        appNameText = view.findViewById(R.id.text_about_app_name);
        versionText = view.findViewById(R.id.text_about_version);

        appNameText.setText(R.string.app_name);
        versionText.setText(getVersionText());

        view.findViewById(R.id.row_about_terms).setOnClickListener(this);
        view.findViewById(R.id.row_about_delivery_payment).setOnClickListener(this);
        view.findViewById(R.id.row_about_facebook).setOnClickListener(this);
        view.findViewById(R.id.row_about_instagram).setOnClickListener(this);
        view.findViewById(R.id.row_about_linkedin).setOnClickListener(this);
        view.findViewById(R.id.row_about_youtube).setOnClickListener(this);

        // Same as the profile tab: a plain screen needs none of the optional toolbar items.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideOptionalMenuItems();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.showIndicator("ABOUT_FRAGMENT");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_about_terms: {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("urlId", "terms");
                startActivity(intent);
                break;
            }
            case R.id.row_about_delivery_payment:
                startActivity(new Intent(getActivity(), TermsActivity.class));
                break;
            case R.id.row_about_facebook:
                openUrl(getString(R.string.facebook_url));
                break;
            case R.id.row_about_instagram:
                openUrl(getString(R.string.instagram_url));
                break;
            case R.id.row_about_linkedin:
                openUrl(getString(R.string.linkedin_url));
                break;
            case R.id.row_about_youtube:
                openUrl(getString(R.string.youtube_url));
                break;
        }
    }
}
