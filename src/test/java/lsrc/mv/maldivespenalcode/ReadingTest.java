/*
 * Robolectric tests of reading the penal code. Each test starts from the two parts of CODE and one
 * crime family, written through PenalDB. It then drives MainActivity's tabs, chapter lists and
 * search, or ArticleActivity's swipeable article pages, in English or Dhivehi, setting the
 * language before the activity is built. The static helpers take the current page's view out of a
 * ViewPager and build list rows straight from the adapter. This lets a test read what a page shows
 * without scrolling or expanding it.
 */
package lsrc.mv.maldivespenalcode;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import lsrc.mv.maldivespenalcode.db.BookmarkDb;
import lsrc.mv.maldivespenalcode.db.PenalDB;
import lsrc.mv.maldivespenalcode.models.Chapter;
import lsrc.mv.maldivespenalcode.models.SectionRemote;
import lsrc.mv.maldivespenalcode.models.SectionRemoteCommon;
import lsrc.mv.maldivespenalcode.widgets.LangSearchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CODE has two parts. Part 1 holds chapter 10 (family 1) with articles numbered 1 and 2. Part 2
 * holds chapter 20 (family 2) with one article whose id is 3 but whose number is 30. The pages,
 * intents and titles below carry that number, not the id.
 */
public class ReadingTest extends AppTestBase {
    // Article 1's texts hold no letter of the ތ accent class and no digits; article 2's Dhivehi body
    // has ޠ, of that class.
    static final String CODE = "[{id:1,title_en:'General',title_dv:'ޢާންމު',"
            + "chapters:[{id:10,section_id:1,family_id:1,chapter_number:10,color:'#00695C',title_en:'Scope',title_dv:'ދާއިރާ'}],"
            + "articles:[{id:1,section_id:1,chapter_id:10,article_number:1,title_en:'Name',title_dv:'ނަން',body_en:'The name.',body_dv:'ނަން'},"
            + "{id:2,section_id:1,chapter_id:10,article_number:2,title_en:'Purpose',title_dv:'މަޤްޞަދު',body_en:'Sets out offenses.',body_dv:'ޠާލިބު'}]},"
            + "{id:2,title_en:'Offenses',title_dv:'ކުށް',"
            + "chapters:[{id:20,section_id:2,family_id:2,chapter_number:20,title_en:'Theft',title_dv:'ވައްކަން'}],"
            + "articles:[{id:3,section_id:2,chapter_id:20,article_number:30,title_en:'Theft',title_dv:'ވައްކަން',body_en:'Taking property.',body_dv:'މުދާ ނެގުން'}]}]";

    Context context = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in writeRows before every test; searchRules also queries it directly.
     */
    PenalDB db;

    @Before
    public void writeRows() {
        db = new PenalDB(context);
        // Clearing all four tables first leaves only the rows written below. This keeps counts
        // such as the single chapter group of part 1 exact.
        for (String t : new String[]{"parts", "chapters", "articles", "crime_family"}) db.clearTable(t);
        // The TypeToken keeps the generic list type, so Gson builds SectionRemote objects rather
        // than maps. Gson's fromJson parses leniently, which accepts CODE's unquoted names and
        // single quotes.
        db.insertSection(new Gson().<ArrayList<SectionRemote>>fromJson(CODE, new TypeToken<ArrayList<SectionRemote>>() {}.getType()));
        // Only crime family 1 gets a row, although chapter 20 names family 2; the Dhivehi article
        // test relies on that gap.
        db.insertCrimeFam(new ArrayList<>(Arrays.asList(new Gson().fromJson("{id:1,title_en:'Persons',title_dv:'މީހުން'}", SectionRemoteCommon.class))));
    }

