/*
 * Hosts the main browsing screen. Sections loaded from PenalDB become tabs in a ViewPager, and
 * each page is a ChapterArticleDisplayFragment holding that section's chapters, filtered by
 * mfiltertext. In Dhivehi the page order is mirrored through getRTLPosition, so sections run right
 * to left while the tab strip stays LTR. Search submit, search collapse and language flips change
 * shared state, then force every page to be rebuilt. On create it also compares the server's
 * update serial with the local one and offers a download. Drawer actions lead to login, ask,
 * logout, update and settings.
 */
package lsrc.mv.maldivespenalcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.parse.ParseInstallation;

import java.util.ArrayList;

import lsrc.mv.maldivespenalcode.api.FetchDataTask;
import lsrc.mv.maldivespenalcode.api.LsrcApi;
import lsrc.mv.maldivespenalcode.db.PenalDB;
import lsrc.mv.maldivespenalcode.fragments.ChapterArticleDisplayFragment;
import lsrc.mv.maldivespenalcode.fragments.NavigationDrawerFragment;
import lsrc.mv.maldivespenalcode.models.Chapter;
import lsrc.mv.maldivespenalcode.models.SectionRemote;
import lsrc.mv.maldivespenalcode.models.UpdateRemote;
import lsrc.mv.maldivespenalcode.models.User;
import lsrc.mv.maldivespenalcode.utils.TypeCache;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends DirectionAwareActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, ViewPager.OnPageChangeListener,
		ChapterArticleDisplayFragment.OnArticleItemSelectedListener, SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private ArrayList<SectionRemote> mSectionData;
	private PagerSlidingTabStrip mTabs;
	private PenalDB myDatabase;
	/**
	 * Search text passed to getChaptersForSection; null means no filter. It is cleared on language
	 * flip and on search collapse.
	 */
	private String mfiltertext;

	private int title_resource_id;
	private ViewPager mViewPager;
	/**
	 * Lets the first langFlipped call in a non-Dhivehi language keep the starting page unmirrored;
	 * later non-Dhivehi calls mirror the current page back.
	 */
	private boolean first_time=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.viewpager1);
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		myDatabase = new PenalDB(this);
		// Sections must be loaded before the adapter is set, because getCount and getPageTitle
		// read mSectionData.
		mSectionData=myDatabase.getSections();
		mViewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager()));
		mTabs.setViewPager(mViewPager);
		mTabs.setOnPageChangeListener(this);
		setLang(getLang());
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		checkForUpdate();
	}

	private void checkForUpdate() {
		LsrcApi.getAPI(this).getUpdateTime(new Callback<UpdateRemote>() {
			@Override
			public void success(final UpdateRemote updateRemote, Response response) {
				PenalDB db = new PenalDB(MainActivity.this);
				// Offers the update only when the remote serial is strictly greater than the
				// stored one; an equal or lower serial just logs.
				if (updateRemote.getUpdateSerial() > db.getUpdateTime()) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
					alertDialog.setTitle("Updates Available");
					alertDialog.setMessage("There are new database updates available. Would you like to download them now? WARNING! this will use up ~5-10MB of data");
					alertDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FetchDataTask task = new FetchDataTask(MainActivity.this);
							// The remote serial is handed to the task.
							task.execute(updateRemote.getUpdateSerial());
							dialog.dismiss();
						}
					});
					alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					Log.d("UPDATE", "UPDATE TIME NOT CHANGED SINCE LAST");
				}
			}

			@Override
			public void failure(RetrofitError error) {

			}
		});
	}

	@Override
	public void onNavigationDrawerItemSelected(String action) {
		switch (action) {
		case "action.askus":
			User u = new User(this);
			// A user without a valid stored login is sent to the login screen with forward-to-ask
			// set, so a successful login lands on the ask screen.
			if (u.isValidUser()) {
				startActivity(new Intent(this, AskOverviewActivity.class));
			} else {
				Intent i = new Intent(this, LoginRegisterActivity.class);
				i.putExtra(LoginRegisterActivity.INTENT_FORWARD_TO_ASK, true);
				i.putExtra(LoginRegisterActivity.INTENT_ACTION, LoginRegisterActivity.INTENT_LOGIN);
				startActivity(i);
			}
			break;
		case "action.bookmarks":
			break;
		case "action.home":
			break;
		case "action.login":
			Intent i = new Intent(this, LoginRegisterActivity.class);
			i.putExtra(LoginRegisterActivity.INTENT_ACTION, LoginRegisterActivity.INTENT_LOGIN);
			startActivity(i);
			break;
		case "action.logout":
			User us = new User(this);
			// Logout deletes the locally stored user and removes the email from the Parse
			// installation. The drawer adapter is then rebuilt from the new state.
			us.delete(this);
			ParseInstallation.getCurrentInstallation().remove("email");
			ParseInstallation.getCurrentInstallation().saveInBackground();
			mNavigationDrawerFragment.rebuildAdapter();
			break;
		case "action.howto":

			break;
		case "action.update":
			// Starts the fetch with no serial, then reloads sections and rebuilds the pages
			// through langFlipped.
			FetchDataTask task = new FetchDataTask(this);
			task.execute();
			mSectionData=myDatabase.getSections();
			langFlipped();
			break;
		case "action.settings":
			startActivity(new Intent(this, SettingsActivity.class));

			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu items are inflated only while the drawer is closed; when it is open, the superclass
		// result is returned.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			MenuItem searchItem = menu.findItem(R.id.action_search);
			MenuItemCompat.setOnActionExpandListener(searchItem, this);
			SearchView searchView = (SearchView) searchItem.getActionView();
			searchView.setOnQueryTextListener(this);
			return true;

		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	void langFlipped() {
		// A language change drops any active search filter.
		mfiltertext=null;
		if (mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.rebuildAdapter();
		}
		if (mTabs != null) {
			mTabs.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			mTabs.setTypeface(TypeCache.getType(this, getString(R.string.font_dv_actionbar_title)), Typeface.NORMAL);
			if (getLang() == LANG_DHIVEHI) {
				// Mirrors the current index so the same section stays on screen after the order
				// reverses; with 5 sections, index 1 becomes 5 - 1 - 1 = 3.
				mViewPager.setCurrentItem(getRTLPosition(mViewPager.getCurrentItem()));
			}else{
				if (!first_time){
					mViewPager.setCurrentItem(getRTLPosition(mViewPager.getCurrentItem()));
				}else{
					first_time=false;
				}
			}
			mViewPager.destroyDrawingCache();
			// Because getItemPosition returns POSITION_NONE, this recreates every page with the
			// current language and filter.
			mViewPager.getAdapter().notifyDataSetChanged();
			mTabs.notifyDataSetChanged();
		}
	}

	@Override
	String getActionTitle() {
		// Falls back to the main title while title_resource_id is 0 or negative.
		return title_resource_id > 0 ? getLangString(title_resource_id) : getLangString(R.string.title_main);
	}

	class MyPageAdapter extends FragmentStatePagerAdapter {
		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mSectionData.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all
			// fragments. Filter and language changes rely on this to take effect.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {

			// In Dhivehi, pager position 0 maps to the last section; with 3 sections it maps to
			// index 2.
			int i = getLang() == LANG_DHIVEHI ? getRTLPosition(position) : position;
			ArrayList<Chapter> chapters = myDatabase.getChaptersForSection(mSectionData.get(i).id, mfiltertext);
			ChapterArticleDisplayFragment frag = new ChapterArticleDisplayFragment();
			frag.setDataArray(chapters);
			return frag;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (getLang() == LANG_DHIVEHI ? mSectionData.get(getRTLPosition(position)).title_dv : mSectionData.get(position).title_en);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Mirrors an index across the section list. Applying it twice returns the original index.
	 */
	public int getRTLPosition(int pos) {
		return (mSectionData.size() - 1 - pos);
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onArticleSelected(int articleNumber) {
		Intent i = new Intent(this, ArticleActivity.class);
		i.putExtra(ArticleActivity.ARG_ARTICLE_NUM, articleNumber);
		startActivityForResult(i, 0);
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// The filter is applied only on submit; onQueryTextChange returns false, so typing alone
		// does not filter.
		mfiltertext = s;
		mViewPager.destroyDrawingCache();
		mViewPager.getAdapter().notifyDataSetChanged();
		Log.d("SEARCH", "QUERY SUBMITTED");
		return true;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		return false;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		// Returning true lets the search view expand.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search:
			// Collapsing the search clears the filter and rebuilds the pages unfiltered.
			mfiltertext=null;
			mViewPager.destroyDrawingCache();
			mViewPager.getAdapter().notifyDataSetChanged();
			break;
		}
		return true;
	}
}
