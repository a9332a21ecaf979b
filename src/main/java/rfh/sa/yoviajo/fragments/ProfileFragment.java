package rfh.sa.yoviajo.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import rfh.sa.yoviajo.R;
import rfh.sa.yoviajo.activities.LoginActivity;
import rfh.sa.yoviajo.fragments.base.BaseFragment;
import rfh.sa.yoviajo.views.CircleTransform;

/**
 * The signed-in user's profile as sign-in stored it in the login preferences. The name and the
 * image show only while the preferences show_username and show_image_profile allow them.
 */
public class ProfileFragment extends BaseFragment {

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_profile;
    }

    @Override
    protected String getmTag() {
        return "frag_profile";
    }

    @Override
    public void onResume() {
        super.onResume();
        showProfile(getmRootView());
    }

    private void showProfile(View rootView) {
        SharedPreferences login = getActivity().getSharedPreferences(getString(R.string.login_prefs),
                Context.MODE_PRIVATE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean authenticated = login.getBoolean("authenticated", false);
        rootView.findViewById(R.id.profileData).setVisibility(authenticated ? View.VISIBLE : View.GONE);
        Button loginButton = (Button) rootView.findViewById(R.id.btnLogin);
        loginButton.setVisibility(authenticated ? View.GONE : View.VISIBLE);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        if (!authenticated) {
            return;
        }
        TextView userName = (TextView) rootView.findViewById(R.id.txtUserName);
        userName.setText(login.getString("userName", ""));
        userName.setVisibility(prefs.getBoolean("show_username", true) ? View.VISIBLE : View.GONE);
        ((TextView) rootView.findViewById(R.id.txtNickname)).setText(login.getString("nickname", ""));
        ((TextView) rootView.findViewById(R.id.txtUserEmail)).setText(login.getString("userEmail", ""));
        ((TextView) rootView.findViewById(R.id.txtUserLevel)).setText(login.getString("userLevel", ""));
        ((TextView) rootView.findViewById(R.id.txtUserScore)).setText(
                getString(R.string.points, login.getString("userScore", "0")));
        ImageView image = (ImageView) rootView.findViewById(R.id.imgProfile);
        String imageUrl = login.getString("userImageUrl", "");
        if (prefs.getBoolean("show_image_profile", true) && !imageUrl.isEmpty()) {
            Picasso.with(getActivity()).load(imageUrl).placeholder(R.drawable.ic_avatar)
                    .transform(new CircleTransform()).into(image);
        } else {
            image.setImageResource(R.drawable.ic_avatar);
        }
    }
}
