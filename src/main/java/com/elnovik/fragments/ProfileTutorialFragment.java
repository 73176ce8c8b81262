/*
 * Builds one tutorial page entirely from its argument bundle: the newInstance factories fill the
 * bundle and onCreateView reads it back. The view shows the title and description, reveals the
 * action text only when one was given, and appends one ImageView per drawable id in array order.
 */
package com.elnovik.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovik.R;

/**
 * One page of the profile tutorial: images, a title, a description and an optional action button
 * whose click goes to the activity's onActionClicked.
 */
public class ProfileTutorialFragment extends Fragment {

    /**
     * Gives a page without an action. The stored null action leaves the button as the layout
     * declares it.
     */
    public static ProfileTutorialFragment newInstance(String title, String desc, int[] images) {
        return newInstance(title, desc, null, images);
    }

    public static ProfileTutorialFragment newInstance(String title, String desc, String action, int[] images) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", desc);
        args.putString("action", action);
        args.putIntArray("images", images);
        ProfileTutorialFragment fragment = new ProfileTutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_tutorial, container, false);
        ((TextView) v.findViewById(R.id.title)).setText(getArguments().getString("title"));
        ((TextView) v.findViewById(R.id.desc)).setText(getArguments().getString("desc"));
        String action = getArguments().getString("action");
        // A null action skips this block, so only pages given an action text change the button's
        // visibility.
        if (action != null) {
            TextView button = (TextView) v.findViewById(R.id.action);
            button.setText(action);
            button.setVisibility(View.VISIBLE);
        }
        ViewGroup images = (ViewGroup) v.findViewById(R.id.images);
        // The array is iterated without a check, so it must not be null. An empty array simply
        // adds no images.
        for (int image : getArguments().getIntArray("images")) {
            // The ImageViews are created in code rather than declared in the layout, so each page
            // can carry any number of images.
            ImageView view = new ImageView(getContext());
            view.setImageResource(image);
            images.addView(view);
        }
        return v;
    }
}
