package com.elnovik;

import android.support.v7.app.AppCompatActivity;

/**
 * The community post composer; its screen comes with the community feed.
 */
public class ComposeSoapboxEntryActivity extends AppCompatActivity {
}
