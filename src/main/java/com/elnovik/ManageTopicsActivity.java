package com.elnovik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnovik.database.TopicDBAdapter;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Topic;
import com.elnovik.tasks.GetNewsListTask;
import com.elnovik.tasks.TaskListener;

/**
 * The topics of the news language, to follow (type 0) or unfollow (type -1) with a tap. The result
 * carries "event_topics_changed" when any follow state changed.
 */
public class ManageTopicsActivity extends AppCompatActivity implements TaskListener<Topic[]> {

    private ListView mList;
    private Topic[] mTopics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ListView(this);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean followed = mList.isItemChecked(position);
                TopicDBAdapter.getInstance(ManageTopicsActivity.this).updateOrCreate(mTopics[position].getTopicName(),
                        followed, followed ? 0 : -1);
                setResult(RESULT_OK, new Intent().putExtra("event_topics_changed", true));
            }
        });
        setContentView(mList);
        new GetNewsListTask<>(this, Topic[].class, this).execute("news/topics?lang=" + LocaleManager.getInstance().findNewsLang());
    }

    @Override
    public void onSuccess(Topic[] topics) {
        mTopics = topics;
        String[] names = new String[topics.length];
        for (int i = 0; i < topics.length; i++) {
            names[i] = topics[i].getTopicName();
        }
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        TopicDBAdapter db = TopicDBAdapter.getInstance(this);
        for (int i = 0; i < topics.length; i++) {
            Topic stored = db.getTopicsByName(names[i]);
            mList.setItemChecked(i, stored != null && stored.isFollowed());
        }
    }

    @Override
    public void onError() {
    }
}
