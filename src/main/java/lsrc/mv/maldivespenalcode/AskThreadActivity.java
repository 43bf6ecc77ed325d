/*
 * Shows the messages of one question thread and lets the user send replies, or starts a new thread
 * when opened with THREAD_CREATE. In create mode nothing is fetched. The first send calls
 * createThread and stores the returned id in mThreadId, and later sends and refreshes use that id.
 * Sent messages are appended locally to mData rather than fetched again. While the screen is
 * resumed, the static VISIBLE_THREAD_ID and mThis expose the thread on screen and the live
 * instance; onPause resets both.
 */
package lsrc.mv.maldivespenalcode;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import lsrc.mv.maldivespenalcode.api.LsrcApi;
import lsrc.mv.maldivespenalcode.models.AuthResponse;
import lsrc.mv.maldivespenalcode.models.Message;
import lsrc.mv.maldivespenalcode.models.MessageResponse;
import lsrc.mv.maldivespenalcode.models.User;
import lsrc.mv.maldivespenalcode.utils.TypeCache;
import lsrc.mv.maldivespenalcode.widgets.SendMessageView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AskThreadActivity extends DirectionAwareActivity implements SendMessageView.OnSendListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Sentinel thread id meaning no thread exists yet. It is also the "no thread visible" value of
     * VISIBLE_THREAD_ID.
     */
    public static final int THREAD_CREATE = -1;
    public static final String ARG_THREAD_ID = "args.thread.id";
    /**
     * Static foreground-thread id. It is set in onResume and reset to THREAD_CREATE in onPause, so
     * it can be read without a reference to the activity.
     */
    public static int VISIBLE_THREAD_ID = -1;
    /**
     * The resumed instance, or null while none is resumed.
     */
    public static AskThreadActivity mThis;
    private int mThreadId;
    private SwipeRefreshLayout mSwipeView;
    private ListView mListView;
    private ArrayList<Message> mData;
    private SendMessageView mSendView;
    private User u;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_thread);
        setLang(getLang());
        // Bundle.getInt returns 0 when the key is missing.
        mThreadId = getIntent().getExtras().getInt(ARG_THREAD_ID);
        u = new User(this);
        mData = new ArrayList<Message>();
        mSwipeView = (SwipeRefreshLayout) findViewById(R.id.swipe1);
        mSwipeView.setOnRefreshListener(this);
        mSwipeView.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        mSendView = (SendMessageView) findViewById(R.id.sendview1);
        mSendView.setOnSendListener(this);
        mListView = (ListView) findViewById(R.id.list1);
        mListView.setAdapter(new MessageAdapter());
        // Create mode has nothing to load yet.
        if (mThreadId != THREAD_CREATE) onRefresh();
    }

    @Override
    public void onRefresh() {
        // In create mode no request is made, because no thread id exists yet.
        if (mThreadId != THREAD_CREATE) {
            setRefreshing(true);
            LsrcApi.getAPI(this).fetchMessages(u.username, u.password, mThreadId, new Callback<MessageResponse>() {
                @Override
                public void success(MessageResponse messageResponse, Response response) {
                    if (!messageResponse.errors) {
                        // Replaced only by the server's answer, so a failed refresh keeps the list.
                        mData.clear();
                        mData.addAll(messageResponse.messages);
                        ((ArrayAdapter)mListView.getAdapter()).notifyDataSetChanged();
                        // The newest message is last in the list, so this scrolls to it.
                        mListView.smoothScrollToPosition(mData.size() - 1);
                    } else {
                        Toast.makeText(AskThreadActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    }
                    setRefreshing(false);
                }
                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(AskThreadActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    setRefreshing(false);
                }
            });
        }
    }
    private void setRefreshing(final boolean state) {
        // Posted through mSendView's queue; any attached view serves to run the spinner change on
        // the UI thread.
        mSendView.post(new Runnable() {
            @Override
            public void run() {
                mSwipeView.setRefreshing(state);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ask_detail, menu);
        return true;
    }

    @Override
    void langFlipped() {
        // The null check is needed because onCreate calls setLang, which calls langFlipped, before
        // mSendView has been found.
        if (mSendView != null) mSendView.refreshLayout(this);
    }

    @Override
    String getActionTitle() {
        return getLangString(R.string.title_activity_ask_thread);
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
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSendClicked(final String text) {
        // The send animation stays on until a callback returns, and every callback path turns it
        // off.
        mSendView.setSendAnimation(true);
        // In create mode the first send creates the thread. Math.min keeps short messages whole: a
        // 30-character message becomes the whole topic, while a 120-character one is cut to 50.
        // The full text is sent as the body.
        if (mThreadId == THREAD_CREATE) {
            // The thread topic is the first 50 characters of the message
            LsrcApi.getAPI(this).createThread(u.username, u.password, text.substring(0, Math.min(text.length(), 50)), text, new Callback<AuthResponse>() {
                @Override
                public void success(AuthResponse authResponse, Response response) {
                    if (!authResponse.errors) {
                        // From here on, sends go through sendMessage and onRefresh fetches this
                        // thread. VISIBLE_THREAD_ID keeps its old value until the next onResume.
                        mThreadId = authResponse.thread_id;
                        addNewMessageAndScroll(text);
                        // The input is cleared only after the server accepts the message, so a
                        // failed send leaves the text for another try.
                        mSendView.clearText();
                    } else {
                        Toast.makeText(AskThreadActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    }
                    mSendView.setSendAnimation(false);
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(AskThreadActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    mSendView.setSendAnimation(false);
                }
            });
        } else {
            LsrcApi.getAPI(this).sendMessage(u.username, u.password, mThreadId, text, new Callback<AuthResponse>() {
                @Override
                public void success(AuthResponse authResponse, Response response) {
                    if (!authResponse.errors) {
                        addNewMessageAndScroll(text);
                        mSendView.clearText();
                    } else {
                        Toast.makeText(AskThreadActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    }
                    mSendView.setSendAnimation(false);
                }
                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(AskThreadActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    mSendView.setSendAnimation(false);
                }
            });
        }
    }

    /**
     * Appends a locally built copy instead of fetching again. The from value 0 and the "just now"
     * time remain until a refresh replaces mData.
     */
    private void addNewMessageAndScroll(String message) {
        Message m = new Message();
        m.body_dv = message;
        m.from = 0;
        m.from_name = u.name;
        // Setting from_user to the current user makes MessageAdapter treat the message as the
        // user's own.
        m.from_user = u;
        m.created_at = "just now";
        mData.add(m);
        ((ArrayAdapter)mListView.getAdapter()).notifyDataSetChanged();
        mListView.smoothScrollToPosition(mData.size() - 1);
    }
    @Override
    public void onResume() {
        super.onResume();
        VISIBLE_THREAD_ID = mThreadId;
        mThis = this;
    }
    @Override
    public void onPause() {
        // Reset before super, so the static state never names a paused screen.
        VISIBLE_THREAD_ID = THREAD_CREATE;
        mThis = null;
        super.onPause();
    }

    private class MessageAdapter extends ArrayAdapter<Message> {
        public MessageAdapter() {
            super(AskThreadActivity.this, R.layout.conversation_item, mData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message m = getItem(position);
            View v;
            // Messages whose sender name differs from the user's name, compared without case, use
            // the default layout and bar colour. The user's own messages use the alternate layout
            // and the accent colour.
            if (!m.from_user.name.equalsIgnoreCase(u.name)) {
                // A new row is inflated on every call and convertView is ignored, because a
                // recycled row may use the other layout.
                v = LayoutInflater.from(getContext()).inflate(R.layout.conversation_item, parent, false);
                View bar = v.findViewById(R.id.accent_bar);
                bar.setBackgroundColor(getResources().getColor(R.color.convo_bar_default));
            } else {
                v = LayoutInflater.from(getContext()).inflate(R.layout.conversation_item_alt, parent, false);
                View bar = v.findViewById(R.id.accent_bar);
                bar.setBackgroundColor(getResources().getColor(R.color.convo_bar_accent));
            }
            TextView title1, title2, body;
            title1 = (TextView) v.findViewById(R.id.title1);
            title2 = (TextView) v.findViewById(R.id.title2);
            body = (TextView) v.findViewById(R.id.text1);

            if (m.from_user.name.equalsIgnoreCase(u.name)) {
                title1.setText(m.from_name);
            } else {
                // Messages not from the user are labelled LSRC instead of showing the sender's
                // name.
                title1.setText("LSRC");
            }
            title1.setTypeface(TypeCache.getType(AskThreadActivity.this, getString(R.string.font_dv_asktitle)));
            title2.setText(m.created_at);

            body.setText(m.body_dv);
            body.setTypeface(TypeCache.getType(AskThreadActivity.this, getString(R.string.font_dv_askbody)));
            return v;
        }
    }
}
