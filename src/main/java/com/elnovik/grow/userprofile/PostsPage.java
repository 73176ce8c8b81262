package com.elnovik.grow.userprofile;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnovik.R;
import com.elnovik.model.SoapboxEntry;

import java.util.ArrayList;

/** The posts page: the user's community posts and polls. */
public class PostsPage extends UserProfilePage {

    public PostsPage() {
        super("bundle_sp_entries", "bundle_sp_entries", R.layout.fragment_user_posts);
    }

    @Override
    void bind(View view, Intent data) {
        ArrayList<SoapboxEntry> posts = data.getParcelableArrayListExtra("bundle_sp_entries");
        TextView empty = (TextView) view.findViewById(R.id.empty);
        empty.setText(isCurrentUser() ? getString(R.string.no_own_posts)
                : getString(R.string.no_posts, getArguments().getString("display_name")));
        empty.setVisibility(posts == null || posts.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
