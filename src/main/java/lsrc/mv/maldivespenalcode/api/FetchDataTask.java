/*
 * Downloads the penal code, crime families and commentaries in turn on a background thread,
 * replacing the matching local tables with each set. Progress is shown in a dialog that touching
 * outside it cannot dismiss. Each step clears its tables only after its download has returned,
 * then inserts the new rows. After all three sets, it stores an update date: either the integer
 * passed to execute or today's date in local time. On success the app's launch activity is started
 * again so that screens reload the new data.
 */
package lsrc.mv.maldivespenalcode.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lsrc.mv.maldivespenalcode.db.PenalDB;
import lsrc.mv.maldivespenalcode.models.CommentaryRemote;
import lsrc.mv.maldivespenalcode.models.SectionRemote;
import lsrc.mv.maldivespenalcode.models.SectionRemoteCommon;

public class FetchDataTask extends AsyncTask<Integer, String, Boolean> {

    private ProgressDialog pdialog;
    private Context _context;

    public FetchDataTask(Context c) {
        _context = c;
        pdialog = new ProgressDialog(c);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pdialog.setIndeterminate(true);
        pdialog.setCanceledOnTouchOutside(false);
        pdialog.setMessage("updating data...");
        pdialog.show();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        pdialog.dismiss();
        // The toast is shown for both outcomes; only success leads on to the restart.
        Toast.makeText(_context, success ? "Database Updated" : "Update Failed", Toast.LENGTH_SHORT).show();
        if (success) {
            //restart application
            try {
                Intent i = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
                // If the launch activity is already in the task, CLEAR_TOP finishes the activities
                // above it so the app returns to its start screen.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                _context.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Each string passed to publishProgress in doInBackground replaces the dialog text; this
        // runs on the main thread.
        pdialog.setMessage(values[0]);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {


        try {

            PenalDB db = new PenalDB(_context);

            //Fetch penal data from server
            publishProgress("downloading penal-code");
            ArrayList<SectionRemote> pdata = LsrcApi.getAPI(_context).getPenalData();
            publishProgress("applying penal-code data");
            db.clearTable("parts");
            db.clearTable("chapters");
            db.clearTable("articles");
            db.insertSection(pdata);

            //Fetch aux data from server
            publishProgress("downloading aux data");
            ArrayList<SectionRemoteCommon> cfam = LsrcApi.getAPI(_context).getCrimeFamilies();
            publishProgress("applying aux data");
            db.clearTable("crime_family");
            db.insertCrimeFam(cfam);

            //download commentaries
            publishProgress("downloading commentary data");
            ArrayList<CommentaryRemote> com = LsrcApi.getAPI(_context).getCommentaries();
            publishProgress("applying commentary data");
            db.clearTable("commentaries");
            db.insertCommentary(com);


            // Only the first integer is used. Without one, today's date formatted as yyyyMMdd is
            // parsed into an eight-digit number.
            if (params.length > 0) { //a integerid representing last date is passed
                db.updateUpdateTime(params[0]);
            } else {
                //make one in local timezone
                DateFormat df = new SimpleDateFormat("yyyyMMdd");
                String slug = df.format(new Date());
                db.updateUpdateTime(Integer.parseInt(slug));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any network or database exception ends the run as a failure, and the update date is
            // not written.
            return false;
        }


        return true;
    }
}
