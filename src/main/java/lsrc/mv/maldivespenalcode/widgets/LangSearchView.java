/*
 * Sets up a support SearchView's input field once, at construction, from the stored language
 * preference. The field always gets the action-bar Thaana font. For Dhivehi, the search plate is
 * laid out right-to-left, typed text passes through a ThaanaTextWatcher and the hint uses the "dv"
 * string variant.
 */
package lsrc.mv.maldivespenalcode.widgets;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.view.View;

import lsrc.mv.maldivespenalcode.LangFlippable;
import lsrc.mv.maldivespenalcode.R;
import lsrc.mv.maldivespenalcode.utils.LangUtils;
import lsrc.mv.maldivespenalcode.utils.ThaanaTextWatcher;
import lsrc.mv.maldivespenalcode.utils.TypeCache;

/**
 * Extends a default SearchView element to change text and layout direction accordingly to the
 * currently selected language.
 */
public class LangSearchView extends android.support.v7.widget.SearchView {

    public LangSearchView(Context context) {
        super(context);

        // Setup text properties
        SearchView.SearchAutoComplete sview = (SearchAutoComplete) findViewById(R.id
                .search_src_text);


        // In the layout editor none of this setup runs, so the preview shows a plain SearchView.
        if (!isInEditMode()) {
            int lang = LangUtils.getLang(context);
            sview.setTypeface(TypeCache.getType(context, context.getString(R.string.font_dv_actionbar_title)));
            if (lang == LangFlippable.LANG_DHIVEHI) {
                findViewById(R.id.search_plate).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                sview.addTextChangedListener(new ThaanaTextWatcher());
                // If no suffixed hint resource exists, getLangString falls back to the plain hint.
                setQueryHint(LangUtils.getLangString(context, R.string.search_hint, "dv"));
            } else
                setQueryHint(context.getString(R.string.search_hint));
        }
    }

}
