package lsrc.mv.maldivespenalcode;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lsrcapi.LsrcApiStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in the app as the manifest joins it, with the LSRC API stand-in started
 * in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static {
        try {
            // Started once, when the class loads, so all tests share one server on
            // LsrcApiStub.PORT. If it fails to start, the class fails to load.
            LsrcApiStub.start(LsrcApiStub.PORT);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * AppCompat's TintResources loads drawable classes through the system class loader, which here
     * holds the uninstrumented framework; a first ProgressBar made on the application's own
     * resources caches the framework's class for them.
     */
    @Before
    public void cacheProgressDrawable() {
        new ProgressBar(RuntimeEnvironment.getApplication());
    }

    @After
    public void resetParse() {
        // Each test builds a new app, and that app initializes Parse again.
        ParseReset.reset();
    }

    /** Runs the main looper until the condition holds, for answers from the server and tasks. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second limit. Server answers come on other threads, so the main looper is idled
        // between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs callbacks posted while the condition became true.
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    /**
     * Call before starting the activity under test.
     */
    static void setLang(int lang) {
        Context c = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(c).edit().putInt(c.getString(R.string.pref_currentlang), lang).commit();
    }

    static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static List<String> tabTitles(MainActivity a) {
        // The strip's first child holds one TextView per tab.
        LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) a.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        return titles;
    }

    /**
     * The title lives in the custom action bar view, not in the standard title.
     */
    static String actionTitle(DirectionAwareActivity a) {
        return ((TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString();
    }
}
