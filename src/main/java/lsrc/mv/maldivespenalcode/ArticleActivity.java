/*
 * Shows one penal code article per page in a swipeable pager, opening at the article number passed
 * in the intent. The list of article numbers is read from the database once in onCreate. A
 * reversed copy is kept so that in Dhivehi, which pages right to left, position 0 maps to the last
 * article. Every position-to-article lookup goes through getArtNumberFromIndex, which picks the
 * list by the current language. A language flip rebuilds all pages and moves the pager back to the
 * current article.
 */
package lsrc.mv.maldivespenalcode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import java.util.ArrayList;
import java.util.Collections;

import lsrc.mv.maldivespenalcode.db.PenalDB;
import lsrc.mv.maldivespenalcode.fragments.ArticleActivityFragment;

public class ArticleActivity extends DirectionAwareActivity implements ViewPager.OnPageChangeListener {
    /**
     * Intent extra key for the article number to open; onCreate falls back to 10 when the key is
     * absent.
     */
    public final static String ARG_ARTICLE_NUM = "arg.article.number";
    /**
     * Article number, not pager index, of the page on screen; it is also the action bar title.
     */
    private int mCurrentArticle;
    private ViewPager mViewPager;
    private ArrayList<Integer> art_data;
    // Reversed order used for right-to-left paging in Dhivehi
    private ArrayList<Integer> art_data_rev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        mCurrentArticle = getIntent().getExtras().getInt(ARG_ARTICLE_NUM, 10);
        mViewPager = (ViewPager) findViewById(R.id.pager1);
        art_data = new PenalDB(this).getArticleNumberArray();
        art_data_rev = new ArrayList<>(art_data);
        Collections.reverse(art_data_rev);
        mViewPager.setAdapter(new ArticleAdapter());
        mViewPager.setOnPageChangeListener(this);
        // setLang ends in langFlipped, which notifies the adapter and calls initPagerIndex. That
        // is what first moves the pager to the requested article, so it must run after the adapter
        // is set.
        setLang(getLang());
    }

    class ArticleAdapter extends FragmentStatePagerAdapter {
        public ArticleAdapter() {
            super(getSupportFragmentManager());
        }

        // Forces all pages to be recreated when the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return ArticleActivityFragment.newInstance(getArtNumberFromIndex(position), getLang());
        }

        @Override
        public int getCount() {
            return art_data.size();
        }
    }

    private void initPagerIndex() {
        if (getLang() == LANG_DHIVEHI) {
            // Example: with articles [1,2,3], article 1 is at index 0 in English but at index 2 in
            // the reversed list.
            mViewPager.setCurrentItem(art_data_rev.indexOf(mCurrentArticle));
        } else {
            mViewPager.setCurrentItem(art_data.indexOf(mCurrentArticle));
        }
    }

    private int getArtNumberFromIndex(int position) {
        return getLang() == LANG_DHIVEHI ? art_data_rev.get(position) : art_data.get(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login_register, menu);
        return true;
    }

    @Override
    void langFlipped() {
        mViewPager.destroyDrawingCache();
        mViewPager.getAdapter().notifyDataSetChanged();
        initPagerIndex();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    String getActionTitle() {
        return Integer.toString(mCurrentArticle);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps mCurrentArticle in step with the pager, so a later language flip reopens the same
        // article and the title shows its number.
        mCurrentArticle = getArtNumberFromIndex(position);
        setTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
