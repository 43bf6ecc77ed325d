package lsrc.mv.maldivespenalcode.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import lsrc.mv.maldivespenalcode.LangFlippable;
import lsrc.mv.maldivespenalcode.R;
import lsrc.mv.maldivespenalcode.utils.LangUtils;
import lsrc.mv.maldivespenalcode.utils.ThaanaTextWatcher;
import lsrc.mv.maldivespenalcode.utils.TypeCache;

/**
 * The SendMessageView is a text input with a send button.<br />
 * The button and the sending state are switched using the {@link ViewFlipper} class.
 */
public class SendMessageView extends LinearLayout implements View.OnClickListener {

    private EditText mEdit;
    private Button mButton;
    private ViewFlipper mFlipper;
    private OnSendListener listener;
    private ThaanaTextWatcher mTextWatcher;

    public SendMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate the view and rig it up
        inflate(context, R.layout.widget_sendmessage, this);
        mEdit = (EditText) findViewById(R.id.send_edit1);
        mButton = (Button) findViewById(R.id.send_submit);
        mButton.setOnClickListener(this);
        mFlipper = (ViewFlipper) findViewById(R.id.flipper1);


        // Skipped in the layout editor, where preferences and assets are not reachable.
        if (!isInEditMode()) refreshLayout(context);
    }

    /**
     * Can be called again after a language change, switching the font, input conversion and button
     * text to match the stored language.
     */
    public void refreshLayout(Context context) {
        int lang = LangUtils.getLang(context);

        mButton.setTypeface(TypeCache.getType(context, context.getString(R
                .string.font_dv_navigation_item)));
        if (lang == LangFlippable.LANG_DHIVEHI) {
            // Setup the EditText with its Typeface and Thaana input conversion
            mEdit.setTypeface(TypeCache.getType(context, context.getString(R
                    .string.font_dv_edittext)));
            // One watcher is reused across calls so the later removeTextChangedListener finds the
            // same instance.
            if (mTextWatcher == null) mTextWatcher = new ThaanaTextWatcher();
            // Removed first, so repeated calls with language 0 keep a single registration.
            mEdit.removeTextChangedListener(mTextWatcher);
            mEdit.addTextChangedListener(mTextWatcher);
            mButton.setText(LangUtils.getLangString(context, R.string.send, "dv"));
        } else {
            mEdit.setTypeface(null);
            // mTextWatcher may still be null here when language 0 was never active.
            mEdit.removeTextChangedListener(mTextWatcher);
            mButton.setText(context.getString(R.string.send));
        }
        setLayoutDirection(View.LAYOUT_DIRECTION_INHERIT);
    }


    /**
     * We are only changing 2 different views, so use them both directly
     *
     * @param state true while sending, false when ready to send
     */
    public void setSendAnimation(boolean state) {
        // The flipper is assumed to hold exactly two children, the button and the progress view;
        // the checks on the current child keep repeat calls from flipping past either one.
        if (state && mFlipper.getCurrentView() == mButton) {
            // Sending the message, so gray out and show progress
            mFlipper.showNext();
            mEdit.setEnabled(false);
        } else if (!state && mFlipper.getCurrentView() != mButton) {
            // State for ready to send, so enable the edittext and show send button
            mFlipper.showPrevious();
            mEdit.setEnabled(true);
        }
    }

    public void setOnSendListener(OnSendListener sendListener) {
        listener = sendListener;
    }

    @Override
    public void onClick(View v) {
        // The progress view is shown before the listener runs; the listener is expected to call
        // setSendAnimation(false) to restore the button.
        setSendAnimation(true);
        // Text is passed as entered; empty input is still sent.
        if (listener != null) listener.onSendClicked(mEdit.getText().toString());
    }

    public void clearText() {
        mEdit.getText().clear();
        mEdit.setText("");
    }

    public interface OnSendListener {
        void onSendClicked(String text);
    }
}
