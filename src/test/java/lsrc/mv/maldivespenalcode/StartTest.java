/*
 * Checks a cold launch: the application object is LSRCApp, and MainActivity opens with the Dhivehi
 * main title, one tab from the shipped database and a drawer of five entries.
 */
package lsrc.mv.maldivespenalcode;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {
    @Test
    public void launcherStartsMainWithTitleTabsAndDrawer() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LSRCApp);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(app.getString(R.string.title_main_dv), actionTitle(main));
        // The shipped database holds the first part.
        assertEquals(Collections.singletonList("ޢާންމު ޙުކުމްތައް"), tabTitles(main));
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        // UpdateTest uses drawer position 3 to run a database update.
        assertEquals(5, drawer.getAdapter().getCount());
    }
}
