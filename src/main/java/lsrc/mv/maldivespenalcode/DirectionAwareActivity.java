/*
 * Base activity that keeps each screen's language and layout direction in step with a stored
 * preference. getLang reads the saved language once and caches it in mLang. setLang switches the
 * window to right-to-left for Dhivehi or left-to-right for English, redraws the custom action bar
 * title from getActionTitle, rebuilds the menu and then calls the langFlipped hook. The language
 * menu item stores the flipped value and then applies it, while Up and back go to a declared
 * parent activity when one exists.
 */
package lsrc.mv.maldivespenalcode;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import lsrc.mv.maldivespenalcode.utils.LangUtils;
import lsrc.mv.maldivespenalcode.utils.TypeCache;

public abstract class DirectionAwareActivity extends ActionBarActivity implements LangFlippable {
    /**
     * -1 means not loaded yet; getLang fills it on first use.
     */
    private int mLang = -1;

    @Override
    public void toggleLang() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int currentlang = prefs.getInt(getString(R.string.pref_currentlang), LANG_DHIVEHI);
        // With two languages, +1 mod 2 swaps them: Dhivehi (0) becomes 1 and English (1) becomes
        // 0.
        currentlang = (currentlang + 1) % 2;
        // commit writes synchronously, so the new value is stored before setLang redraws the
        // screen.
        prefs.edit().putInt(getString(R.string.pref_currentlang), currentlang).commit();
        setLang(currentlang);
    }

    abstract void langFlipped();

    protected void setThemeBasedOnFontSize() {
        PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void setLang(int lang) {
        mLang = lang;
        setTitle();
        if (lang == LANG_DHIVEHI) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else if (lang == LANG_ENGLISH) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        supportInvalidateOptionsMenu ();
        // Runs last, so subclasses already see the new mLang, title and direction.
        langFlipped();
    }

    abstract String getActionTitle();

    protected void setTitle() {
        ActionBar ab = getSupportActionBar();
        if (ab.getCustomView() == null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
        }
        // The custom view is set again on every call, so the title TextView is looked up again
        // afterwards.
        ab.setCustomView(R.layout.actionbar_title);
        TextView tv = (TextView) ab.getCustomView().findViewById(R.id.action_bar_title);
        tv.setTypeface(TypeCache.getType(this, getString(R.string.font_dv_actionbar_title)));
        tv.setText(getActionTitle());
    }

    public int getLang() {
        if (mLang < 0) {
            mLang = LangUtils.getLang(this);
        }
        return mLang;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_flip_language) {
            toggleLang();
        } else if (item.getItemId() == android.R.id.home) {
            // At the task root there is nothing in this task to return to, so the default Up
            // handling runs instead.
            if (!isTaskRoot()) {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public String getLangString(int resid, int target) {
        if (target == LANG_DHIVEHI) {
            // Dhivehi strings come from LangUtils with the "dv" code; any other target uses the
            // default resources.
            return LangUtils.getLangString(this, resid, "dv");
        } else {
            return getString(resid);
        }
    }

    public String getLangString(int resid) {
        if (mLang < 0) {
            mLang = getLang();
        }
        return getLangString(resid, mLang);
    }

    @Override
    public void onBackPressed() {
        String p = NavUtils.getParentActivityName(this);
        if (p != null) {
            NavUtils.navigateUpFromSameTask(this);
        } else {
            super.onBackPressed();
        }
    }
}
