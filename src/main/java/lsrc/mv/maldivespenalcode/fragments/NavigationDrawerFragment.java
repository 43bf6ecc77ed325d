/*
 * Runs the navigation drawer. onCreateView inflates the list and fills it through rebuildAdapter.
 * setUp, called by the activity with the drawer container's id and the DrawerLayout, ties the
 * action bar's home button to opening and closing it. mActions is rebuilt together with the
 * labels, so a row's position picks the matching action string, which onItemClick passes to the
 * activity after closing the drawer. The third row's label and action follow whether a User with
 * both username and password is stored.
 */
package lsrc.mv.maldivespenalcode.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lsrc.mv.maldivespenalcode.LangFlippable;
import lsrc.mv.maldivespenalcode.R;
import lsrc.mv.maldivespenalcode.models.User;
import lsrc.mv.maldivespenalcode.utils.LangUtils;
import lsrc.mv.maldivespenalcode.utils.TypeCache;

/**
 * The navigation drawer: Home, Ask us, Log in or Log out, Update and Settings in the current
 * language. A choice closes the drawer and hands its action string to the activity.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Set in onAttach from the host activity, which must implement NavigationDrawerCallbacks or
     * the cast throws.
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * mDrawerToggle, mDrawerLayout and mFragmentContainerView stay null until setUp runs; the
     * methods that use them check for null first.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Action strings in the same order as the shown labels, indexed by the clicked position.
     */
    private String[] mActions;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the drawer toggle see the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(this);
        rebuildAdapter();
        return mDrawerListView;
    }

    /**
     * Lists the items again, for a change of language or of the stored user.
     */
    public void rebuildAdapter() {
        // Before onCreateView has run there is no list yet; onCreateView calls this itself once
        // the list exists.
        if (mDrawerListView == null) return;
        boolean loggedIn = new User(getActivity()).isValidUser();
        // Position 2 is log out when a valid user is stored and log in otherwise; the titles array
        // below keeps the same order.
        mActions = new String[]{"action.home", "action.askus", loggedIn ? "action.logout" : "action.login", "action.update", "action.settings"};
        int[] titles = {R.string.title_home, R.string.title_askus, loggedIn ? R.string.title_logout : R.string.title_login, R.string.title_update, R.string.title_settings};
        String[] labels = new String[titles.length];
        // Each label is looked up in the current language, e.g. title_home gives Home while
        // English is set.
        for (int i = 0; i < titles.length; i++) labels[i] = LangUtils.getLangString(getActivity(), titles[i]);
        // A null typeface leaves the rows in the default font. It is final so the adapter's
        // getView can read it.
        final Typeface font = LangUtils.getLang(getActivity()) == LangFlippable.LANG_DHIVEHI ? TypeCache.getType(getActivity(), getString(R.string.font_dv_navigation_item)) : null;
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTypeface(font);
                return tv;
            }
        });
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The view the drawer opens and closes, looked up by id in the activity's layout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Invalidating the options menu makes the activity build its menu again for the
                // drawer's new state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        // syncState is posted to the drawer's message queue, so it runs after the pending layout
        // work on the drawer.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The drawer is closed before the callback, so it shuts even when the activity goes on to
        // start another screen.
        if (mDrawerLayout != null) mDrawerLayout.closeDrawer(mFragmentContainerView);
        if (mCallbacks != null) mCallbacks.onNavigationDrawerItemSelected(mActions[position]);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the home button first; any other item falls through to the default
        // handling.
        return (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(String action);
    }
}
