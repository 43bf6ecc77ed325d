/*
 * Lists the signed-in user's question threads fetched from LsrcApi, with pull-to-refresh and an
 * action to start a new thread. mData is the one list shared by the adapter and the click handler.
 * Each successful refresh replaces its contents and notifies the adapter. Loading starts in
 * onPostCreate and runs again on a swipe or the refresh menu item. Tapping a row or the create
 * action opens AskThreadActivity with either the thread id or THREAD_CREATE.
 */
package lsrc.mv.maldivespenalcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import lsrc.mv.maldivespenalcode.api.LsrcApi;
import lsrc.mv.maldivespenalcode.models.Conversation;
import lsrc.mv.maldivespenalcode.models.ConversationResponse;
import lsrc.mv.maldivespenalcode.models.User;
import lsrc.mv.maldivespenalcode.utils.TypeCache;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AskOverviewActivity extends DirectionAwareActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout mSwipeView;
    ArrayList<Conversation> mData;
    ListView mListView;
    /**
     * Source of the username and password sent with each fetch.
     */
    User u;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_overview);
        setLang(getLang());
        u = new User(this);
        mData = new ArrayList<Conversation>();
        mListView = (ListView) findViewById(R.id.list1);
        // The adapter wraps mData itself, so changes to mData appear once notifyDataSetChanged is
        // called.
        mListView.setAdapter(new MyConvoAdapter());
        mListView.setOnItemClickListener(this);
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.swipe1);
        mSwipeView.setOnRefreshListener(this);
        mSwipeView.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first fetch runs here, after onCreate has set up mSwipeView, which onRefresh uses
        // through setRefreshing.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        LsrcApi.getAPI(this).fetchThreads(u.username, u.password, new Callback<ConversationResponse>() {
            @Override
            public void success(ConversationResponse conversationResponse, Response response) {
                // errors marks a server-side failure inside a successful HTTP reply; in that case
                // the old list is left as it was.
                if (!conversationResponse.errors) {
                    // Clearing and refilling keeps the same list instance the adapter holds.
                    // Assigning a new list to mData would leave the adapter showing the old one.
                    mData.clear();
                    mData.addAll(conversationResponse.threads);
                    ((ArrayAdapter)mListView.getAdapter()).notifyDataSetChanged();
                } else {
                    Toast.makeText(AskOverviewActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                }
                // Both callbacks turn the spinner off, whatever the result.
                setRefreshing(false);
            }
            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(AskOverviewActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                setRefreshing(false);
            }
        });
    }

    private void setRefreshing(final boolean state) {
        // Posting to the view's message queue runs the spinner change on the UI thread after
        // pending work, so this can be called from onPostCreate and from network callbacks alike.
        mSwipeView.post(new Runnable() {
            @Override
            public void run() {
                mSwipeView.setRefreshing(state);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ask_overview, menu);
        return true;
    }

    /**
     * Nothing here needs re-laying out; setLang has already updated the title and the layout
     * direction.
     */
    @Override
    void langFlipped() {

    }

    @Override
    String getActionTitle() {
        return getLangString(R.string.title_activity_ask_overview);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            onRefresh();
            return true;
        } else if (id == R.id.action_create) {
            createThread();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void createThread() {
        Intent i = new Intent(this, AskThreadActivity.class);
        // THREAD_CREATE (-1) tells AskThreadActivity to open with no thread and create one on the
        // first send.
        i.putExtra(AskThreadActivity.ARG_THREAD_ID, AskThreadActivity.THREAD_CREATE);
        startActivity(i);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes mData directly; this matches the adapter because both use the
        // same list.
        int thread_id = mData.get(position).id;
        Intent i = new Intent(this, AskThreadActivity.class);
        i.putExtra(AskThreadActivity.ARG_THREAD_ID, thread_id);
        startActivity(i);
    }

    class MyConvoAdapter extends ArrayAdapter<Conversation> {
        public MyConvoAdapter() {
            super(AskOverviewActivity.this, R.layout.conversation_overview_item, mData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a new row is inflated only when none is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.conversation_overview_item, parent, false);
            }
            Conversation c = getItem(position);

            TextView title1, title2;
            title1 = (TextView) convertView.findViewById(R.id.title1);
            title2 = (TextView) convertView.findViewById(R.id.title2);

            title1.setText(c.topic_dv);
            // Threads with status waiting_for_member get the title font and all others the body
            // font, which sets them apart in the list.
            if (c.status.equals("waiting_for_member")) {
                title1.setTypeface(TypeCache.getType(AskOverviewActivity.this, getString(R.string.font_dv_asktitle)));
            } else {
                title1.setTypeface(TypeCache.getType(AskOverviewActivity.this, getString(R.string.font_dv_askbody)));
            }
            title2.setText(c.updated_at);
            return convertView;
        }
    }
}
