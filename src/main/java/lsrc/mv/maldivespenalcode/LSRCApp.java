/*
 * Initializes the Parse SDK with keys from string resources when the app process starts, then
 * saves this device's installation record in the background.
 */
package lsrc.mv.maldivespenalcode;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseInstallation;

public class LSRCApp extends Application {
    @Override
    public void onCreate() {
        Parse.initialize(this, getString(R.string.parse_api_key), getString(R.string.parse_api_secret));
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }
}
