/*
 * Shows the signed-in user's avatar and name, and a logout action. The avatar is fetched by a
 * GetImageRequest that reports back to onGetImageCompleted on this fragment. The same fetch runs
 * when the view is built and when the refresh menu item calls updateSettings. Logout recolors the
 * row, then after a 500 ms delay logs out and finishes the host activity.
 */
package com.briverel.gcprint.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.briverel.gcprint.R;
import com.briverel.gcprint.activities.BaseActivity;
import com.briverel.gcprint.listeners.requests.OnGetImageCompletedListener;
import com.briverel.gcprint.requests.briverel.GetImageRequest;

/**
 * Main settings fragment for the application.
 */
public class SettingsFragment extends BaseFragment implements OnGetImageCompletedListener {

    private static final String TAG = "SettingsFragment";

    private ImageView userAvatarImageView;
    private TextView userNameTextView;
    private TextView logoutTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives configuration changes, but onCreateView still runs again,
        // so the view fields are reassigned to each new layout.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        userAvatarImageView = (ImageView) v.findViewById(R.id.fragment_settings_user_avatar_imageview);
        // Called after userAvatarImageView is assigned, because the completion callback writes
        // into it.
        loadAvatarImage();

        userNameTextView = (TextView) v.findViewById(R.id.fragment_settings_user_name_textview);
        userNameTextView.setText(sessionManager.getUserName());

        logoutTextView = (TextView) v.findViewById(R.id.fragment_settings_logout_textview);
        logoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives the row visible pressed feedback during the delay before logout.
                logoutTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray2));
                // The activity is taken now, as the fragment may have left it when the delay ends.
                final BaseActivity activity = (BaseActivity) getActivity();
                // A Handler built with no looper posts to the calling thread's looper; click
                // callbacks run on the main thread, so the delayed logout runs there too.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // logout runs before finish, so the session ends while the activity still
                        // exists.
                        activity.logout();
                        activity.finish();
                    }
                }, 500);
            }
        });

        return v;
    }

    /**
     * Update the settings information.
     */
    public void updateSettings() {
        // Only the avatar is fetched again; the name label keeps the text set in onCreateView.
        loadAvatarImage();
    }

    /**
     * Load user avatar.
     */
    private void loadAvatarImage() {
        // Each call builds a new request with this fragment as its listener. The URL is read from
        // the session at call time, so a refresh picks up a changed avatar URL.
        GetImageRequest getImageRequest = new GetImageRequest(getContext(), sessionManager.getUserAvatarUrl(), this);
        getImageRequest.execute();
    }

    @Override
    public void onGetImageCompleted(GetImageRequest getImageRequest, boolean success, Bitmap bitmap, String error) {

        // On failure, the error text from the request is shown in the host activity's dialog. The
        // previous avatar is left in place. A fragment that has left its activity shows nothing.
        if (!isAdded()) return;
        if (success) {
            // Wrapping with the fragment's resources gives the drawable the display density.
            BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
            userAvatarImageView.setImageDrawable(d);
        } else {
            ((BaseActivity) getActivity()).showErrorDialog(error);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds the refresh item from menu_basic to the host's menu.
        inflater.inflate(R.menu.menu_basic, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id == R.id.menu_basic_refresh) {
            updateSettings();
        }

        // Returns true for every item, so any menu item reaching this fragment counts as handled,
        // not only refresh.
        return true;
    }

}
