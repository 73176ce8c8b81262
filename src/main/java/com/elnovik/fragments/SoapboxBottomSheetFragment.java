/*
 * Offers a bottom sheet of four actions on one community entry, which is passed in as a Parcelable
 * argument. onCreateView reads the entry and shows only the pair of actions that fits who owns it.
 * onClick then forwards the tapped action, with that entry, to the listener and closes the sheet.
 * mEntry is set in onCreateView and used in onClick, so clicks are only handled once the view
 * exists.
 */
package com.elnovik.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnovik.R;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.social.SoapboxManager;
import com.elnovik.viewadapters.v2.SoapboxActionListener;

/**
 * The actions on a community entry: edit and delete for one's own, report and block for others'.
 * They go to the parent fragment, or else the activity, as a SoapboxActionListener.
 */
public class SoapboxBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "SoapboxBottomSheetFragment";

    /**
     * Set from the arguments when the view is created and passed unchanged to every listener call.
     */
    private SoapboxEntry mEntry;

    public static SoapboxBottomSheetFragment newInstance(SoapboxEntry entry) {
        SoapboxBottomSheetFragment fragment = new SoapboxBottomSheetFragment();
        Bundle args = new Bundle();
        args.putParcelable("entry", entry);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_soapbox_bottom_sheet, container, false);
        mEntry = getArguments().getParcelable("entry");
        boolean own = SoapboxManager.isOwnEntry(mEntry);
        for (int id : new int[]{R.id.soapbox_action_edit, R.id.soapbox_action_delete, R.id.soapbox_action_report, R.id.soapbox_action_block}) {
            View action = v.findViewById(id);
            // An action shows only when its ownership matches the entry's. For an own entry, edit
            // and delete compare true with true and show, while report and block compare true with
            // false and are gone. For another user's entry the result is reversed.
            boolean ownAction = id == R.id.soapbox_action_edit || id == R.id.soapbox_action_delete;
            action.setVisibility(own == ownAction ? View.VISIBLE : View.GONE);
            // All four actions get the click listener, but a gone view takes no taps, so onClick
            // only ever sees the visible pair.
            action.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // The parent fragment is used when it implements the interface. Otherwise the activity is
        // cast, so it must implement SoapboxActionListener or a ClassCastException is thrown here.
        SoapboxActionListener listener = getParentFragment() instanceof SoapboxActionListener
                ? (SoapboxActionListener) getParentFragment() : (SoapboxActionListener) getActivity();
        int id = v.getId();
        if (id == R.id.soapbox_action_edit) {
            listener.onEntryEditPressed(mEntry);
        } else if (id == R.id.soapbox_action_delete) {
            listener.onEntryDeletePressed(mEntry);
        } else if (id == R.id.soapbox_action_report) {
            listener.onEntryReportPressed(mEntry);
        } else {
            // Any other id is treated as block, which holds because only the four action views
            // above get this listener.
            listener.onEntryBlockPressed(mEntry);
        }
        // The sheet closes after any action, once the listener has been called.
        dismiss();
    }
}
