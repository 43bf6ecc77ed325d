/*
 * Wraps a prebuilt penal-code SQLite database shipped with the app. The insert methods write
 * downloaded sections, chapters, articles, crime families and commentaries into it, and the get
 * methods read rows back into model objects. Every write uses replace, so a row that clashes with
 * an existing key overwrites it rather than adding a duplicate. Reads copy each result column onto
 * the public field of the same name by reflection, filling only String and int fields. A separate
 * metadata row holds a serial that records the last update.
 */
package lsrc.mv.maldivespenalcode.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import lsrc.mv.maldivespenalcode.models.ArticleMeta;
import lsrc.mv.maldivespenalcode.models.ArticleRemote;
import lsrc.mv.maldivespenalcode.models.Chapter;
import lsrc.mv.maldivespenalcode.models.ChapterRemote;
import lsrc.mv.maldivespenalcode.models.CommentaryRemote;
import lsrc.mv.maldivespenalcode.models.SectionRemote;
import lsrc.mv.maldivespenalcode.models.SectionRemoteCommon;
import lsrc.mv.maldivespenalcode.utils.LangUtils;

public class PenalDB extends SQLiteAssetHelper {
    private static final String
            DB_NAME = "penalcode.db";
    private static final int DB_VERSION = 2;



    public PenalDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // With forced upgrade set, SQLiteAssetHelper answers a version rise by overwriting the
        // device copy with the bundled asset instead of running upgrade scripts. Rows written by
        // the insert methods are lost at that point.
        setForcedUpgrade();
    }



    /**
     * A where clause of "1" still deletes every row, and it makes delete return the number of rows
     * removed rather than 0.
     */
    public int clearTable(String tablename) {
        return getWritableDatabase().delete(tablename, "1", null);
    }

    /**
     * Only the first metadata row is changed, found by its rowid. If the table is empty, nothing
     * is written and no row is added.
     */
    public void updateUpdateTime(int updateSerial) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("metadata", new String[]{"rowid"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int rowid = cursor.getInt(0);
            ContentValues v = new ContentValues();
            v.put("datetime_serial", updateSerial);
            db.update("metadata", v, "rowid=?", new String[]{Integer.toString(rowid)});
        }
        cursor.close();
    }

    /**
     * Reads datetime_serial from the first metadata row. An empty table returns 0, the same as a
     * stored 0.
     */
    public int getUpdateTime() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("metadata", new String[]{"datetime_serial"}, null, null, null, null, null);
        int serial = 0;
        if (c.moveToFirst()) {
            serial = c.getInt(0);
        }
        c.close();
        return serial;
    }


    /**
     * Each section is written with all its nested chapters and articles before the next section
     * starts.
     */
    public void insertSection(ArrayList<SectionRemote> s) {
        for (SectionRemote section : s) {
            insertSection(section);
        }
    }

    /**
     * Section rows go to the parts table. s.chapters and s.articles must be non-null, because the
     * for-each loops in the list overloads throw on null. No transaction groups these writes, so a
     * failure partway through keeps the rows already written.
     */
    public void insertSection(SectionRemote s) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", s.id);
        values.put("created_at", s.created_at);
        values.put("updated_at", s.updated_at);
        values.put("deleted_at", s.deleted_at);
        values.put("section_number", s.section_number);
        values.put("title_en", s.title_en);
        values.put("title_dv", s.title_dv);
        values.put("color", s.color);
        values.put("description_en", s.description_en);
        values.put("description_dv", s.description_dv);
        values.put("section_start", s.section_start);
        db.replace("parts", null, values);
        insertChapter(s.chapters);
        insertArticle(s.articles);
    }

    public void insertChapter(ArrayList<ChapterRemote> c) {
        for (ChapterRemote chapter : c) {
            insertChapter(chapter);
        }
    }
    /**
     * Because replace is used, sending chapter id 7 twice leaves one row that holds the second set
     * of values.
     */
    public void insertChapter(ChapterRemote c) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", c.id);
        values.put("created_at", c.created_at);
        values.put("updated_at", c.updated_at);
        values.put("deleted_at", c.deleted_at);
        values.put("section_id", c.section_id);
        values.put("family_id", c.family_id);
        values.put("chapter_number", c.chapter_number);
        values.put("title_en", c.title_en);
        values.put("title_dv", c.title_dv);
        values.put("color", c.color);
        values.put("description_en", c.description_en);
        values.put("description_dv", c.description_dv);
        db.replace("chapters", null, values);
    }
    public void insertArticle(ArrayList<ArticleRemote> a) {
        for (ArticleRemote article : a) {
            insertArticle(article);
        }
    }
    public void insertArticle(ArticleRemote s) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", s.id);
        values.put("created_at", s.created_at);
        values.put("updated_at", s.updated_at);
        values.put("deleted_at", s.deleted_at);
        values.put("section_id", s.section_id);
        values.put("chapter_id", s.chapter_id);
        values.put("article_number", s.article_number);
        values.put("title_en", s.title_en);
        values.put("title_dv", s.title_dv);
        values.put("color", s.color);
        values.put("body_en", s.body_en);
        values.put("body_dv", s.body_dv);
        db.replace("articles", null, values);
    }
    /**
     * Each crime family becomes one crime_family row. Nothing nested is written.
     */
    public void insertCrimeFam(ArrayList<SectionRemoteCommon> cf) {
        for (SectionRemoteCommon family : cf) {
            insertCrimeFam(family);
        }
    }
    public void insertCrimeFam(SectionRemoteCommon c) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", c.id);
        values.put("created_at", c.created_at);
        values.put("updated_at", c.updated_at);
        values.put("deleted_at", c.deleted_at);
        values.put("title_en", c.title_en);
        values.put("title_dv", c.title_dv);
        values.put("description_en", c.description_en);
        values.put("description_dv", c.description_dv);
        db.replace("crime_family", null, values);
    }

    public void insertCommentary(ArrayList<CommentaryRemote> cf) {
        for (CommentaryRemote commentary : cf) {
            insertCommentary(commentary);
        }
    }
    /**
     * Each commentary is tied to its article through article_id. Unlike the other inserts, it
     * writes no deleted_at value.
     */
    public void insertCommentary(CommentaryRemote c) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", c.id);
        values.put("created_at", c.created_at);
        values.put("updated_at", c.updated_at);
        values.put("article_id", c.article_id);
        values.put("type", c.type);
        values.put("title_en", c.title_en);
        values.put("title_dv", c.title_dv);
        values.put("body_en", c.body_en);
        values.put("body_dv", c.body_dv);
        values.put("url", c.url);
        values.put("file_name", c.file_name);
        db.replace("commentaries", null, values);
    }


    /**
     * Reads every parts row in id order. A column with no public field of the same name, or whose
     * field is neither String nor int, is left unset. For that reason, list fields on
     * SectionRemote are not filled here.
     */
    public ArrayList<SectionRemote> getSections() {
        ArrayList<SectionRemote> s = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("parts", null, null, null, null, null, "id");
        String[] columnNames = c.getColumnNames();
        Class cla = SectionRemote.class;
        while (c.moveToNext()) {
            SectionRemote obj = new SectionRemote();
            for (String col: columnNames) {
                try {
                    int col_idx = c.getColumnIndex(col);
                    // getField finds only public fields, including inherited ones. A miss throws
                    // NoSuchFieldException, which the catch turns into a skip of that one column,
                    // not of the whole row.
                    Field f = cla.getField(col);
                    if (f.getType() == String.class) {
                        f.set(obj, c.getString(col_idx));
                    }
                    else if (f.getType() == int.class) {
                        f.set(obj, c.getInt(col_idx));
                    }
                }
                catch (Exception e) {
                    continue;
                }
            }
            s.add(obj);
        }
        c.close();
        return s;
    }
    /**
     * Chapters come back in whatever order SQLite returns them, since no sort order is given. Each
     * chapter's articles are fetched with the same filter.
     */
    public ArrayList<Chapter> getChaptersForSection(int section_id, String filter) {
        ArrayList<Chapter> s = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("chapters", null, "section_id=?", new String[]{Integer.toString(section_id)}, null, null, null);
        Class cla = Chapter.class;
        String[] columnNames = c.getColumnNames();
        while (c.moveToNext()) {
            Chapter obj = new Chapter();
            for (String col: columnNames) {
                try {
                    int col_idx = c.getColumnIndex(col);
                    Field f = cla.getField(col);
                    if (f.getType() == String.class) {
                        f.set(obj, c.getString(col_idx));
                    }
                    else if (f.getType() == int.class) {
                        f.set(obj, c.getInt(col_idx));
                    }
                }
                catch (Exception e) {
                    continue;
                }
            }
            // This relies on the id column having already filled obj.id. Otherwise the lookup runs
            // with the int default of 0.
            obj.articles = getArticleMetaForChapter(obj.id, filter);
            // With a filter, a chapter with no matching article is dropped. For example, a search
            // that hits only articles in chapter 3 returns just chapter 3. With no filter, every
            // chapter is kept, even one with no articles.
            if (filter != null && obj.articles.size() <= 0) {
                continue;
            }
            s.add(obj);
        }
        c.close();
        return s;
    }
    public ArrayList<ArticleMeta> getArticleMetaForChapter(int chapter_id, String filter) {
        ArrayList<ArticleMeta> s = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c;
        // With no filter, all of the chapter's articles are returned, sorted by article_number.
        if (filter == null) {
            c = db.query("articles", null, "chapter_id=?", new String[]{Integer.toString(chapter_id)}, null, null, "article_number");
        }
        else {
            // The transformed filter is wrapped in * so GLOB matches it anywhere in the text. GLOB
            // is case-sensitive, so case only matches loosely if the transformation allows it.
            String lq = "*"+ LangUtils.globAccentables(filter)+"*";
            // The raw filter, without the transformation or wildcards, is bound for the
            // article_number test. The pattern is used for the four title and body columns. The
            // chapter condition applies to all five alternatives because they are grouped in
            // parentheses.
            c = db.query("articles", null, "chapter_id=? AND (article_number=? OR title_en GLOB ? OR title_dv GLOB ? OR body_en GLOB ? or body_dv GLOB ?)", new String[]{Integer.toString(chapter_id), filter, lq, lq, lq, lq}, null, null, "article_number");
        }
        String[] columnNames = c.getColumnNames();
        Class cla = ArticleMeta.class;
        while (c.moveToNext()) {
            ArticleMeta obj = new ArticleMeta();
            for (String col: columnNames) {
                try {
                    int col_idx = c.getColumnIndex(col);
                    Field f = cla.getField(col);
                    if (f.getType() == String.class) {
                        f.set(obj, c.getString(col_idx));
                    }
                    else if (f.getType() == int.class) {
                        f.set(obj, c.getInt(col_idx));
                    }
                }
                catch (Exception e) {
                    continue;
                }
            }
            s.add(obj);
        }
        c.close();
        return s;
    }
    /**
     * Only the first row with this article_number is used. Returns null when there is none.
     */
    public ArticleRemote getArticleForNumber(int article_num) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("articles", null, "article_number=?", new String[]{Integer.toString(article_num)}, null, null, null);
        ArticleRemote remote;
        String[] columnNames = c.getColumnNames();
        Class cla = ArticleRemote.class;
        if (c.moveToNext()) {
            remote = new ArticleRemote();
            for (String col: columnNames) {
                try {
                    int col_idx = c.getColumnIndex(col);
                    Field f = cla.getField(col);
                    if (f.getType() == String.class) {
                        f.set(remote, c.getString(col_idx));
                    }
                    else if (f.getType() == int.class) {
                        f.set(remote, c.getInt(col_idx));
                    }
                }
                catch (Exception e) {
                    continue;
                }
            }
            // Each return path closes the cursor itself, because no finally block covers it.
            c.close();
            return remote;
        }
        else {
            c.close();
            return null;
        }
    }

    /**
     * Returns every article number in ascending order. If several rows share a number, the
     * duplicates are kept.
     */
    public ArrayList<Integer> getArticleNumberArray() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("articles", null, null, null, null, null, "article_number");
        ArrayList<Integer> numbers = new ArrayList<>();
        int idx = c.getColumnIndex("article_number");
        while (c.moveToNext()) {
            numbers.add(c.getInt(idx));
        }
        c.close();
        return numbers;
    }
    /**
     * Looks up one crime_family row by id and returns null when it is absent. The row is copied by
     * the same name-to-field reflection as the list readers.
     */
    public SectionRemoteCommon getCrimeFamilyForId(int family_id) {
        SQLiteDatabase db = getReadableDatabase();
        SectionRemoteCommon common;
        Cursor c = db.query("crime_family", null, "id=?", new String[]{Integer.toString(family_id)}, null, null, null);
        String[] columnNames = c.getColumnNames();
        Class cla = SectionRemoteCommon.class;
        if (c.moveToNext()) {
            common = new SectionRemoteCommon();
            for (String col: columnNames) {
                try {
                    int col_idx = c.getColumnIndex(col);
                    Field f = cla.getField(col);
                    if (f.getType() == String.class) {
                        f.set(common, c.getString(col_idx));
                    }
                    else if (f.getType() == int.class) {
                        f.set(common, c.getInt(col_idx));
                    }
                }
                catch (Exception e) {
                    continue;
                }
            }
            c.close();
            return common;
        }
        else {
            c.close();
            return null;
        }
    }


    /**
     * Works the same way as the crime-family lookup, but on the chapters table. Unlike
     * getChaptersForSection, it loads no articles.
     */
    public ChapterRemote getChapterForId(int chapter_id) {
        SQLiteDatabase db = getReadableDatabase();
        ChapterRemote remote;
        Cursor c = db.query("chapters", null, "id=?", new String[]{Integer.toString(chapter_id)}, null, null, null);
        String[] columnNames = c.getColumnNames();
        Class cla = ChapterRemote.class;
        if (c.moveToNext()) {
            remote = new ChapterRemote();
            for (String col: columnNames) {
                try {
                    int col_idx = c.getColumnIndex(col);
                    Field f = cla.getField(col);
                    if (f.getType() == String.class) {
                        f.set(remote, c.getString(col_idx));
                    }
                    else if (f.getType() == int.class) {
                        f.set(remote, c.getInt(col_idx));
                    }
                }
                catch (Exception e) {
                    continue;
                }
            }
            c.close();
            return remote;
        }
        else {
            c.close();
            return null;
        }
    }
}
