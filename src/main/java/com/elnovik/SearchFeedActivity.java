/*
 * Builds a plain list screen from the search result handed over in the intent: the query becomes
 * the title, and each related item becomes one text row formatted by the search_row string from
 * its title and its associated source.
 */
package com.elnovik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnovik.model.RelatedItems;
import com.elnovik.model.SearchArticleModel;

/**
 * Shows the articles of a search: the query as the title, an article's title and source a row.
 */
public class SearchFeedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A SearchArticleModel must be under this key, since the lines below read its query and
        // items with no null check.
        SearchArticleModel result = getIntent().getParcelableExtra("bundle_key_search_result");
        setTitle(result.query);
        // One row per item, in the result's order; an empty item list gives an empty list view.
        String[] rows = new String[result.items.size()];
        for (int i = 0; i < rows.length; i++) {
            RelatedItems item = result.items.get(i);
            rows[i] = getString(R.string.search_row, item.getTitle(), item.getAssociatedSource());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
