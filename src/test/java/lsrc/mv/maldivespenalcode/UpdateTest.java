/*
 * Robolectric tests of updating the penal code from the LSRC API that LsrcApiStub serves. On
 * start, MainActivity offers an update only when the server's serial is newer than the one PenalDB
 * holds. Accepting the offer, or picking the drawer entry, fetches the code, stores a serial and
 * shows a toast naming the outcome. These results arrive from background work, so each test polls
 * with waitFor instead of asserting at once.
 */
package lsrc.mv.maldivespenalcode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import lsrc.mv.maldivespenalcode.db.PenalDB;
import lsrc.mv.maldivespenalcode.models.SectionRemote;
import lsrc.mv.maldivespenalcode.models.SectionRemoteCommon;
import lsrcapi.LsrcApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newerServerSerialOffersUpdateThatFillsTablesAndRelaunches() throws Exception {
        MainActivity main = startMain();
        // Before any update only the shipped database's single part is shown.
        assertEquals(1, tabTitles(main).size());
        // The offer dialog appears only after the serial check returns, so the test waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Updates Available", shadowOf(dialog).getTitle().toString());
        // Accepting the offer downloads the code. Afterwards the stored serial is the server's
        // 20261201, and crime family 2 can be read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Database Updated", ShadowToast.getTextOfLatestToast());
        PenalDB db = new PenalDB(context);
        assertEquals(20261201, db.getUpdateTime());
        SectionRemoteCommon family = db.getCrimeFamilyForId(2);
        assertEquals("Property Offenses", family.title_en);
        // A successful update starts MainActivity again. Building that intent gives a screen with
        // two parts as tabs.
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        assertEquals(Arrays.asList("ޚާއްޞަ ކުށްތައް", "ޢާންމު ޙުކުމްތައް"), tabTitles(again));
    }

    @Test
    public void serialNotNewerOffersNoUpdate() throws Exception {
        // Storing the serial that the first test expects from the server makes the server's serial
        // no newer than the local one.
        new PenalDB(context).updateUpdateTime(20261201);
        startMain();
        long end = System.currentTimeMillis() + 1500;
        // Lets 1.5 seconds of wall time pass so a late dialog would have time to appear before the
        // test checks there is none.
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void drawerUpdateRecordsTodayAsSerial() throws Exception {
        // Drawer position 3 runs an update directly, with no offer dialog.
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(null, 3, 3);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Database Updated", ShadowToast.getTextOfLatestToast());
        // A drawer update stores today's date, written as a yyyyMMdd number, as the serial.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertEquals(today, new PenalDB(context).getUpdateTime());
    }

    @Test
    public void failedUpdateKeepsTheOldRows() throws Exception {
        MainActivity main = startMain();
        // Stopping the server makes the update request fail. Restarting it in finally keeps it
        // running for later tests even if the wait throws.
        LsrcApiStub.stop();
        try {
            ((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(null, 3, 3);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            LsrcApiStub.start(LsrcApiStub.PORT);
        }
        assertEquals("Update Failed", ShadowToast.getTextOfLatestToast());
        PenalDB db = new PenalDB(context);
        // After a failure the serial stays 0 and the old rows remain: 4 article numbers and the
        // first part's English title.
        assertEquals(0, db.getUpdateTime());
        SectionRemote part = db.getSections().get(0);
        assertEquals(4, db.getArticleNumberArray().size());
        assertEquals("General Provisions", part.title_en);
    }
}
