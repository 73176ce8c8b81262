package com.elnovik.grow.userprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnovik.R;
import com.elnovik.UserProfileActivity;

/**
 * A page of the profile: shows the data of the last broadcast of its action that carries its
 * extra, once its view exists.
 */
public abstract class UserProfilePage extends Fragment {

    private final String mAction;
    private final String mExtra;
    private final int mLayout;
    private Intent mData;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().get(mExtra) == null) {
                return;
            }
            mData = intent;
            if (getView() != null) {
                bind(getView(), intent);
            }
        }
    };

    UserProfilePage(String action, String extra, int layout) {
        mAction = action;
        mExtra = extra;
        mLayout = layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter(mAction));
    }

    /** Asks the activity for what it has loaded or restored; before that it sends nulls. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((UserProfileActivity) getActivity()).broadcastValues();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mData != null) {
            bind(view, mData);
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /** Adds a row with the text to the page's list. */
    TextView addRow(ViewGroup list, CharSequence text) {
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.row_profile_item, list, false);
        row.setText(text);
        list.addView(row);
        return row;
    }

    /** Shows the text in place of the list while it is empty. */
    void showEmpty(View view, ViewGroup list, CharSequence text) {
        TextView empty = (TextView) view.findViewById(R.id.empty);
        empty.setText(text);
        empty.setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    boolean isCurrentUser() {
        return getArguments().getBoolean("current_user");
    }

    abstract void bind(View view, Intent data);
}
