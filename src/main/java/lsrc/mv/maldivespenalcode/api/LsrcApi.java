package lsrc.mv.maldivespenalcode.api;

import android.content.Context;
import android.util.Log;

import lsrc.mv.maldivespenalcode.R;

import retrofit.RestAdapter;

/**
 * Singleton
 * All operations to remote API should be done using this class.
 * This class follows the singleton design pattern, hence doesn't guarantee
 * that there won't be other instances of APIs. It's just a gentle reminder to
 * developers that this is how it's intended to be used
 * <p/>
 */
public class LsrcApi {

    private static LsrcApi _instance;
    private API _api;
    private static final String TAG = "LSRC_API";

    public LsrcApi() {
        //Only once this constructor should be called
        Log.w(TAG, "API class instantiated directly. This should only appear once");
    }

    /**
     * Lazy and unsynchronised; only calls from a single thread guarantee one instance.
     */
    public static LsrcApi getInstance() {
        if (_instance == null)
            _instance = new LsrcApi();
        return _instance;
    }

    public static API getAPI(Context c) {
        return getInstance().getAPIInstance(c);
    }


    /* returns the generated API call handler
        will only initialize after a call
        */
    public API getAPIInstance(Context c) {
        // The endpoint is read from resources once; later calls reuse the first adapter whatever
        // context is passed.
        if (_api == null) {
            RestAdapter r = new RestAdapter.Builder()
                    .setEndpoint(c.getString(R.string.api_endpoint)).build();
            _api = r.create(API.class);
        }
        return _api;
    }


}
