package lsrc.mv.maldivespenalcode;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lsrc.mv.maldivespenalcode.api.LsrcApi;
import lsrc.mv.maldivespenalcode.models.AuthResponse;
import lsrc.mv.maldivespenalcode.models.ConversationResponse;
import lsrc.mv.maldivespenalcode.models.User;
import lsrc.mv.maldivespenalcode.widgets.SendMessageView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ask us: the thread list, a thread, pushes, and the push setting. */
public class AskTest extends AppTestBase {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void english() {
        setLang(LangFlippable.LANG_ENGLISH);
    }

    /**
     * The username doubles as the email, as registration stores it.
     */
    void logIn(String name, String username, String password) {
        new User(name, username, username, password).save(context);
    }

    AskThreadActivity thread(int id) {
        return Robolectric.buildActivity(AskThreadActivity.class,
                new Intent(context, AskThreadActivity.class).putExtra(AskThreadActivity.ARG_THREAD_ID, id)).setup().get();
    }

    static ListView list(android.app.Activity a) {
        return (ListView) a.findViewById(R.id.list1);
    }

    /**
     * Asks the adapter for a fresh row view instead of a child of the ListView, so it works
     * whether or not the row has been laid out.
     */
    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static void send(AskThreadActivity a, String text) {
        ((EditText) a.findViewById(R.id.send_edit1)).setText(text);
        a.findViewById(R.id.send_submit).performClick();
    }

    void push(String action, String data) {
        // setPackage limits the broadcast to this app's receivers. The push payload goes as a JSON
        // string in the com.parse.Data extra.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra("com.parse.Data", data));
        // Idling the main looper runs the receiver before the test checks its effects.
        shadowOf(context.getMainLooper()).idle();
    }

    /** Waits for the server's answer to a call made through the app's API. */
    static <T> T await(java.util.function.Consumer<Callback<T>> call) throws Exception {
        // A one-slot array lets the anonymous callback pass its result out. success stores the
        // response and failure stores the RetrofitError, so on failure the error is what gets
        // returned.
        final Object[] got = new Object[1];
        call.accept(new Callback<T>() {
            public void success(T r, Response response) { got[0] = r; }
            public void failure(RetrofitError error) { got[0] = error; }
        });
        waitFor(() -> got[0] != null);
        return (T) got[0];
    }

    /**
     * Reads the member's threads straight from the server, bypassing the app's screens.
     */
    ConversationResponse serverThreads(String username, String password) throws Exception {
        return await(cb -> LsrcApi.getAPI(context).fetchThreads(username, password, cb));
    }

