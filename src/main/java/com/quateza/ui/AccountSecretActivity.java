package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.fingerline.ActFingerline2Activity;
import com.quateza.utils.fingerline.ActFingerlineActivity;
import com.quateza.utils.fingerprint.FingerprintCore;
import com.quateza.utils.fingerprint.KeyguardLockScreenManager;
import com.quateza.utils.fingerprint.SettingsLauncher;
import com.quateza.views.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Account Security Settings Activity
 * Handles fingerline (gesture pattern) and fingerprint authentication settings
 */
public class AccountSecretActivity extends BaseWhiteActivity implements View.OnClickListener {

    // UI Components
    private ImageView backImage;                          // Back button
    private TextView titleView;                           // Screen title
    private Switch fingerlineSwitch;                      // Gesture pattern toggle
    private Switch fingerprintSwitch;                     // Fingerprint authentication toggle
    private Switch faceSwitch;                            // Face recognition toggle (unused)
    private RelativeLayout changeFingerlineLayout;        // Change fingerline button
    private RelativeLayout forgetFingerlineLayout;        // Forget fingerline button
    private RelativeLayout faceLayout;                    // Face setting layout (unused)
    private Button exitButton;                            // Exit button
    private TextView fingerprintGuideTip;                 // Fingerprint guide text

    // Database manager
    private PersonDBManager personDbManager = null;

    // Security managers
    private FingerprintCore fingerprintCore;              // Fingerprint core manager
    private KeyguardLockScreenManager keyguardManager;    // Keyguard lock screen manager

    // Session and account info
    private String session = "";
    /**
     * Every per-account preference key below is this value with a fixed suffix appended. For
     * example, account "u1" gives the keys "u1fingerprint_pwd" and "u1fingerprint".
     */
    private String account = "";

    // Request codes for activity results
    private final int fingerlineRequestCode = 501;        // Fingerline setting request code
    /**
     * Both request codes are final with constant initializers, which is what lets onActivityResult
     * use them as switch case labels. They must stay distinct.
     */
    private final int fingerline2RequestCode = 502;       // Fingerline disable request code

    // Fingerprint operation mode
    private int fingerprintMode = 1;                      // 1 = enable, 2 = disable

    // Dialogs
    private AlertDialog fingerprintDialog = null;         // Fingerprint authentication dialog

    /**
     * Called when the activity is first created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountsecretnext);

        personDbManager = CommonUtils.getPersonDBManager(this);
        session = PrefUtils.getString(this, "session");
        // Must run before initViews, which builds the preference keys from the account.
        account = personDbManager.getPerson().getU_account();

        initViews();
        // The switch listeners use fingerprintCore only on a user tap, so it is set by the time
        // they read it.
        initFingerprint();
    }

    /**
     * Called when the activity is being destroyed
     */
    @Override
    protected void onDestroy() {
        handler.removeMessages(10);
        if (fingerprintCore != null) {
            fingerprintCore.cancelAuthenticate();
        }
        super.onDestroy();
    }

