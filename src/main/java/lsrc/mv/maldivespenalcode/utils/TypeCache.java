package lsrc.mv.maldivespenalcode.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * A singleton which keep tracks of open Typefaces so that they can be efficiently reused.
 * Typefaces are referenced by path, which works well enough.
 *
 */
public class TypeCache {

    private static final String TAG = "TypeCache";

    /**
     * Lazily created and not synchronized, so getInstance is meant for a single thread such as the
     * UI thread.
     */
    private static TypeCache _instance;
    private HashMap<String, Typeface> _cache;

    /**
     * Still public, so a direct instance keeps its own separate cache.
     */
    public TypeCache() {
        Log.w(TAG, "Instantiating directly is not desirable. Call getInstance() instead");
    }

    /**
     * Get the only instance of TypeCache
     *
     * @return singleton instance
     */
    public static TypeCache getInstance() {
        if (_instance == null) {
            _instance = new TypeCache();
        }
        return _instance;
    }

    /**
     * Static shortcut through the shared instance so callers share one cache.
     */
    public static Typeface getType(Context c, String fontpath) {
        return getInstance().getTypeFace(c, fontpath);

    }

    /**
     * Get the instance or create a new typeface if needed
     *
     * @param c        Context used to access the assets
     * @param fontpath Path in the assets folder.
     * @return The Typeface requested
     */
    public Typeface getTypeFace(Context c, String fontpath) {
        Typeface t;
        // The map is created on first use rather than in the constructor.
        if (_cache == null) _cache = new HashMap<>();
        // Fonts are keyed by asset path only; the same path always returns the first Typeface
        // loaded for it.
        if (_cache.containsKey(fontpath)) {
            t = _cache.get(fontpath);
        } else {
            // createFromAsset throws if the asset is missing, and in that case nothing is cached.
            t = Typeface.createFromAsset(c.getAssets(), fontpath);
            _cache.put(fontpath, t);
        }

        return t;
    }

}
