package com.elnovik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.elnovik.extras.DataManager;
import com.elnovik.model.SoapboxEntry;
import com.elnovik.social.SoapboxManager;
import com.elnovik.utilities.SharedPreference;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Writes a community post or poll, or edits the text of the entry given by "itemID" and
 * "bundle_sp_entry_type" (a poll keeps its options). A saved entry is kept in DataManager and
 * returned with RESULT_OK by the same extras. A new entry left unsent is kept as the draft under
 * "sp_draft", shown on the next visit, and reported with "savedDraft".
 */
public class ComposeSoapboxEntryActivity extends AppCompatActivity {

    private static final Gson GSON = new Gson();

    private EditText mText;
    private EditText mOptions;
    private CheckBox mPoll;
    private SoapboxEntry mEditedEntry;
    private boolean mSaved;

    private final SoapboxManager.SoapboxListener mListener = new SoapboxManager.SoapboxListener() {
        @Override
        public void onError(int error, Object... obj) {
            Toast.makeText(ComposeSoapboxEntryActivity.this, error == SoapboxManager.ERROR_CONNECTION
                    ? R.string.connection_error : R.string.unknown_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onEntrySaved(SoapboxEntry entry) {
            if (mEditedEntry != null) {
                mEditedEntry.text = entry.text;
            } else {
                DataManager.getInstance().storeSoapboxEntries(Collections.singletonList(entry));
                SharedPreference.writeString("sp_draft", "");
            }
            mSaved = true;
            setResult(RESULT_OK, new Intent().putExtra("itemID", entry.getId())
                    .putExtra("bundle_sp_entry_type", entry.getType()));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_soapbox);
        mText = (EditText) findViewById(R.id.compose_text);
        mOptions = (EditText) findViewById(R.id.compose_options);
        mPoll = (CheckBox) findViewById(R.id.compose_poll);
        mPoll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mOptions.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        long id = getIntent().getLongExtra("itemID", -1);
        if (id != -1) {
            mEditedEntry = DataManager.getInstance().getSoapboxEntry(id, getIntent().getIntExtra("bundle_sp_entry_type", 0));
        }
        SoapboxEntry shown = mEditedEntry != null ? mEditedEntry : GSON.fromJson(SharedPreference.readString("sp_draft", ""), SoapboxEntry.class);
        if (shown != null) {
            mText.setText(shown.text);
            mPoll.setChecked(shown.isPoll());
            mOptions.setText(shown.options == null ? "" : TextUtils.join("\n", shown.options));
        }
        mPoll.setEnabled(mEditedEntry == null);
        mOptions.setEnabled(mEditedEntry == null);
        findViewById(R.id.compose_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /** The entry as written: text, and for a poll its non-empty option lines. */
    private SoapboxEntry readEntry() {
        SoapboxEntry entry = new SoapboxEntry();
        entry.text = mText.getText().toString().trim();
        if (mPoll.isChecked()) {
            entry.type = SoapboxEntry.TYPE_POLL;
            entry.options = new ArrayList<>();
            for (String line : mOptions.getText().toString().split("\n")) {
                if (!line.trim().isEmpty()) {
                    entry.options.add(line.trim());
                }
            }
        }
        return entry;
    }

    private void send() {
        SoapboxEntry entry = readEntry();
        if (entry.text.isEmpty()) {
            mText.setError(getString(R.string.compose_hint));
            return;
        }
        if (mEditedEntry != null) {
            entry.id = mEditedEntry.id;
            entry.type = mEditedEntry.type;
        } else if (entry.isPoll() && entry.options.size() < 2) {
            mOptions.setError(getString(R.string.error_poll_options));
            return;
        }
        SoapboxManager.getInstance(this).save(entry);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoapboxManager.getInstance(this).addListener(mListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SoapboxManager.getInstance(this).removeListener(mListener);
    }

    @Override
    public void finish() {
        if (!mSaved && mEditedEntry == null) {
            SoapboxEntry draft = readEntry();
            SharedPreference.writeString("sp_draft", draft.text.isEmpty() ? "" : GSON.toJson(draft));
            if (!draft.text.isEmpty()) {
                setResult(RESULT_CANCELED, new Intent().putExtra("savedDraft", true));
            }
        }
        super.finish();
    }
}