    /**
     * Initialize views and set up click listeners
     */
    private void initViews() {
        // Back button
        backImage = (ImageView) findViewById(R.id.top_back);

        // Title text
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(getIntent().getStringExtra("title"));

        // Switch toggles
        fingerlineSwitch = (Switch) findViewById(R.id.switch_fingerline);
        fingerprintSwitch = (Switch) findViewById(R.id.switch_fingerprint);
        faceSwitch = (Switch) findViewById(R.id.switch_face);

        // Action buttons
        changeFingerlineLayout = (RelativeLayout) findViewById(R.id.rl_changeFingerline);
        forgetFingerlineLayout = (RelativeLayout) findViewById(R.id.rl_forgetFingerline);
        faceLayout = (RelativeLayout) findViewById(R.id.rl_face);
        exitButton = (Button) findViewById(R.id.btn_exit);

        // Set click listeners
        backImage.setOnClickListener(this);
        changeFingerlineLayout.setOnClickListener(this);
        forgetFingerlineLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        // Check and set fingerline (gesture pattern) state
        if (PrefUtils.getValue(getApplicationContext(), account + "fingerprint_pwd").equals("")) {
            // No saved pattern - fingerline is disabled
            fingerlineSwitch.setChecked(false);
            // An empty stored pattern is the only "off" signal for fingerline. The change and
            // forget rows are shown only while a pattern exists.
            changeFingerlineLayout.setVisibility(View.GONE);
            forgetFingerlineLayout.setVisibility(View.GONE);
        } else {
            // Saved pattern exists - fingerline is enabled
            fingerlineSwitch.setChecked(true);
            changeFingerlineLayout.setVisibility(View.VISIBLE);
            forgetFingerlineLayout.setVisibility(View.VISIBLE);
        }

        // Check and set fingerprint (biometric) state
        if (PrefUtils.getValue(getApplicationContext(), account + "fingerprint").equals("")) {
            // Fingerprint is not enabled
            fingerprintSwitch.setChecked(false);
        } else {
            // Fingerprint is enabled
            fingerprintSwitch.setChecked(true);
        }

        // Fingerline switch listener
        fingerlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                // setChecked calls made elsewhere in this class, in onActivityResult and the
                // fingerprint callback, also reach this listener. Only pressed changes start a
                // dialog or a disable flow.
                if (!compoundButton.isPressed()) return;

                if (enabled) {
                    // User wants to enable fingerline - require password confirmation
                    fingerlineSwitch.setChecked(false);  // Reset until confirmed
                    // The switch stays off until the password passes in verifyPassword type 1. It
                    // then stays on only if a pattern gets saved.
                    showPasswordConfirmDialog(1);        // Request type 1
                } else {
                    // User wants to disable fingerline - verify and disable
                    disableFeature(1);                   // Feature type 1
                }
            }
        });

        // Fingerprint switch listener
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                // Same guard as the fingerline switch: programmatic changes are ignored.
                if (!compoundButton.isPressed()) return;

                if (enabled) {
                    // User wants to enable fingerprint - check device support
                    fingerprintSwitch.setChecked(false);  // Reset until confirmed

                    // Check if device supports fingerprint
                    if (fingerprintCore.isSupport()) {
                        // Check if fingerprints are enrolled
                        if (fingerprintCore.isHasEnrolledFingerprints()) {
                            // Show fingerprint authentication dialog
                            fingerprintMode = 1;          // Enable mode
                            // The mode must be set before the dialog opens, because the cancel
                            // button and the success callback both branch on it.
                            showFingerprintDialog();
                        } else {
                            // No fingerprints enrolled - guide to settings
                            compoundButton.setChecked(false);
                            SettingsLauncher.openSettings(AccountSecretActivity.this);
                            ToastUtils.showToast(getApplicationContext(),
                                    R.string.fingerprint_recognition_not_enrolled);
                        }
                    } else {
                        // Device doesn't support fingerprint
                        compoundButton.setChecked(false);
                        ToastUtils.showToast(getApplicationContext(),
                                R.string.fingerprint_recognition_not_support);
                    }
                } else {
                    // User wants to disable fingerprint - require fingerprint confirmation
                    disableFeature(2);                   // Feature type 2
                }
            }
        });
    }

    /**
     * Handle results from fingerline setting activities
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // resultCode is not checked here. The switch and rows follow whether a pattern is
            // stored once setup returns, so a cancelled setup still leaves them matching storage.
            case fingerlineRequestCode:
                // Result from fingerline setup (ActFingerlineActivity)
                if (PrefUtils.getValue(getApplicationContext(), account + "fingerprint_pwd").equals("")) {
                    // No pattern saved
                    fingerlineSwitch.setChecked(false);
                    changeFingerlineLayout.setVisibility(View.GONE);
                    forgetFingerlineLayout.setVisibility(View.GONE);
                } else {
                    // Pattern saved - enable fingerline
                    PrefUtils.putValue(getApplicationContext(), "againlogin", "2");
                    // Written only when a pattern has just been stored. The fingerprint success
                    // path writes the same value.
                    fingerlineSwitch.setChecked(true);
                    changeFingerlineLayout.setVisibility(View.VISIBLE);
                    forgetFingerlineLayout.setVisibility(View.VISIBLE);
                }
                break;

            case fingerline2RequestCode:
                // Result from fingerline disable (ActFingerline2Activity)
                if (resultCode == RESULT_OK) {
                    // Fingerline successfully disabled
                    forgetFingerlineLayout.setVisibility(View.GONE);
                    changeFingerlineLayout.setVisibility(View.GONE);
                    // The stored pattern is cleared only on RESULT_OK. An empty value is what
                    // initViews and the setup result read as fingerline off.
                    PrefUtils.putValue(getApplicationContext(), account + "fingerprint_pwd", "");
                } else {
                    // Verification not completed - pattern is still stored
                    fingerlineSwitch.setChecked(true);
                }
                break;
        }
    }

    /**
     * Handle click events on UI elements
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:  // Back button
                finish();
                break;

            case R.id.rl_changeFingerline:  // Change fingerline button
                // Change and forget both require the login password first. Types 3 and 4 are acted
                // on in verifyPassword.
                showPasswordDialog(3);      // Request type 3
                break;

            case R.id.rl_forgetFingerline:  // Forget fingerline button
                showPasswordDialog(4);      // Request type 4
                break;

            case R.id.btn_exit:  // Exit/logout button
                CommonUtils.requestSessionRelogin(this);
                break;
        }
    }

    /**
     * Show password confirmation dialog
     *
     * @param requestType Request type (1=enable fingerline, 2=enable fingerprint, 3=change fingerline, 4=forget fingerline)
     */
    private void showPasswordConfirmDialog(final int requestType) {
        // Create dialog view
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pop_pwdconfrim, null);

        // Create and configure alert dialog
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(dialogView);
        // The dialog closes only through cancel or after the server accepts the password. On a
        // rejected password it stays open for another try.
        dialog.show();

        // Get dialog views
        final ClearEditText passwordEdit = (ClearEditText) dialogView.findViewById(R.id.et_password);
        TextView confirmButton = (TextView) dialogView.findViewById(R.id.btn_comfrim);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.tv_cancle);

        // Cancel button listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Confirm button listener
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input gets its own message. Otherwise the length must be 6 to 30
                // characters inclusive, so 5 or 31 characters are rejected locally and no request
                // is sent.
                String password = passwordEdit.getText().toString();

                // Validate password
                if (password.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), R.string.nopwd);
                } else if (password.length() < 6 || password.length() > 30) {
                    ToastUtils.showToast(getApplicationContext(), "密码长度应为6至30位");
                } else {
                    // Verify password with server
                    verifyPassword(password, dialog, requestType);
                }
            }
        });
    }

    /**
     * Disable a security feature (requires authentication)
     *
     * @param featureType Feature type (1 = fingerline, 2 = fingerprint)
     */
    private void disableFeature(int featureType) {
        switch (featureType) {
            case 1:  // Disable fingerline (gesture pattern)
                // The switch shows off before verification. The stored pattern is cleared only if
                // ActFingerline2Activity returns RESULT_OK.
                fingerlineSwitch.setChecked(false);

                // Launch fingerline verification activity
                Intent intent = new Intent(getApplicationContext(), ActFingerline2Activity.class);
                startActivityForResult(intent, fingerline2RequestCode);
                break;

            case 2:  // Disable fingerprint
                // Mode 2 makes a successful scan clear the fingerprint flag, and makes cancel put
                // the switch back on.
                fingerprintMode = 2;  // Disable mode
                showFingerprintDialog();
                break;
        }
    }

    /**
     * Show password verification dialog
     *
     * @param requestType Request type (1=enable fingerline, 2=enable fingerprint, 3=change fingerline, 4=forget fingerline)
     */
    public void showPasswordDialog(final int requestType) {
        // Create dialog view
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pop_pwdconfrim, null);
        final ClearEditText passwordEdit = (ClearEditText) dialogView.findViewById(R.id.et_password);

        // Create and configure alert dialog
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(dialogView);
        dialog.show();

        // Get buttons
        TextView confirmButton = (TextView) dialogView.findViewById(R.id.btn_comfrim);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.tv_cancle);

        // Cancel button listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Confirm button listener
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordEdit.getText().toString();

                // Validate password
                if (password.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), R.string.nopwd);
                } else if (password.length() < 6 || password.length() > 30) {
                    ToastUtils.showToast(getApplicationContext(), "密码长度应为6至30位");
                } else {
                    // Verify password with server
                    verifyPassword(password, dialog, requestType);
                }
            }
        });
    }

    /**
     * Verify password with server
     *
     * @param password    User's password
     * @param dialog      Dialog to dismiss on success
     * @param requestType Request type for post-verification action
     */
    private void verifyPassword(String password, final DialogInterface dialog, final int requestType) {
        // The password is form-encoded as a query value. The session is appended exactly as read
        // from preferences.
        HttpRequest.get(this,
                AppConstants.verifyLoginPasswordUrl + session + "&psw=" + encodeQueryValue(password),
                new BaseHttpRequestCallback() {
                    @Override
                    protected void onSuccess(Object result) {
                        handleResponse((String) result);
                    }

                    protected void handleResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Both "em" and "ec" must be present. A missing key throws
                            // JSONException, which is only logged, so the dialog stays open with
                            // no message.
                            String errorMsg = json.getString("em");
                            int errorCode = json.getInt("ec");

                            // Only ec 200 counts as verified. Any other code shows the server's
                            // "em" text and leaves the dialog open.
                            if (errorCode == 200) {
                                // Password verified successfully
                                dialog.dismiss();

                                // Hide keyboard
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        INPUT_METHOD_SERVICE);
                                // Guarded because after the dialog is dismissed no view may hold
                                // focus.
                                if (getCurrentFocus() != null) {
                                    imm.hideSoftInputFromWindow(
                                            getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                                // Execute action based on request type
                                switch (requestType) {
                                    case 1:  // Enable fingerline
                                        // The switch is turned on ahead of pattern setup. The
                                        // fingerlineRequestCode result resets it from storage if
                                        // no pattern ends up saved.
                                        fingerlineSwitch.setChecked(true);
                                        Intent intent1 = new Intent(getApplicationContext(),
                                                ActFingerlineActivity.class);
                                        startActivityForResult(intent1, fingerlineRequestCode);
                                        break;

                                    case 2:  // Enable fingerprint
                                        PrefUtils.putValue(getApplicationContext(),
                                                account + "fingerprint", "true");
                                        fingerprintSwitch.setChecked(true);
                                        break;

                                    // This path does not clear the stored pattern before launching
                                    // setup.
                                    case 3:  // Change fingerline
                                        Intent intent3 = new Intent(getApplicationContext(),
                                                ActFingerlineActivity.class);
                                        startActivityForResult(intent3, fingerlineRequestCode);
                                        break;

                                    case 4:  // Forget fingerline
                                        // The stored pattern is cleared before setup. If setup
                                        // ends without saving, the result handler turns fingerline
                                        // off.
                                        PrefUtils.putValue(getApplicationContext(),
                                                account + "fingerprint_pwd", "");
                                        Intent intent4 = new Intent(getApplicationContext(),
                                                ActFingerlineActivity.class);
                                        startActivityForResult(intent4, fingerlineRequestCode);
                                        break;
                                }
                            } else {
                                // Show error message
                                ToastUtils.showToast(getApplicationContext(), errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // On a network failure only the base handling runs. The dialog stays open
                        // and nothing is written.
                        super.onFailure(errorCode, msg);
                    }
                });
    }

    /**
     * Encode a value for use as a URL query parameter
     */
    private static String encodeQueryValue(String value) {
        try {
            // Form encoding turns spaces into "+" and percent-escapes reserved characters. For
            // example, "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java platform must
            // support, so the catch is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Show fingerprint authentication dialog
     */
    private void showFingerprintDialog() {
        // Create dialog view
        View dialogView = View.inflate(this, R.layout.dialog_fingerprint, null);

        // Create and configure alert dialog
        fingerprintDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Back and outside taps cannot close this dialog. The cancel button is the only way out,
        // and it also stops authentication and restores the switch.
        fingerprintDialog.setCancelable(false);
        fingerprintDialog.setView(dialogView);
        fingerprintDialog.show();

        // Get dialog views
        fingerprintGuideTip = (TextView) dialogView.findViewById(R.id.fingerprint_guide_tip);
        // fingerprintGuideTip is assigned here, before the delayed message 10 runs
        // updateFingerprintStatus one second later and writes to it.
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.tv_cancle);

        // Cancel button listener
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeMessages(10);
                // Cancel restores the switch to its state before the tap: off when enabling, on
                // when disabling.
                if (fingerprintMode == 1) {
                    // Cancel enable fingerprint
                    fingerprintSwitch.setChecked(false);
                    fingerprintCore.cancelAuthenticate();
                    fingerprintDialog.dismiss();
                } else {
                    // Cancel disable fingerprint
                    fingerprintSwitch.setChecked(true);
                    fingerprintCore.cancelAuthenticate();
                    fingerprintDialog.dismiss();
                }
            }
        });

        // Update fingerprint status after a delay
        handler.sendEmptyMessageDelayed(10, 1000);
    }

    /**
     * Initialize fingerprint authentication components
     */
    private void initFingerprint() {
        fingerprintCore = new FingerprintCore(this);
        // The callback is registered before any authentication can start.
        fingerprintCore.setCallback(fingerprintCallback);
        keyguardManager = new KeyguardLockScreenManager(this);
    }

    /**
     * Update fingerprint status and show appropriate guide text
     */
    private void updateFingerprintStatus() {
        // Check if device supports fingerprint
        if (fingerprintCore.isSupport()) {
            // Check if fingerprints are enrolled
            if (fingerprintCore.isHasEnrolledFingerprints()) {
                // Start fingerprint authentication
                fingerprintGuideTip.setText(R.string.fingerprint_recognition_tip);

                // If a session is already running, only the text changes and no second session is
                // started.
                if (fingerprintCore.isAuthenticating()) {
                    // Already authenticating
                    fingerprintGuideTip.setText(R.string.fingerprint_recognition_authenticating);
                } else {
                    // Start authentication
                    fingerprintCore.startAuthenticate();
                }
            } else {
                // No fingerprints enrolled - guide to settings
                SettingsLauncher.openSettings(this);
            }
        } else {
            // Device doesn't support fingerprint
            fingerprintGuideTip.setText(R.string.fingerprint_recognition_not_support);
        }
    }

    /**
     * Handler for fingerprint authentication state updates
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 10 is the only one handled. It is sent from showFingerprintDialog with a
            // 1000 ms delay.
            if (msg.what == 10) {
                updateFingerprintStatus();
            }
            return false;
        }
    });

    /**
     * Callback for fingerprint authentication results
     */
    private FingerprintCore.FingerprintCallback fingerprintCallback = new FingerprintCore.FingerprintCallback() {
        @Override
        public void onAuthenticateSuccess() {
            // Authentication successful
            if (fingerprintDialog != null) {
                fingerprintDialog.dismiss();
            }
            ToastUtils.showToast(getApplicationContext(), R.string.fingerprint_recognition_success);

            // Stop authentication
            fingerprintCore.cancelAuthenticate();

            // The mode picks the write: "true" enables fingerprint and "" disables it, matching
            // the empty check in initViews.
            if (fingerprintMode == 1) {
                // Enable fingerprint
                PrefUtils.putValue(getApplicationContext(), account + "fingerprint", "true");
                // This is the same value the pattern-setup result writes.
                PrefUtils.putValue(getApplicationContext(), "againlogin", "2");
                fingerprintSwitch.setChecked(true);
                fingerprintCore.cancelAuthenticate();
            } else {
                // Disable fingerprint
                fingerprintSwitch.setChecked(false);
                PrefUtils.putValue(getApplicationContext(), account + "fingerprint", "");
            }
        }

        @Override
        public void onAuthenticateFailed(int errorCode) {
            // Authentication failed
            if (fingerprintGuideTip != null) {
                // Null check because the tip exists only once a dialog has been shown. A failed
                // scan keeps the dialog open for another try.
                fingerprintGuideTip.setText(R.string.fingerprint_recognition_failed);
            }
        }

        @Override
        public void onStartAuthenticateResult(boolean hardwareAvailable) {
            // Not used
        }

        @Override
        public void onAuthenticateError(int errorCode) {
            // Not used
        }
    };
}
