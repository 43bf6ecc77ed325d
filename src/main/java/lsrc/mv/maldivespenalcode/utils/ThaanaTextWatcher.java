package lsrc.mv.maldivespenalcode.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Turns Latin letters typed into a field into Thaana with the phonetic keyboard mapping.
 */
public class ThaanaTextWatcher implements TextWatcher {
    /**
     * Set while this watcher rewrites the text, so its own change is not converted again.
     */
    private boolean mChanging;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mChanging) return;
        // Converts the whole text every time, so pasted Latin text is converted too.
        String transposed = ThaanaConversions.transposePhoneticSegha(s).toString();
        // Replacing only when something changed keeps Thaana-only edits from starting another
        // change.
        if (!transposed.contentEquals(s)) {
            mChanging = true;
            // replace calls afterTextChanged again from here; the flag makes that call return at
            // once.
            s.replace(0, s.length(), transposed);
            mChanging = false;
        }
    }
}
