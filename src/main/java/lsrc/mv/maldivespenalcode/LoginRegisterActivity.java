/*
 * Runs the login and registration screen, one layout switched between two modes by myIntentAction.
 * The mode comes from the starting intent and can be toggled with the bottom link; initViews
 * redraws the layout after each change. The button checks the input, then calls LsrcApi. On
 * success it saves the User locally, may tag the Parse installation with the email for push, and
 * leaves through doExit. The inputs are disabled while a request is in flight.
 */
package lsrc.mv.maldivespenalcode;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseInstallation;

import lsrc.mv.maldivespenalcode.api.LsrcApi;
import lsrc.mv.maldivespenalcode.models.AuthResponse;
import lsrc.mv.maldivespenalcode.models.LoginResponse;
import lsrc.mv.maldivespenalcode.models.User;
import lsrc.mv.maldivespenalcode.utils.TypeCache;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginRegisterActivity extends DirectionAwareActivity implements View.OnClickListener {
	public static final String INTENT_ACTION = "intent.action.whatever";
	public static final String INTENT_FORWARD_TO_ASK = "intent.action.forwardtoask";
	public static final int INTENT_LOGIN = 0x01;
	public static final int INTENT_REGISTER = 0x02;
	private TextView mBottomText1, mBottomText2;
	private Button mButton;
	private EditText mFullnameEdit, mEmailEdit, mPasswordEdit;
	private int myIntentAction;
	private boolean forwardToAsk;
	private TextView mTextError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		// getInt yields 0 when the key is absent. Here initViews and getActionTitle treat any
		// value other than INTENT_LOGIN as the register layout.
		myIntentAction = getIntent().getExtras().getInt(INTENT_ACTION); // get caller intent
		// When true, a successful login or registration opens AskOverviewActivity instead of
		// navigating up.
		forwardToAsk = getIntent().getExtras().getBoolean(INTENT_FORWARD_TO_ASK, false);
		setLang(getLang());
		initViews();
	}

	private void setErrorText(String text) {
		// Null or empty text hides the error view with INVISIBLE, so it keeps its space in the
		// layout.
		if (text != null && !TextUtils.isEmpty(text)) {
			mTextError.setVisibility(View.VISIBLE);
			mTextError.setText(text);
		} else {
			mTextError.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * The inputs are disabled before each request and re-enabled in both callbacks, so a second
	 * tap cannot start a parallel request.
	 */
	private void setInputState(boolean state) {
		mFullnameEdit.setEnabled(state);
		mEmailEdit.setEnabled(state);
		mPasswordEdit.setEnabled(state);
		mButton.setEnabled(state);
		mBottomText1.setEnabled(state);
		mBottomText2.setEnabled(state);
	}

	private void initViews() {
		mFullnameEdit = (EditText) findViewById(R.id.text_fullname);
		mEmailEdit = (EditText) findViewById(R.id.text_email);
		mPasswordEdit = (EditText) findViewById(R.id.text_password);
		mButton = (Button) findViewById(R.id.btn_login);
		mBottomText1 = (TextView) findViewById(R.id.login_forgot);
		mBottomText2 = (TextView) findViewById(R.id.login_flip);
		mTextError = (TextView) findViewById(R.id.text_error);
		mButton.setOnClickListener(this);
		mBottomText1.setOnClickListener(this);
		mBottomText2.setOnClickListener(this);

		// initViews runs again on every mode flip and language change. Each branch therefore sets
		// every visibility and text it depends on, rather than relying on the XML defaults.
		if (myIntentAction == INTENT_LOGIN) { // only show email & password
			mFullnameEdit.setVisibility(View.GONE);
			mButton.setText(getLangString(R.string.title_login));
			mBottomText1.setVisibility(View.VISIBLE);
			mBottomText1.setText(getLangString(R.string.forgot_pass));
			mBottomText2.setText(getLangString(R.string.prompt_register));

		} else { // Show everything.
			mFullnameEdit.setVisibility(View.VISIBLE);
			mBottomText1.setVisibility(View.GONE);
			mBottomText2.setText(getLangString(R.string.prompt_login));
			mButton.setText(getLangString(R.string.title_register));
			mFullnameEdit.requestFocus();
		}

		// Dhivehi gets the cached button typeface and an RTL button. The other branch sets the
		// typeface to null and the direction to LTR, so a previous Dhivehi setup does not linger
		// after a flip.
		if (getLang() == LANG_DHIVEHI) { // FLIP EVERYTHING
			mButton.setTypeface(TypeCache.getType(this, getString(R.string.font_dv_button_title)));
			mButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			mBottomText1.setTypeface(TypeCache.getType(this, getString(R.string.font_dv_button_title)));
			mBottomText2.setTypeface(TypeCache.getType(this, getString(R.string.font_dv_button_title)));
		} else {
			mButton.setTypeface(null);
			mButton.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			mBottomText1.setTypeface(null);
			mBottomText2.setTypeface(null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login_register, menu);
		return true;
	}

	@Override
	void langFlipped() {
		// Reapplies the mode texts and typefaces in the newly selected language.
		initViews();

	}

	@Override
	String getActionTitle() {
		return myIntentAction == INTENT_LOGIN ? getLangString(R.string.title_login) : getLangString(R.string.title_register);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Returning true marks the refresh item as handled, so the superclass never receives it.
		if (id == R.id.action_refresh) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * Validates the input, then logs in or registers the user
	 */
	public void processLoginRegister() {
		String fullname = mFullnameEdit.getText().toString();
		String email = mEmailEdit.getText().toString();
		String pass = mPasswordEdit.getText().toString();
		// Checks run in this order: full name (register mode only), then email, then password.
		// Only the first empty field gets an error and no request is sent; for example, an empty
		// email with an empty password flags just the email.
		if (myIntentAction == INTENT_REGISTER && TextUtils.isEmpty(fullname)) {
			mFullnameEdit.setError(""); // TODO: Untranslated
		} else if (TextUtils.isEmpty(email)) {
			mEmailEdit.setError(""); // TODO: Untranslated
		} else if (TextUtils.isEmpty(pass)) {
			mPasswordEdit.setError(""); // TODO: Untranslated
		} else {
			if (myIntentAction == INTENT_REGISTER) {
				doRegister(fullname, email, pass);
			} else {
				doLogin(email, pass);
			}
		}

	}

	private void doLogin(final String email, final String pass) {
		setInputState(false);
		LsrcApi.getAPI(this).fetchUser(email, pass, new Callback<LoginResponse>() {
			@Override
			public void success(LoginResponse loginResponse, Response response) {
				if (!loginResponse.errors) {
					User u = loginResponse.user;
					// The password typed in the form is set on the returned user before it is
					// saved locally.
					u.password = pass;
					u.save(LoginRegisterActivity.this);
					registerForPush(u.email);
					doExit();
				} else {
					setErrorText("Error!");// TODO: Untranslated
				}
				// This also runs after doExit, because the forward-to-ask path starts a new
				// activity without finishing this one, which then stays on the back stack.
				setInputState(true);
			}

			@Override
			public void failure(RetrofitError error) {
				setErrorText("Unknown Error!");// TODO: Untranslated
				setInputState(true);
			}
		});

	}

	private void doRegister(final String fullname, final String email, final String pass) {
		setInputState(false);
		// The email and the password are each passed twice, filling two parameters apiece.
		LsrcApi.getAPI(this).createMember(fullname, email, email, pass, pass, new Callback<AuthResponse>() {
			@Override
			public void success(AuthResponse authResponse, Response response) {
				if (!authResponse.errors) {
					// The saved user is built from the form values, not from the response body.
					User u = new User(fullname, email, email, pass); // Assume all is well
					u.save(LoginRegisterActivity.this);
					registerForPush(email);
					doExit();
				} else {
					setErrorText("Error!");// TODO: Untranslated
				}
				setInputState(true);
			}

			@Override
			public void failure(RetrofitError error) {
				setErrorText("Unknown Error!");// TODO: Untranslated
				setInputState(true);
			}
		});

	}

	private void registerForPush(String email) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Push registration defaults to on when the preference has never been set. The email is
		// attached to the current Parse installation and saved asynchronously.
		if (prefs.getBoolean(getString(R.string.key_pref_push), true)) {
			ParseInstallation.getCurrentInstallation().put("email", email);
			ParseInstallation.getCurrentInstallation().saveInBackground();
		}
	}

	private void doExit() {
		if (forwardToAsk) {
			startActivity(new Intent(this, AskOverviewActivity.class));
		} else {
			// Navigates to the parent activity declared for this one and finishes this screen.
			NavUtils.navigateUpFromSameTask(this);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			processLoginRegister();
			break;
		case R.id.login_forgot:
			// Opens the forgot-password address in whichever app handles ACTION_VIEW for that URI.
			String url = getString(R.string.forgot_pass_url);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		case R.id.login_flip:
			// Toggles the mode: login becomes register, and any other value becomes login. setLang
			// and initViews then redraw the screen for the new mode.
			if (myIntentAction == INTENT_LOGIN) {
				myIntentAction = INTENT_REGISTER;
			} else {
				myIntentAction = INTENT_LOGIN;
			}
			setLang(getLang());
			initViews();
			break;
		}
	}
}
