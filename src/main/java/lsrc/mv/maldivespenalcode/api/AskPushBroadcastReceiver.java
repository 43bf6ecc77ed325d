/*
 * Intercepts Parse push notifications whose JSON payload carries a type field. When a push
 * arrives, an "ask" push for the thread currently open in AskThreadActivity refreshes that screen
 * instead of posting a notification. When a notification is opened, "ask" pushes launch their
 * thread and "gen" pushes open their "uri" with ACTION_VIEW. Every other case, including a payload
 * that fails to parse, falls through to the default Parse handling.
 */
package lsrc.mv.maldivespenalcode.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.parse.ParsePushBroadcastReceiver;

import lsrc.mv.maldivespenalcode.AskThreadActivity;

import org.json.JSONObject;

public class AskPushBroadcastReceiver extends ParsePushBroadcastReceiver {


    @Override
    protected void onPushReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        String data = b.getString(KEY_PUSH_DATA);

        try {
            JSONObject d = new JSONObject(data);
            String type = d.getString("type");
            if (type != null && type.equals("ask")) {
                int thread_id = d.getInt("thread_id");
                // The visible-thread check applies only to positive ids, so a zero or negative
                // thread_id never matches and a normal notification is posted.
                if (thread_id > 0 && AskThreadActivity.VISIBLE_THREAD_ID == thread_id) {
                    //currently visible thread
                    //refresh
                    AskThreadActivity.mThis.onRefresh();
                    return;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the push is not for the visible thread or its payload could not be read.
        super.onPushReceive(context, intent);
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        String data = b.getString(KEY_PUSH_DATA);

        try {
            JSONObject d = new JSONObject(data);
            String type = d.getString("type");
            if (type != null) {
                if (type.equals("ask")) { //open the thread directly without updating the db
                    int thread_id = d.getInt("thread_id");
                    if (thread_id > 0) {
                        Intent i = new Intent(context, AskThreadActivity.class);
                        i.putExtra(AskThreadActivity.ARG_THREAD_ID, thread_id);
                        // The activity is started from a receiver's context, which has no task of
                        // its own, so the new-task flag is required.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                        return;
                    }
                } else if (type.equals("gen")) {
                    //this is generic. open specified URI.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(d.getString("uri")));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPushOpen(context, intent);
    }
}
