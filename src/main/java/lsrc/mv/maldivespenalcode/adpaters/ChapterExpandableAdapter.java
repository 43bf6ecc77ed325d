/*
 * Feeds an ExpandableListView with chapters as groups and each chapter's articles as children. It
 * reads straight from the list passed to the constructor. Group and child ids come from
 * chapter_number and article_number, and hasStableIds reports them as stable. Both row kinds
 * inflate the same list_group_item layout and use its accent_bar view and text1 label. Titles are
 * shown in Dhivehi or English according to getLang, which reads LangUtils once and then keeps that
 * value for the adapter's life.
 */
package lsrc.mv.maldivespenalcode.adpaters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import lsrc.mv.maldivespenalcode.LangFlippable;
import lsrc.mv.maldivespenalcode.R;
import lsrc.mv.maldivespenalcode.models.ArticleMeta;
import lsrc.mv.maldivespenalcode.models.Chapter;
import lsrc.mv.maldivespenalcode.utils.LangUtils;
import lsrc.mv.maldivespenalcode.utils.TypeCache;

public class ChapterExpandableAdapter extends BaseExpandableListAdapter {

    private Context _c;
    private ArrayList<Chapter> _data;
    /**
     * -1 marks the language as not yet read; getLang fills it on first use.
     */
    private int mLang = -1;

    public ChapterExpandableAdapter(Context c, ArrayList<Chapter> chapters) {
        _c = c;
        _data = chapters;

    }


    @Override
    public int getGroupCount() {
        return _data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each chapter's articles list must be non-null; an empty list gives a group with no
        // children.
        return _data.get(groupPosition).articles.size();
    }

    @Override
    public Chapter getGroup(int groupPosition) {
        return _data.get(groupPosition);
    }

    @Override
    public ArticleMeta getChild(int groupPosition, int childPosition) {
        return _data.get(groupPosition).articles.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the chapter's own number rather than its position, so duplicate chapter
        // numbers would give duplicate group ids.
        return _data.get(groupPosition).chapter_number;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return _data.get(groupPosition).articles.get(childPosition).article_number;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv;
        View v;
        if (convertView == null)
            convertView = LayoutInflater.from(_c).inflate(R.layout.list_group_item, parent, false);
        v = convertView.findViewById(R.id.accent_bar);
        tv = (TextView) convertView.findViewById(R.id.text1);
        Chapter item = getGroup(groupPosition);
        // A non-null colour string goes through Color.parseColor, so it must be in a form that
        // method accepts, such as a hex string; null falls back to the default accent colour.
        if (item.color != null) {
            v.setBackgroundColor(Color.parseColor(item.color));
        } else {
            v.setBackgroundColor(_c.getResources().getColor(R.color.default_accentbar));
        }
        // Recycled rows are reset to inherit their layout direction from the parent before their
        // text is set.
        convertView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
        tv.setTypeface(TypeCache.getType(_c, _c.getString(R.string.font_dv_list_chapter)));
        if (getLang() == LangFlippable.LANG_DHIVEHI) {
            tv.setText(item.title_dv);
        } else {
            tv.setText(item.title_en);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView tv;
        View v;
        if (convertView == null)
            convertView = LayoutInflater.from(_c).inflate(R.layout.list_group_item, parent, false);
        v = convertView.findViewById(R.id.accent_bar);
        // Children reuse the group layout, so the accent bar is made transparent to hide it on
        // article rows.
        v.setBackgroundColor(_c.getResources().getColor(android.R.color.transparent));
        tv = (TextView) convertView.findViewById(R.id.text1);
        ArticleMeta item = getChild(groupPosition, childPosition);
        convertView.setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
        // The Dhivehi branch sets its own typeface and the English branch clears it with null,
        // because a recycled row may still carry the Dhivehi font; article 12 titled X shows as
        // "12 - X".
        if (getLang() == LangFlippable.LANG_DHIVEHI) {
            tv.setTypeface(TypeCache.getType(_c, _c.getString(R.string.font_dv_list_article)));
            tv.setText(String.valueOf(item.article_number) + " - " + item.title_dv);
        } else {
            tv.setText(String.valueOf(item.article_number) + " - " + item.title_en);
            tv.setTypeface(null);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Once mLang holds zero or more it is returned unchanged, so a language change made elsewhere
     * is not seen by an existing adapter.
     */
    public int getLang() {
        if (mLang < 0) {
            mLang = LangUtils.getLang(_c);
        }
        return mLang;
    }
}
