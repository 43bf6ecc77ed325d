/*
 * Looks up string resources with a language suffix, builds bracketed character groups for
 * accent-insensitive matching, and scales or mixes colours. The one-argument getLangString reads
 * the stored language through getLang and adds the "dv" suffix only for Dhivehi. globAccentables
 * uses accentables as a fast membership test and accent_classes to find the whole group a matched
 * character belongs to.
 */
package lsrc.mv.maldivespenalcode.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;

import lsrc.mv.maldivespenalcode.LangFlippable;
import lsrc.mv.maldivespenalcode.R;

public class LangUtils {

    static final String accent_classes[] = {"\u078c\u07a0\u07a1\u0798", "\u078b\u079b", "\u0780\u0799\u079a",
            "\u0783\u079c", "\u0790\u079d\u079e\u079f", "\u0787\u07a2\u07a3", "\u078e\u07a4", "\u0788\u07a5"};
    static final String accentables = "\u078c\u07a0\u07a1\u0798\u078b\u079b\u0780\u0799\u079a\u0783\u079c\u0790\u07a7\u079d\u079e\u079f\u0787\u07a7\u07a2\u07a3\u078e\u07a4\u0788\u07a5";


    /**
     * Passing null as the suffix makes the lookup return the plain resource unchanged.
     */
    public static String getLangString(Context c, int resid) {
        return LangUtils.getLangString(c, resid, (LangUtils.getLang(c) == LangFlippable.LANG_DHIVEHI) ? "dv" : null);
    }

    public static String getLangString(Context c, int resId, String lang) {
        Resources res = c.getResources();
        // For entry "search_hint" and lang "dv" the name becomes "search_hint_dv", looked up among
        // this package's string resources.
        StringBuilder resname = new StringBuilder(res.getResourceEntryName(resId));
        if (lang != null) resname.append("_").append(lang);
        int new_id = res.getIdentifier(resname.toString(), "string", c.getPackageName());

        // getIdentifier returns 0 when no suffixed resource exists, so the original id is used as
        // the fallback.
        return c.getString((new_id > 0) ? new_id : resId);
    }

    /**
     * The preference key is itself a string resource; an unset preference counts as Dhivehi.
     */
    public static int getLang(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c)
                .getInt(c.getString(R.string.pref_currentlang), LangFlippable.LANG_DHIVEHI);
    }

    public static boolean isAccentable(char c) {
        return accentables.indexOf(c) >= 0;
    }

    /**
     * Each accentable character becomes its whole group in square brackets, so "ab" with 'b' in
     * group G yields "a[G]". Every other character is copied as-is.
     */
    public static String globAccentables(String s) {
        StringBuilder new_s = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (isAccentable(c)) {
                new_s.append("[").append(getAccentClass(c)).append("]");
            } else new_s.append(c);
        }
        return new_s.toString();
    }

    private static String getAccentClass(char c) {
        for (String s : accent_classes)
            if (s.indexOf(c) >= 0) return s;

        return String.valueOf(c);
    }

    /**
     * Each channel is multiplied and truncated, keeping alpha: red 200 with fraction 0.8 gives
     * 160. Only negative results are clamped to 0.
     */
    public static int darkenColor(@ColorInt int color, float fraction) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a,
                Math.max((int) (r * fraction), 0),
                Math.max((int) (g * fraction), 0),
                Math.max((int) (b * fraction), 0));
    }

    /**
     * ratio weights color1. With ratio 0.25, reds 200 and 100 give 50 + 75 = 125. Color.rgb drops
     * both alphas, so the result is opaque.
     */
    public static int blendColors(@ColorInt int color1, @ColorInt int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

}