    @Test
    public void overviewListsThreadsAndCreatesNew() throws Exception {
        logIn("Aminath", "aminath@example.mv", "secret1");
        AskOverviewActivity a = Robolectric.buildActivity(AskOverviewActivity.class).setup().get();
        // The list fills once the fetched threads arrive; row 0 must show thread 1's topic.
        waitFor(() -> list(a).getCount() > 0);
        assertEquals("Is taking a borrowed bicycle theft?", row(list(a), 0, R.id.title1));
        // ReadingTest.menuItem supplies a MenuItem with the given id, so onOptionsItemSelected can
        // be called directly.
        a.onOptionsItemSelected(ReadingTest.menuItem(a, R.id.action_refresh));
        waitFor(() -> list(a).getCount() > 0);
        // Tapping row 0 must open thread 1. The create action must open the thread screen with
        // THREAD_CREATE as its id.
        list(a).performItemClick(null, 0, 0);
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra(AskThreadActivity.ARG_THREAD_ID, 0));
        a.onOptionsItemSelected(ReadingTest.menuItem(a, R.id.action_create));
        assertEquals(AskThreadActivity.THREAD_CREATE, shadowOf(a).getNextStartedActivity().getIntExtra(AskThreadActivity.ARG_THREAD_ID, 0));
    }

    @Test
    public void askUsWhenLoggedOutGoesToLoginThatForwards() {
        // With no stored user, Ask us (drawer item 1) must open the login form with the forward
        // flag set.
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(null, 1, 1);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(LoginRegisterActivity.INTENT_FORWARD_TO_ASK, false));
    }

    @Test
    public void threadShowsOwnAndLsrcRowsAndSendsReply() throws Exception {
        logIn("Aminath", "aminath@example.mv", "secret1");
        AskThreadActivity a = thread(1);
        // Thread 1 must show the member's own message at row 0 and LSRC's at row 1.
        waitFor(() -> list(a).getCount() >= 2);
        View own = list(a).getAdapter().getView(0, null, list(a));
        assertEquals("Aminath", ((TextView) own.findViewById(R.id.title1)).getText().toString());
        // Own rows show the member's name and the convo_bar_accent colour on their accent bar.
        assertEquals(context.getColor(R.color.convo_bar_accent), ((ColorDrawable) own.findViewById(R.id.accent_bar).getBackground()).getColor());
        assertEquals("LSRC", row(list(a), 1, R.id.title1));
        int before = list(a).getCount();
        // A reply must add exactly one row and clear the input field.
        send(a, "Thank you");
        waitFor(() -> list(a).getCount() == before + 1);
        assertEquals("", ((EditText) a.findViewById(R.id.send_edit1)).getText().toString());
        // onRefresh fetches again, and the server's list must then hold the reply at index before.
        a.onRefresh();
        // The shown messages stay until the server's answer replaces them.
        assertEquals(before + 1, list(a).getAdapter().getCount());
        waitFor(() -> list(a).getCount() == before + 1);
        assertEquals("Thank you", row(list(a), before, R.id.text1));
    }

    @Test
    public void newThreadIsCreatedByFirstSendAndLaterSendsReplyToIt() throws Exception {
        logIn("Hassan", "hassan@example.mv", "secret2");
        // Counting Hassan's threads first keeps the test valid whatever threads earlier tests left
        // on the server.
        int threadsBefore = serverThreads("hassan@example.mv", "secret2").threads.size();
        AskThreadActivity a = thread(AskThreadActivity.THREAD_CREATE);
        // The question is longer than 50 characters, so the topic check sees it cut to its first
        // 50.
        String question = "Does the penal code apply to acts committed on a resort island far away?";
        // In THREAD_CREATE mode the first send creates the thread. The second send must reply to
        // it instead of creating another.
        send(a, question);
        waitFor(() -> list(a).getCount() == 1);
        send(a, "And on a ship?");
        waitFor(() -> list(a).getCount() == 2);
        ConversationResponse after = serverThreads("hassan@example.mv", "secret2");
        assertEquals(threadsBefore + 1, after.threads.size());
        // The new thread is read at index threadsBefore, the end of the server's list.
        assertEquals(question.substring(0, 50), after.threads.get(threadsBefore).topic_dv);
        AskThreadActivity reopened = thread(after.threads.get(threadsBefore).id);
        // Reopening the thread by its server id must show both messages.
        waitFor(() -> list(reopened).getCount() == 2);
    }

    @Test
    public void dhivehiThreadTurnsLatinIntoThaanaUntilFlippedToEnglish() {
        setLang(LangFlippable.LANG_DHIVEHI);
        AskThreadActivity a = thread(AskThreadActivity.THREAD_CREATE);
        EditText field = (EditText) a.findViewById(R.id.send_edit1);
        // While Dhivehi is set, ThaanaTextWatcher must rewrite the typed Latin letters into the
        // expected Thaana.
        field.setText("tA");
        assertEquals("ތާ", field.getText().toString());
        // Laid out again in Dhivehi, then flipped: English input stays as typed.
        ((SendMessageView) a.findViewById(R.id.sendview1)).refreshLayout(a);
        // After flipping to English the watcher must no longer convert, so the same keys stay
        // Latin.
        a.onOptionsItemSelected(ReadingTest.menuItem(a, R.id.action_flip_language));
        field.setText("tA");
        assertEquals("tA", field.getText().toString());
    }

    @Test
    public void failedSendSaysFailed() throws Exception {
        // A wrong password makes the thread fetch fail with a Failed toast.
        logIn("Aminath", "aminath@example.mv", "wrong");
        AskThreadActivity a = thread(1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        // The send must fail too, giving a second toast and adding no row.
        send(a, "Hello");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(0, list(a).getCount());
    }

    @Test
    public void askPushRefreshesOnlyTheThreadOnScreen() throws Exception {
        logIn("Aminath", "aminath@example.mv", "secret1");
        // The controller is kept so that the activity can be paused at the end.
        ActivityController<AskThreadActivity> c = Robolectric.buildActivity(AskThreadActivity.class,
                new Intent(context, AskThreadActivity.class).putExtra(AskThreadActivity.ARG_THREAD_ID, 1)).setup();
        AskThreadActivity a = c.get();
        waitFor(() -> list(a).getCount() >= 2);
        int before = list(a).getCount();
        // A message written elsewhere, then the server's push about it.
        AskTest.<AuthResponse>await(cb -> LsrcApi.getAPI(context).sendMessage("aminath@example.mv", "secret1", 1, "From my other phone", cb));
        // A push for thread 2 must leave the open thread 1 as it is, despite its new message, and
        // post one notification instead.
        push("com.parse.push.intent.RECEIVE", "{\"type\":\"ask\",\"thread_id\":2,\"alert\":\"New answer\"}");
        assertEquals(before, list(a).getCount());
        // Not on screen: Parse's default handling notifies.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // A push for the thread on screen must make it fetch again and show the new message.
        push("com.parse.push.intent.RECEIVE", "{\"type\":\"ask\",\"thread_id\":1,\"alert\":\"New answer\"}");
        waitFor(() -> list(a).getCount() == before + 1);
        // Pausing must reset VISIBLE_THREAD_ID to THREAD_CREATE, so no thread counts as on screen.
        c.pause();
        assertEquals(AskThreadActivity.THREAD_CREATE, AskThreadActivity.VISIBLE_THREAD_ID);
    }

    @Test
    public void openingPushesOpensThreadOrUriOrDefault() {
        // Opening an ask push must start AskThreadActivity on its thread_id.
        push("com.parse.push.intent.OPEN", "{\"type\":\"ask\",\"thread_id\":7}");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AskThreadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra(AskThreadActivity.ARG_THREAD_ID, 0));
        // Opening a gen push that carries a uri must open that uri with a VIEW intent.
        push("com.parse.push.intent.OPEN", "{\"type\":\"gen\",\"uri\":\"http://127.0.0.1:8765/news\"}");
        open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1:8765/news", open.getDataString());
    }

    @Test
    public void settingsPushSwitchDefaultsOnAndIsStored() {
        // The push switch must be checked by default, and a click must store false under
        // key_pref_push.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TwoStatePreference push = (TwoStatePreference) s.findPreference(context.getString(R.string.key_pref_push));
        assertTrue(push.isChecked());
        push.performClick(s.getPreferenceScreen());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_pref_push), true));
    }
}
