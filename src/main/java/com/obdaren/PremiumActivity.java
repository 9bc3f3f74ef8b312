/*
 * Signs a user in to the premium service and offers password recovery. onCreate restores the saved
 * email and builds two Handlers that receive results from background tasks. It then either warns
 * that there is no network or, when a token is already stored, goes straight to the premium main
 * screen. doLogin checks and URL-encodes the credentials, shows the progress dialog and starts a
 * LoginTokenTask whose reply reaches loginHandler; on success that handler saves the email and
 * token and opens the splash screen. doForgot opens the recovery dialog, whose OK button starts a
 * ForgotPasswordTask that replies to recoveryHandler.
 */
package com.obdaren;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AppUtils;
import unnamed.ForgotPasswordTask;
import unnamed.LoginTokenTask;
import unnamed.PremiumResponseMessages;

public class PremiumActivity extends Activity {
	private EditText emailField, passwordField;
	private SharedPreferences preferences;
	private Button loginButton;
	
	/**
	 * Static fields that every onCreate reassigns; each task is given whichever Handler exists
	 * when it starts.
	 */
	private static Handler loginHandler, recoveryHandler;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		
		// layout
		setContentView(R.layout.premium);

		emailField = (EditText) findViewById(R.id.txtEmail);
		passwordField = (EditText) findViewById(R.id.txtPassword);

		loginButton = (Button) findViewById(R.id.btnLogin);
		
		
		emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Moves focus to the password field on the Next action or an Enter key-down, but
				// only when a KeyEvent is supplied. Returning false lets the default editor
				// handling run as well.
				if (event != null && (actionId == EditorInfo.IME_ACTION_NEXT || ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) passwordField.requestFocus();
				return false;
			}
		});
		
		
		if (preferences.contains("loginEmail")) emailField.setText(preferences.getString("loginEmail", ""));
		
		loginHandler = new Handler() {
			public final void handleMessage(Message msg) {
				// The tasks reply with the server code in arg1, 1 in arg2 when the server was
				// reached, and the token string in obj.
				int code = msg.arg1;
				boolean connected = (msg.arg2 == 1);
				String token = (String) msg.obj;

				
				// Re-enables the button and closes the progress dialog before checking the
				// outcome, so every reply leaves the form usable again.
				loginButton.setEnabled(true);
				removeDialog(1);
				
				if (connected) {
					// Codes 10 and 11 both count as a successful login; any other code is shown to
					// the user as a message.
					if (code == 10 || code == 11) {
						preferences.edit().putString("loginEmail", emailField.getText().toString().trim()).commit();
						preferences.edit().putString("loginToken", token).commit();
						
						Intent i = new Intent(PremiumActivity.this, PremiumSplashActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						// Passes the launched-from-history flag on to the next screen when this
						// activity received it.
						if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
						
						startActivity(i);
						finish();
					}
					else {
						// A failed login clears the stored token, so a later onCreate will not
						// skip the login form.
						preferences.edit().remove("loginToken").commit(); // remove any existing token
						
						String message = PremiumResponseMessages.getPremiumResponseMessage(PremiumActivity.this, code);
						
						// Falls back to a generic text when the code has no message; for example,
						// an unknown code 42 is formatted into premium_response_code_0 as 42.
						if (message.length() == 0) message = getString(R.string.premium_response_code_0, code);
						
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(getApplicationContext(), getString(R.string.unable_to_connect), Toast.LENGTH_LONG).show();
					Log.e("tracker", "Login failed");
				}
			}
		};
		
		recoveryHandler = new Handler() {
			public final void handleMessage(Message msg) {
				int code = msg.arg1;
				boolean connected = (msg.arg2 == 1);

				
				if (connected) {
					String message = PremiumResponseMessages.getPremiumResponseMessage(PremiumActivity.this, code);
					
					if (message.length() == 0) message = getString(R.string.premium_response_code_0, code);
					
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(getApplicationContext(), getString(R.string.unable_to_connect), Toast.LENGTH_LONG).show();
					Log.e("tracker", "Reset pass failed");
				}
			}
		};
		
		
		// With no network, only dialog 2 is shown and the form stays open; the stored-token
		// shortcut is tried only when connected.
		if (!AppUtils.isNetworkConnected(getApplicationContext())) showDialog(2);
		else {
			// check if we're already logged in
			
			if (preferences.contains("loginToken")) {
				Intent i = new Intent(PremiumActivity.this, PremiumMainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				
				startActivity(i);
				finish();
			}
		}
		
		// A caller can pass tokenError to show why the user was sent back here; -1 means none.
		// This runs even after finish() above.
		int error = getIntent().getIntExtra("tokenError", -1);
		
		if (error != -1) {
			String message = PremiumResponseMessages.getPremiumResponseMessage(PremiumActivity.this, error);
			
			if (message.length() == 0) message = getString(R.string.premium_response_code_0, error);
			
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	public void doForgot(View v) {
		showDialog(3);
	}
	
	public void doLogin(View v) {
		if ((emailField.getText().toString().trim().length() > 5) && passwordField.getText().toString().length() > 3) {
			showDialog(1);
			// Stays disabled until loginHandler handles the reply.
			loginButton.setEnabled(false);
			
			String email = "", pass = "";
			
			try {
				// Encoding keeps characters such as & or @ from breaking the query string; if
				// UTF-8 is unavailable, the raw trimmed text is used.
				email = URLEncoder.encode(emailField.getText().toString().trim(), "UTF-8");
				pass = URLEncoder.encode(passwordField.getText().toString().trim(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				email = emailField.getText().toString().trim();
				pass = passwordField.getText().toString().trim();
			}
			
			String url = String.format("https://www.service.example/premium/ws.php?email=%s&password=%s", email, pass);
			// start() runs the request off the UI thread, and the result comes back through
			// loginHandler.
			new LoginTokenTask(getApplicationContext(), loginHandler, url).start();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// An unknown id returns null.
		Dialog dialog = null;

		switch (id) {
		case 1:
			ProgressDialog progressDialog = new ProgressDialog(this);
			// Cannot be cancelled, so only removeDialog(1) in loginHandler closes it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.please_wait));
			dialog = progressDialog;
			break;
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.no_connection_error))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
					});
			dialog = builder.create();
			break;
		case 3:
			LayoutInflater factory = getLayoutInflater();
			View textEntryView = factory.inflate(R.layout.dialog_pass, null);
			
			final EditText emailRecovery = (EditText)textEntryView.findViewById(R.id.etxtEmailRecovery);
			// Focus and the soft keyboard are requested only when this managed dialog is first
			// built, because showDialog reuses it after that.
			emailRecovery.requestFocus();
	        final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.showSoftInput(emailRecovery, InputMethodManager.SHOW_IMPLICIT);
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.password_recovery_title).setView(textEntryView).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int whichButton) {
					// Needs more than 3 untrimmed characters, or a toast is shown instead; the
					// dialog is cancelled in both cases.
					if (emailRecovery.getText().toString().length() > 3) {
						String email = "";
						
		        		try {
		        			email = URLEncoder.encode(emailRecovery.getText().toString().trim(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							email = emailRecovery.getText().toString().trim();
							e.printStackTrace();
						}
		        		
		        		ForgotPasswordTask forgotPassTask = new ForgotPasswordTask(getApplicationContext(), recoveryHandler, email);
		        		forgotPassTask.start();
					}
					else Toast.makeText(getApplicationContext(), R.string.password_recovery_error, Toast.LENGTH_SHORT).show();
					
					
					dialog.cancel();
				}
			});
			dialog = alert.create();
			break;
		}

		return dialog;
	}
	
}
