package lsrc.mv.maldivespenalcode;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseInstallation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import lsrc.mv.maldivespenalcode.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, log out and the drawer that offers them. */
public class AccountTest extends AppTestBase {
    /**
     * The application context. Building a User or reading preferences through it shows what the
     * app itself stored.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void english() {
        setLang(LangFlippable.LANG_ENGLISH);
    }

    /**
     * setup() takes the activity through create, start and resume, so the form is laid out before
     * the test touches it.
     */
    LoginRegisterActivity form(int action, boolean forwardToAsk) {
        Intent i = new Intent(context, LoginRegisterActivity.class).putExtra(LoginRegisterActivity.INTENT_ACTION, action)
                .putExtra(LoginRegisterActivity.INTENT_FORWARD_TO_ASK, forwardToAsk);
        return Robolectric.buildActivity(LoginRegisterActivity.class, i).setup().get();
    }

    /**
     * Sets all three fields, including the name field that is hidden in login mode, where the
     * tests pass an empty name. It then clicks btn_login.
     */
    static void submit(LoginRegisterActivity a, String name, String email, String pass) {
        ((EditText) a.findViewById(R.id.text_fullname)).setText(name);
        ((EditText) a.findViewById(R.id.text_email)).setText(email);
        ((EditText) a.findViewById(R.id.text_password)).setText(pass);
        a.findViewById(R.id.btn_login).performClick();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Registering with the forward flag must store the user with the email as username, write that
     * email to the Parse installation and start AskOverviewActivity.
     */
    @Test
    public void registerSavesUserRegistersEmailForPushAndForwardsToAsk() throws Exception {
        LoginRegisterActivity a = form(LoginRegisterActivity.INTENT_REGISTER, true);
        assertEquals("Register", text(a, R.id.btn_login));
        submit(a, "Mariyam", "mariyam@example.mv", "pw1");
        // peekNextStartedActivity leaves the intent in place, so the following
        // getNextStartedActivity can still take it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(AskOverviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        User u = new User(context);
        assertEquals("Mariyam", u.name);
        assertEquals("mariyam@example.mv", u.username);
        assertEquals("mariyam@example.mv", ParseInstallation.getCurrentInstallation().getString("email"));
    }

    @Test
    public void pushSwitchOffLeavesInstallationWithoutEmail() throws Exception {
        // With the push preference off, registration still stores the user but must leave the
        // installation's email null.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.key_pref_push), false).commit();
        LoginRegisterActivity a = form(LoginRegisterActivity.INTENT_REGISTER, true);
        submit(a, "Ali", "ali@example.mv", "pw2");
        // Waiting on the stored user ensures the registration answer has been handled before the
        // installation is checked.
        waitFor(() -> new User(context).isValidUser());
        assertNull(ParseInstallation.getCurrentInstallation().getString("email"));
    }

    @Test
    public void takenUsernameShowsErrorAndSavesNoUser() throws Exception {
        LoginRegisterActivity a = form(LoginRegisterActivity.INTENT_REGISTER, false);
        submit(a, "Other", "aminath@example.mv", "pw");
        waitFor(() -> a.findViewById(R.id.text_error).getVisibility() == View.VISIBLE);
        assertEquals("Error!", text(a, R.id.text_error));
        assertFalse(new User(context).isValidUser());
    }

    @Test
    public void loginSavesUserWithPasswordAndGoesUp() throws Exception {
        // Login mode hides the name field. The expected name Aminath must come from the server's
        // answer, since the form sends an empty name.
        LoginRegisterActivity a = form(LoginRegisterActivity.INTENT_LOGIN, false);
        assertEquals(View.GONE, a.findViewById(R.id.text_fullname).getVisibility());
        submit(a, "", "aminath@example.mv", "secret1");
        waitFor(() -> new User(context).isValidUser());
        User u = new User(context);
        assertEquals("Aminath", u.name);
        assertEquals("secret1", u.password);
        // It leaves up to its parent, which the test host does not carry out.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(a));
    }

    @Test
    public void wrongPasswordShowsErrorAndSavesNoUser() throws Exception {
        LoginRegisterActivity a = form(LoginRegisterActivity.INTENT_LOGIN, false);
        // After a failed login the button must be enabled again, so the member can retry.
        submit(a, "", "aminath@example.mv", "wrong");
        waitFor(() -> a.findViewById(R.id.text_error).getVisibility() == View.VISIBLE);
        assertFalse(new User(context).isValidUser());
        assertTrue(a.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void emptyFieldIsMarkedAndNothingSent() {
        // An empty email puts an error on its field before anything is sent.
        LoginRegisterActivity a = form(LoginRegisterActivity.INTENT_REGISTER, false);
        submit(a, "Mariyam", "", "pw");
        assertNotNull(((EditText) a.findViewById(R.id.text_email)).getError());
        // A request in flight would have disabled the form.
        assertTrue(a.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void forgotPasswordOpensUrlAndFlipSwitchesToRegister() {
        // The forgot link must start a VIEW intent on forgot_pass_url. The flip link turns the
        // form into registration, showing the name field and changing both the button and the
        // action bar title.
        LoginRegisterActivity a = form(LoginRegisterActivity.INTENT_LOGIN, false);
        a.findViewById(R.id.login_forgot).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(context.getString(R.string.forgot_pass_url), view.getDataString());
        a.findViewById(R.id.login_flip).performClick();
        assertEquals("Register", text(a, R.id.btn_login));
        assertEquals(View.VISIBLE, a.findViewById(R.id.text_fullname).getVisibility());
        assertEquals("Register", actionTitle(a));
    }

    @Test
    public void drawerLogsOutAndOffersLogInAgain() {
        // The stored user and the installation email are set up as a login with push on would
        // leave them.
        new User("Aminath", "aminath@example.mv", "aminath@example.mv", "secret1").save(context);
        ParseInstallation.getCurrentInstallation().put("email", "aminath@example.mv");
        MainActivity main = startMain();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // Item 2 is the log in or log out row, in the order
        // NavigationDrawerFragment.rebuildAdapter builds.
        assertEquals("Log out", drawer.getAdapter().getItem(2));
        // A click with a null view still reaches the drawer's listener. Logging out must clear the
        // user and the installation email and relist the drawer in place.
        drawer.performItemClick(null, 2, 2);
        assertFalse(new User(context).isValidUser());
        assertNull(ParseInstallation.getCurrentInstallation().getString("email"));
        assertEquals("Log in", drawer.getAdapter().getItem(2));
        // The same row now starts LoginRegisterActivity in login mode.
        drawer.performItemClick(null, 2, 2);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.INTENT_LOGIN, login.getIntExtra(LoginRegisterActivity.INTENT_ACTION, 0));
    }

    @Test
    public void drawerItemsFollowTheLanguageAndOpenSettings() {
        MainActivity main = startMain();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        assertEquals("Home", drawer.getAdapter().getItem(0));
        // toggleLang must rebuild the drawer, so item 0 becomes the Dhivehi home label. Item 4 is
        // Settings.
        main.toggleLang();
        assertEquals(context.getString(R.string.title_home_dv), drawer.getAdapter().getItem(0));
        drawer.performItemClick(null, 4, 4);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
