/*
 * Builds one article page from the local database. newInstance stores the article number and
 * language as fragment arguments, and onCreateView reads them back, loads the article, then its
 * chapter by chapter_id and the crime family by the chapter's family_id. Each of the four text
 * views is filled through show, which hides a view whose text is null. For Dhivehi the layout runs
 * right to left and the Thaana typefaces come from TypeCache; for any other language both
 * typefaces are null, so the views keep the default font.
 */
package lsrc.mv.maldivespenalcode.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lsrc.mv.maldivespenalcode.LangFlippable;
import lsrc.mv.maldivespenalcode.R;
import lsrc.mv.maldivespenalcode.db.PenalDB;
import lsrc.mv.maldivespenalcode.models.ArticleRemote;
import lsrc.mv.maldivespenalcode.models.ChapterRemote;
import lsrc.mv.maldivespenalcode.models.SectionRemoteCommon;
import lsrc.mv.maldivespenalcode.utils.TypeCache;

/**
 * One article page: its title and body with the titles of its chapter and crime family, in the
 * language it was created with.
 */
public class ArticleActivityFragment extends Fragment {
    private static final String ARG_NUMBER = "arg.article.number", ARG_LANG = "arg.lang";

    public static ArticleActivityFragment newInstance(int articleNumber, int lang) {
        ArticleActivityFragment f = new ArticleActivityFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_NUMBER, articleNumber);
        b.putInt(ARG_LANG, lang);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_article, container, false);
        // Any language value other than LANG_DHIVEHI is treated as English.
        boolean dv = getArguments().getInt(ARG_LANG) == LangFlippable.LANG_DHIVEHI;
        PenalDB db = new PenalDB(getActivity());
        ArticleRemote a = db.getArticleForNumber(getArguments().getInt(ARG_NUMBER));
        // An unknown article number returns the inflated layout as it is, with no text filled in,
        // rather than failing.
        if (a == null) return v;
        ChapterRemote chapter = db.getChapterForId(a.chapter_id);
        // A missing chapter skips the family lookup, so both the family and chapter titles end up
        // hidden.
        SectionRemoteCommon family = chapter == null ? null : db.getCrimeFamilyForId(chapter.family_id);
        v.setLayoutDirection(dv ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        Typeface title = dv ? TypeCache.getType(getActivity(), getString(R.string.font_dv_asktitle)) : null;
        Typeface body = dv ? TypeCache.getType(getActivity(), getString(R.string.font_dv_askbody)) : null;
        show(v, R.id.article_family, family == null ? null : (dv ? family.title_dv : family.title_en), title);
        show(v, R.id.article_chapter, chapter == null ? null : (dv ? chapter.title_dv : chapter.title_en), title);
        show(v, R.id.article_title, dv ? a.title_dv : a.title_en, title);
        show(v, R.id.article_body, dv ? a.body_dv : a.body_en, body);
        return v;
    }

    /**
     * A null text hides the view with GONE so it takes no space. A null typeface sets the view
     * back to the default font.
     */
    private void show(View root, int id, String text, Typeface type) {
        TextView tv = (TextView) root.findViewById(id);
        tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
        tv.setText(text);
        tv.setTypeface(type);
    }
}