    /**
     * Asks the adapter for the item at the pager's current position and returns that fragment's
     * view. The cast assumes the pager holds support-library fragments.
     */
    static View currentPage(ViewPager pager) {
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /**
     * Each tab page's root view is taken to be the ExpandableListView of chapters (groups) and
     * their articles (children).
     */
    static ExpandableListView currentList(MainActivity main) {
        return (ExpandableListView) currentPage((ViewPager) main.findViewById(R.id.viewpager1));
    }

    /**
     * Builds the child row afresh with no recycled view and reads its text1 field, which shows
     * "number - title", such as "1 - Name". Because the adapter is called directly, this also
     * works for a collapsed group.
     */
    static String childText(ExpandableListView list, int group, int child) {
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return ((TextView) row.findViewById(R.id.text1)).getText().toString();
    }

    /**
     * Finds the item on the Toolbar that carries AppCompat's action_bar id, so options-menu items
     * can be expanded or selected in tests.
     */
    static MenuItem menuItem(DirectionAwareActivity a, int id) {
        Toolbar bar = (Toolbar) a.findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(id);
    }

    @Test
    public void browseTabsChaptersAndArticles() {
        setLang(LangFlippable.LANG_ENGLISH);
        MainActivity main = startMain();
        assertEquals(Arrays.asList("General", "Offenses"), tabTitles(main));
        ExpandableListView list = currentList(main);
        // Part 1 has a single chapter, so its list has one group.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("1 - Name", childText(list, 0, 0));
        // With group 0 expanded, flat position 0 is the chapter header, 1 is article 1 and 2 is
        // article 2. The click should therefore start ArticleActivity with article number 2.
        list.expandGroup(0);
        list.performItemClick(null, 2, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(ArticleActivity.ARG_ARTICLE_NUM, 0));
    }

    @Test
    public void dhivehiMirrorsTheTabOrder() {
        setLang(LangFlippable.LANG_DHIVEHI);
        MainActivity main = startMain();
        // Dhivehi reverses the tab list, so part 2's title comes first in list order.
        assertEquals(Arrays.asList("ކުށް", "ޢާންމު"), tabTitles(main));
        // The first part is the rightmost tab, shown first.
        assertEquals("1 - ނަން", childText(currentList(main), 0, 0));
    }

    @Test
    public void articlePageShowsArticleChapterAndFamilyAndSwipes() {
        setLang(LangFlippable.LANG_ENGLISH);
        // The intent asks for article number 1, and the action bar title shows that number.
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(context, ArticleActivity.class).putExtra(ArticleActivity.ARG_ARTICLE_NUM, 1)).setup().get();
        assertEquals("1", actionTitle(a));
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager1);
        View page = currentPage(pager);
        // Title, body and chapter come from article 1 and its chapter 10. The family line follows
        // chapter 10's family_id 1 to the one crime family written.
        assertEquals("Name", ((TextView) page.findViewById(R.id.article_title)).getText().toString());
        assertEquals("The name.", ((TextView) page.findViewById(R.id.article_body)).getText().toString());
        assertEquals("Scope", ((TextView) page.findViewById(R.id.article_chapter)).getText().toString());
        assertEquals("Persons", ((TextView) page.findViewById(R.id.article_family)).getText().toString());
        // Pages run in article-number order across both parts, so the next two pages are articles
        // 2 and 30, and the title follows each swipe.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals("2", actionTitle(a));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals("30", actionTitle(a));
    }

    @Test
    public void dhivehiArticlePageIsRightToLeftWithDhivehiTexts() {
        setLang(LangFlippable.LANG_DHIVEHI);
        // Number 30 exists only as article 3's number, so showing its Dhivehi title proves the
        // page is found by number.
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(context, ArticleActivity.class).putExtra(ArticleActivity.ARG_ARTICLE_NUM, 30)).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager1);
        View page = currentPage(pager);
        assertEquals("ވައްކަން", ((TextView) page.findViewById(R.id.article_title)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, page.getLayoutDirection());
        // No crime family 2 was written: its title is not shown.
        assertEquals(View.GONE, page.findViewById(R.id.article_family).getVisibility());
        // Swiping right to left: the mirrored order puts article 2 after 30.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals("2", actionTitle(a));
    }

    @Test
    public void searchFiltersEveryTabAndCollapsingClears() {
        setLang(LangFlippable.LANG_ENGLISH);
        MainActivity main = startMain();
        MenuItem search = menuItem(main, R.id.action_search);
        search.expandActionView();
        LangSearchView view = (LangSearchView) search.getActionView();
        // Submitting "Purpose" matches only article 2's English title, so part 1's one chapter
        // keeps one of its two articles.
        view.setQuery("Purpose", true);
        ExpandableListView list = currentList(main);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("2 - Purpose", childText(list, 0, 0));
        // No text in part 1 holds a digit and no article there is numbered 30, so part 1 is left
        // with no chapter. Part 2's article matches by its number.
        view.setQuery("30", true);
        assertEquals(0, currentList(main).getExpandableListAdapter().getGroupCount());
        ((ViewPager) main.findViewById(R.id.viewpager1)).setCurrentItem(1);
        // Moving to tab 1 shows that the same filter applies to the other part too.
        assertEquals("30 - Theft", childText(currentList(main), 0, 0));
        // Collapsing the search item drops the filter, and both articles of part 1 return.
        search.collapseActionView();
        ((ViewPager) main.findViewById(R.id.viewpager1)).setCurrentItem(0);
        assertEquals(2, currentList(main).getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void dhivehiSearchTurnsTypedLatinIntoThaana() {
        setLang(LangFlippable.LANG_DHIVEHI);
        MainActivity main = startMain();
        MenuItem search = menuItem(main, R.id.action_search);
        search.expandActionView();
        TextView field = (TextView) search.getActionView().findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Only setText is called, with no key events, yet the field ends up in Thaana. So the
        // conversion runs on the field's text changes. English search keeps Latin text, as the
        // "Purpose" query above shows.
        field.setText("tA");
        assertEquals("ތާ", field.getText().toString());
    }

    @Test
    public void flipLanguageTogglesPreferenceTitleDirectionAndTabs() {
        setLang(LangFlippable.LANG_DHIVEHI);
        MainActivity main = startMain();
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        // Flipping from Dhivehi stores LANG_ENGLISH in the default shared preferences under the
        // pref_currentlang key. The checks that follow all read the same activity object: its
        // title, layout direction and tab order switch with the flip.
        main.onOptionsItemSelected(menuItem(main, R.id.action_flip_language));
        assertEquals(LangFlippable.LANG_ENGLISH, PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.pref_currentlang), 0));
        assertEquals(context.getString(R.string.title_main), actionTitle(main));
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
        assertEquals(Arrays.asList("General", "Offenses"), tabTitles(main));
        // A second flip returns to Dhivehi: the Dhivehi title and the reversed tab order.
        main.onOptionsItemSelected(menuItem(main, R.id.action_flip_language));
        assertEquals(context.getString(R.string.title_main_dv), actionTitle(main));
        assertEquals(Arrays.asList("ކުށް", "ޢާންމު"), tabTitles(main));
    }

    @Test
    public void searchRules() {
        // A Thaana letter matches its accent class: ތ finds ޠ.
        ArrayList<Chapter> found = db.getChaptersForSection(1, "ތ");
        // getChaptersForSection takes a part id and a filter, and returns only chapters with
        // matching articles, each holding only those articles. Here that is chapter 10 with
        // article 2 alone.
        assertEquals(1, found.size());
        assertEquals(1, found.get(0).articles.size());
        assertEquals(2, found.get(0).articles.get(0).article_number);
        // An exact article number matches though no text holds it.
        assertEquals(30, db.getChaptersForSection(2, "30").get(0).articles.get(0).article_number);
        // A filter with no match drops the chapter.
        assertTrue(db.getChaptersForSection(1, "zzz").isEmpty());
    }

    @Test
    public void freshBookmarkDatabaseHasItsTable() {
        // SQLite's query throws when the table is missing, so a count of 0 shows that BookmarkDb
        // creates the bookmarks table empty.
        assertEquals(0, new BookmarkDb(context).getReadableDatabase().query("bookmarks", null, null, null, null, null, null).getCount());
    }
}
