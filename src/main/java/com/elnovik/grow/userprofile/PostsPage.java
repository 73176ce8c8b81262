/*
 * Fills a list with one row per community entry taken from the broadcast extra. A tap opens the
 * detailed view for that entry, passing its id and type.
 */
package com.elnovik.grow.userprofile;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elnovik.DetailedSoapboxActivity;
import com.elnovik.R;
import com.elnovik.model.SoapboxEntry;

import java.util.ArrayList;

/** The posts page: the user's community posts and polls; a press opens one. */
public class PostsPage extends UserProfilePage {

    public PostsPage() {
        // Listens for an action of the same name as its extra, whereas the reputation and badges
        // pages share EVENT_UP_DATA.
        super("bundle_sp_entries", "bundle_sp_entries", R.layout.fragment_profile_list);
    }

    @Override
    void bind(View view, Intent data) {
        ArrayList<SoapboxEntry> posts = data.getParcelableArrayListExtra("bundle_sp_entries");
        ViewGroup list = (ViewGroup) view.findViewById(R.id.list);
        // Cleared first because bind runs again for each new broadcast, and rows would otherwise
        // pile up.
        list.removeAllViews();
        for (final SoapboxEntry entry : posts) {
            addRow(list, entry.text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), DetailedSoapboxActivity.class).putExtra("itemID", entry.getId())
                            .putExtra("bundle_sp_entry_type", entry.getType()));
                }
            });
        }
        // Unless this is the current user's own profile, the empty text names the owner using the
        // display_name argument.
        showEmpty(view, list, isCurrentUser() ? getString(R.string.no_own_posts)
                : getString(R.string.no_posts, getArguments().getString("display_name")));
    }
}
