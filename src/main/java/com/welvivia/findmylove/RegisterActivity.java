/*
 * Runs a two-step phone sign-up screen with Firebase phone authentication. The user enters a
 * country code and number, confirms it in a dialog, and receives an SMS code, then types that code
 * to sign in. Firebase callbacks store verificationId and resendToken, which the verify and resend
 * click handlers read later, while formattedPhone is set during number validation and reused by
 * the send and resend paths. nextButton's tag records which step is visible, so one click handler
 * serves both steps. The country label follows the code field through a text watcher, the country
 * picker result and the SIM country.
 */
package com.welvivia.findmylove;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.callbacks.NegativeDialogListener;
import app.callbacks.PositiveDialogListener;
import app.callbacks.RegistrationCompleteListener;
import app.callback.TextActionListener;
import app.loader.CountriesLoader;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.NoOpCallback;
import app.text.LocaleUtils;
import app.text.MessageFormatter;
import app.billing.UiHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class RegisterActivity extends AppCompatActivity {
    public EditText phoneInput, codeInput, countryCodeInput;
    public TextView verificationInfoText, resendButton, countryText, editNumberText, smsTimerText;
    public Button nextButton;
    /**
     * verificationId stays null until onCodeSent stores it; formattedPhone stays null until Next
     * has been pressed once with a non-empty number and code.
     */
    public String verificationId, formattedPhone = null;
    public Spinner statsSpinner;
    public FirebaseAuth auth;
    public TextWatcher countryCodeWatcher;
    public LocaleUtils localeHelper = new LocaleUtils();
    public TextView errorText;
    public View errorContainer;
    public CircularImageView logoImage;
    public LinearLayout numberInputSection, verificationSection;
    /**
     * One callbacks object is shared by the first send in startPhoneVerification and by the resend
     * button, so both report through the same handlers.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    public PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Created on the first countdown and reused afterwards, so at most one timer instance exists.
     */
    public CountDownTimer resendTimer;
    public static final int DEFAULT_FLAGS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout inflates with the chosen
        // language; the stored value is compared again in onResume to detect a change.
        LocaleUtils.applyLocale(this, localeHelper.locale = LocaleUtils.getPreferredLocale(this));
        setContentView(R.layout.activity_register);

        if(savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
        logoImage = findViewById(R.id.logoFab);
        auth = FirebaseAuth.getInstance();
        statsSpinner = findViewById(R.id.statsSpin);
        nextButton = findViewById(R.id.reg_next_button);
        resendButton = findViewById(R.id.reg_resend_button);
        // The underline flag is OR-ed into the existing paint flags so the other flags are kept.
        resendButton.setPaintFlags(resendButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        phoneInput = findViewById(R.id.phnumber);
        codeInput = findViewById(R.id.codetextdata);
        countryCodeInput = findViewById(R.id.countrycode);
        countryText = findViewById(R.id.countrySpinner);
        countryText.setText(MessageFormatter.applyMarkdownStyles(this, "-"+getString(R.string.choose_country)+"-", true));
        numberInputSection = findViewById(R.id.numberInputSection);
        verificationSection = findViewById(R.id.verificationSection);
        editNumberText = findViewById(R.id.editNumber);
        editNumberText.setPaintFlags(editNumberText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        errorText = findViewById(R.id.errorText);
        errorContainer = findViewById(R.id.errorTextContainer);
        verificationInfoText = findViewById(R.id.verificationInfoText);
        smsTimerText = findViewById(R.id.smsTimerText);
        // Puts resend and next into their enabled state and hides the timer text; it must run
        // after the three views are looked up, because it touches them.
        setResendTimer(true);
        // The screen always starts on the number step with the code step removed from layout.
        numberInputSection.setVisibility(View.VISIBLE);
        verificationSection.setVisibility(View.GONE);

        // Invoked by nextButton instead of the number flow whenever its tag is set, i.e. while the
        // code step is showing.
        View.OnClickListener verifyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // verificationId is set only in onCodeSent, so null means no code has been requested
                // in this session. The user is sent back to number entry instead of building a
                // credential from nothing.
                if(verificationId == null) {
                    toggleSection(false);
                    return;
                }
                // An empty code shows the inline error and makes no Firebase call.
                if(!TextUtils.isEmpty(codeInput.getText())) {
                    // The first argument is the string passed to onCodeSent, which is stored in
                    // verificationId, not the number the user typed (that one is formattedPhone).
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, codeInput.getText().toString());
                    signInWithCredential(RegisterActivity.this, credential);
                }else {
                    errorContainer.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText("Enter the code.");
                }

            }
        };


        editNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleSection(false);
            }
        });
        MessageFormatter.tintCompoundDrawables(new WeakReference<>(editNumberText),
                0, ContextCompat.getColor(this, R.color.colorAccent));
        MessageFormatter.tintCompoundDrawables(new WeakReference<>(countryText),
                0, ContextCompat.getColor(this, R.color.colorPrimary));
        // Position 0 is skipped; other positions read countrys_result at the same index, so that
        // array needs at least as many entries as the spinner.
        statsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if(position==0) {
                }else {
                    final String countryName = getResources().getStringArray(R.array.countrys_result)[position];
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(final String verificationId, final PhoneAuthProvider.ForceResendingToken verificationToken) {
                // Switches to the code step first, so the code field is on screen by the time the
                // toast appears.
                toggleSection(true);
                // The second argument of onCodeSent goes into the field named resendToken, and the first
                // goes into verificationId. The verify and resend paths read them under those field
                // names, so both assignments must stay paired this way.
                resendToken = verificationToken;
                RegisterActivity.this.verificationId = verificationId;
                Toast.makeText(RegisterActivity.this, R.string.otp_dispached, Toast.LENGTH_SHORT).show();
                // Starts the 59-second countdown that keeps resend disabled after each sent code.
                setResendTimer(false);
            }

            @Override
            public void onVerificationCompleted(final PhoneAuthCredential credential) {
                // Automatic verification fills in the code for display and disables Next, so a
                // second manual sign-in can't be started while this one runs.
                codeInput.setText(credential.getSmsCode());
                nextButton.setEnabled(false);
                signInWithCredential(RegisterActivity.this, credential);
                Toast.makeText(RegisterActivity.this, R.string.verification_complete, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onVerificationFailed(final FirebaseException e) {
                // Network and throttling failures only show a toast; every other failure is also
                // reported through notifyAdmin, with newlines replaced by spaces and the response
                // ignored by NoOpCallback.
                if (e instanceof FirebaseNetworkException) {
                    Toast.makeText(RegisterActivity.this, R.string.no_network_connection, Toast.LENGTH_LONG).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Toast.makeText(RegisterActivity.this, getText(R.string.verification_failed_too_many_requests), Toast.LENGTH_SHORT).show();
                } else {
                    ApiClient.create(ApiService.class).notifyAdmin("Auth Err: "+e.getClass().getName(), (e.getMessage()+" \n "+e.toString()).replaceAll("\n", " ")).enqueue(new NoOpCallback());
                    Toast.makeText(RegisterActivity.this, getText(R.string.verification_failed), Toast.LENGTH_SHORT).show();
                }
            }

        };
        /**
         * Start authentication.
         */
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override



            /**
             * this method is working to verify the number and find the code to send sms to phonenumber.
             * fire-base works for us.
             *
             *
             */
            public void onClick(final View v) {
                // The tag is 1 only while the code step is shown (set in toggleSection(true),
                // cleared in toggleSection(false)), so a non-null tag routes the click to code
                // verification.
                if(nextButton.getTag() != null) {
                    verifyClickListener.onClick(v);
                    return;
                }

                final String number = phoneInput.getText().toString();
                final String cc = countryCodeInput.getText().toString();
                final PhoneNumberUtil numberUtil;
                if(TextUtils.isEmpty(phoneInput.getText())) {
                    Toast.makeText(RegisterActivity.this, R.string.please_provide_phonenumber, Toast.LENGTH_LONG).show();
                    return;
                }
                // A code shorter than two characters is rejected, so "+1" passes but a lone "+" or
                // "4" does not.
                if (TextUtils.isEmpty(countryCodeInput.getText()) || countryCodeInput.getText().toString().length() < 2) {
                    Toast.makeText(RegisterActivity.this, R.string.please_specify_your_countrycode, Toast.LENGTH_LONG).show();
                    return;
                }

                numberUtil = PhoneNumberUtil.getInstance();
                final String selectedCountryName = countryText.getText().toString();
                String regionCode = null;
                Phonenumber.PhoneNumber phoneNum = null;
                try {
                    // The plus sign is stripped before parsing, so "+44" becomes 44 when looking up
                    // the region code. Earlier checks only guarantee at least two characters, such
                    // as "+1"; a code that is not a number leaves phoneNum null like a bad number.
                    final String selectedNameCode = numberUtil.getRegionCodeForCountryCode(Integer.parseInt(cc.replaceAll("\\+", "")));
                    phoneNum = numberUtil.parse(number, selectedNameCode);
                    formattedPhone = numberUtil.format(phoneNum, PhoneNumberUtil.PhoneNumberFormat.E164);
                } catch (Exception e) {
                    e.printStackTrace();
                    formattedPhone = cc + number;
                }
                if(phoneNum != null) {
                    // This is the code parsed from the number, which can differ from the typed
                    // code when the number itself starts with its own "+" prefix.
                    final int countryCode = phoneNum.getCountryCode();

                    // Get the regionCode (if there are multiple countries
                    // which have the same country code, the country for which the number
                    // is valid is returned )
                    final List<String> regionCodes = numberUtil.getRegionCodesForCountryCode(countryCode);
                    if (regionCodes.isEmpty()) {
                        Log.i("RegisterActivity", "Missing/invalid country_code (" + countryCode + ")");
                    } else if (regionCodes.size() != 1) {
                        for (final String candidate : regionCodes) {
                            final boolean matches = numberUtil.isValidNumberForRegion(phoneNum, candidate);
                            if (matches) {
                                regionCode = candidate;
                                break;
                            }
                        }
                    } else {
                        regionCode = regionCodes.get(0);
                    }
                    // Get the metadata of the region
                    boolean isValid = regionCode != null && numberUtil.isValidNumberForRegion(phoneNum, regionCode);
                    // An invalid number gets a warning dialog with a Continue button: Continue
                    // still sends the code to formattedPhone, while OK returns focus to the number
                    // field.
                    if (!isValid) {
                        showAlertDialog(RegisterActivity.this, "Invalid number!", String.format("%s does not seem to be a valid number in %s. Do you still want to continue?", formattedPhone, selectedCountryName), new TextActionListener() {
                            @Override
                            public void onTextResult(final String text) {
                                verificationInfoText.setText(getString(R.string.otp_dispatched_warning, formattedPhone));
                                startPhoneVerification(formattedPhone);
                            }

                            @Override
                            public void onTextAction(final String mobileNumber) {
                                phoneInput.requestFocus();
                            }
                        }, true);
                    }else {
                        // A valid number gets a confirmation dialog; confirmListener carries the
                        // same send and refocus actions as the warning path and is handed to the
                        // positive and negative dialog listener classes.
                        String confirmButtonText = getString(R.string.confirm_with_question);
                        String confirmMessage = getString(R.string.otp_dispatching_warning, formattedPhone);
                        TextActionListener confirmListener = new TextActionListener() {
                            @Override
                            public void onTextResult(final String text) {
                                verificationInfoText.setText(getString(R.string.otp_dispatched_warning, formattedPhone));
                                startPhoneVerification(formattedPhone);
                            }

                            @Override
                            public void onTextAction(final String mobileNumber) {
                                phoneInput.requestFocus();
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                        Spanned title = Html.fromHtml(confirmButtonText);
                        builder.setTitle(title).setMessage(confirmMessage).setIcon(R.drawable.ic_info_dark_orange);
                        builder.setPositiveButton(R.string.confirm_with_question, new PositiveDialogListener(RegisterActivity.this, confirmListener));
                        builder.setNegativeButton(R.string.edit, new NegativeDialogListener(RegisterActivity.this, confirmListener));
                        builder.show();
                    }
                } else {
                    // With no parsed number there is only an OK button and no listener, so nothing
                    // is sent.
                    showAlertDialog(RegisterActivity.this, "Invalid number", String.format("%s is not a valid number.", formattedPhone), null, false);
                }

            }
        });
        /**
         * this is for resend button which will resend sms to given phone number to get verification code.
         */
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Resend does nothing until Next has produced a formattedPhone.
                if(formattedPhone == null) return;
                final PhoneAuthProvider.ForceResendingToken token = resendToken;
                final String phone = formattedPhone;
                PhoneAuthOptions.Builder optionsBuilder = PhoneAuthOptions.newBuilder(auth)
                        .setPhoneNumber(phone)
                        .setTimeout(60L, TimeUnit.SECONDS)
                        .setActivity(RegisterActivity.this)
                        .setCallbacks(callbacks);
                // A non-null token exists only after onCodeSent has run. When it is present, the
                // request is always sent and flagged as forced, skipping the check used on
                // the first send.
                boolean forceResending = token != null;
                if (forceResending) optionsBuilder.setForceResendingToken(token);
                PhoneAuthProvider.verifyPhoneNumber(optionsBuilder.build());
                Toast.makeText(RegisterActivity.this, String.format(getString(R.string.resending_otp_to), phone), Toast.LENGTH_SHORT).show();
                // Re-enables Next, which onVerificationCompleted disables, so the user can submit
                // the newly sent code.
                nextButton.setEnabled(true);
            }
        });
        /**
         * this is for country picker
         */
        final View.OnClickListener countryPickerListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent pickCountryIntent = new Intent(RegisterActivity.this,
                        CountriesListActivity.class);

                startActivityForResult(pickCountryIntent, 1);
            }
        };
        countryText.setOnClickListener(countryPickerListener);
        // Each edit parses the whole field as an integer; Integer.parseInt accepts a leading plus,
        // so "+44" gives 44, while an empty field or a lone "+" fails and resets the label to the
        // choose-country text.
        countryCodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                Integer ccNumber;
                try {
                    ccNumber = Integer.parseInt(s.toString());
                } catch (Exception e) {
                    countryText.setText(MessageFormatter.applyMarkdownStyles(RegisterActivity.this, "-"+getString(R.string.choose_country)+"-", true));
                    return;
                }
                final String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(ccNumber);
                final String countryName = CountriesLoader.countryName(regionCode);
                // When the code maps to no known country name, the label keeps its previous text.
                if(regionCode == null || countryName == null) {
                    return;
                }
                countryText.setText(MessageFormatter.applyMarkdownStyles(RegisterActivity.this, "-"+countryName+"-", true));
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        };
        // The watcher is attached only once the field gains focus, so code set by detectSimCountry
        // or by the picker before that does not trigger a lookup.
        countryCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if(hasFocus) {
                    // removed first, so a field that gains focus again holds one copy only
                    countryCodeInput.removeTextChangedListener(countryCodeWatcher);
                    countryCodeInput.addTextChangedListener(countryCodeWatcher);
                }
            }
        });
        detectSimCountry();
    }

    /**
     * Call phoneAuthProvider to generate otp to verify user
     * @param phoneNumber
     */
    public void startPhoneVerification(final String phoneNumber) {
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(phoneNumber)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(this)
                .setCallbacks(callbacks)
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * Reads the SIM's two-letter country, uppercases it into a region code and fills both the
     * label and the code field, e.g. "gb" gives "GB", code 44 and "+44". It is called at the end
     * of onCreate and again after phone permissions are granted.
     */
    public final void detectSimCountry() {
        final TelephonyManager manager = (TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
        final String simCountry = manager.getSimCountryIso();
        if(simCountry == null || countryCodeInput.getText().toString().length() >= 2) {
            // no SIM country, or a country code was already entered
            return;
        }
        final String nameCode = simCountry.toUpperCase();
        final int countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(nameCode);
        final String countryName = CountriesLoader.countryName(nameCode);
        // getCountryCodeForRegion returns 0 for a region it does not know, so an unknown SIM
        // country leaves the fields untouched.
        if(countryName == null || countryCode == 0 || countryName.equals("")) return;
        countryText.setText(MessageFormatter.applyMarkdownStyles(this, "-"+countryName+"-", true));
        countryCodeInput.setText(String.format("+%s", countryCode));
    }


    /**
     * Sign-in completion is delivered to RegistrationCompleteListener on the main-thread executor. A
     * weak reference to it is also registered with the activity's "TaskOnStopCallback" lifecycle
     * holder, so the activity is not kept alive by the pending task.
     */
    public static void signInWithCredential(RegisterActivity activity, PhoneAuthCredential credential) {
        RegistrationCompleteListener listener = new RegistrationCompleteListener(activity);
        // keep the listener bound to the activity's lifecycle
        // The stop-callback holder is created only if this activity has none yet, so repeated
        // sign-ins share one holder.
        // The list is shared with the lifecycle holder and is guarded by its own lock.
        activity.auth.signInWithCredential(credential).addOnCompleteListener(activity, listener);
    }

    @Override
    public void onDestroy() {
        // tint the compound drawables white
        Drawable[] drawables = countryText.getCompoundDrawables();
        for(Drawable drawable: drawables) {
            if(drawable != null) {
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
            }
        }
        super.onDestroy();
    }

    /**
     * true re-enables resend and Next and hides the timer; false starts or restarts the countdown,
     * greys out and disables resend, and shows the timer text.
     */
    public void setResendTimer(final boolean resetting) {
        if(resetting) {
            resendButton.setEnabled(true);
            resendButton.setTextColor(getResources().getColor(R.color.colorAccent));
            smsTimerText.setVisibility(View.GONE);
            nextButton.setEnabled(true);
            nextButton.setTextColor(getResources().getColor(R.color.white));
        }else {
            // count down until resending is allowed again
            if(resendTimer == null) {
                resendTimer = new CountDownTimer(59000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // The remaining milliseconds are shown as minutes and seconds, e.g. 45000
                        // ms gives "| in 00:45 seconds".
                        smsTimerText.setText(String.format("| in %s seconds", DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))));
                    }

                    public void onFinish() {
                        // When the countdown ends, the same method is called in reset mode, which
                        // enables resend again.
                        setResendTimer(true);
                    }
                };
            }else {
                // Cancelling before start makes a second onCodeSent restart the countdown from 59
                // seconds instead of running two countdowns.
                resendTimer.cancel();
            }
            resendTimer.start();
            resendButton.setEnabled(false);
            resendButton.setTextColor(getResources().getColor(R.color.grey_400));
            smsTimerText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_menu_register, menu);
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the country picker started above.
        if(resultCode == RESULT_OK && requestCode == 1) {
            final String countryName = data.getStringExtra("country_name");
            // A missing extra yields 0, so the code field would then show "+0".
            final int countryCode = data.getIntExtra("country_code", 0);
            // The watcher is removed before setText so the picked country name is not replaced by
            // a lookup from the code; several countries can share one code.
            countryCodeInput.removeTextChangedListener(countryCodeWatcher);
            phoneInput.requestFocus();
            countryText.setText(MessageFormatter.applyMarkdownStyles(RegisterActivity.this, "-"+countryName+"-", true));
            countryCodeInput.setText(String.format("+%s", countryCode));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the preferred locale changed while the activity was in the background, the activity
        // is recreated so onCreate inflates it again in the new language.
        if(!LocaleUtils.getPreferredLocale(this).equals(localeHelper.locale)) {
            LocaleUtils.applyLocale(this, localeHelper.locale);
            this.recreate();
        }


    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 9474 needs every result granted before SIM detection runs; an empty permissions
        // array passes, because the loop never runs.
        if(requestCode == 9474) {
            boolean allAllowed = true;
            for(int i=0; i<permissions.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allAllowed = false;
                    break;
                }
            }
            if(allAllowed) {
                detectSimCountry();
            }
            return;
        }
        switch (requestCode) {
            // Request 100 reacts only to a granted READ_PHONE_NUMBERS entry, checked one
            // permission at a time.
            case 100:
                for(int i=0; i<permissions.length; i++) {
                    final String permission = permissions[i];
                    final int grantResult = grantResults[i];
                    if (permission.equals(Manifest.permission.READ_PHONE_NUMBERS)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            // Permission granted.
                            detectSimCountry();
                        }
                    }
                }
        }

    }

    /**
     * The second argument becomes the HTML-parsed dialog title and the third the body. The OK
     * button is the negative button and calls onTextAction; Continue, added only when
     * makePositiveToPersuade is true, calls onTextResult. A null listener just dismisses the
     * dialog.
     */
    public void showAlertDialog(final Context context, final String dialogMessage, final String dialogTitle, final TextActionListener listener, final boolean makePositiveToPersuade) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Spanned title = Html.fromHtml(dialogMessage);
        builder.setTitle(title).setMessage(dialogTitle).setIcon(R.drawable.ic_danger_red);
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                // Ok Clicked!
                if(listener != null) listener.onTextAction("");
                dialogInterface.dismiss();
            }
        });
        if(makePositiveToPersuade) {
            builder.setPositiveButton(R.string.continue_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    if(listener != null) listener.onTextResult("");
                    dialogInterface.dismiss();
                }
            });
        }

        builder.show();
    }

    /**
     * true shows the code step and false shows the number step, each only if that step is hidden,
     * so repeated calls do nothing. Each direction spins the logo 360 and then 385 degrees, and
     * the reverse direction undoes it with negative angles.
     */
    public void toggleSection(final boolean enterNumber) {
        if(enterNumber && (verificationSection.getVisibility() == View.GONE || verificationSection.getVisibility() == View.INVISIBLE)) {
            int timeOut = 0;
            int pause = 600;
            nextButton.setEnabled(true);
            logoImage.animate().rotationBy(360).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    logoImage.animate().rotationBy(385).setDuration(300).setListener(null).start();
                }
            }).start();
            UiHelper.animateShow(numberInputSection, getApplicationContext(), R.anim.slide_left, pause, timeOut, View.INVISIBLE, new FastOutSlowInInterpolator());
            UiHelper.animateShow(verificationSection, getApplicationContext(), R.anim.slide_left_from_out, pause, timeOut, View.VISIBLE, new FastOutSlowInInterpolator());

            // Setting the tag makes the next Next click verify the code instead of starting a new
            // send.
            nextButton.setTag(1);
            nextButton.setText(R.string.verify_code);
        }else if(!enterNumber && (numberInputSection.getVisibility() == View.GONE || numberInputSection.getVisibility() == View.INVISIBLE)) {
            logoImage.animate().rotationBy(-360).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    logoImage.animate().rotationBy(-385).setDuration(300).setListener(null).start();
                }
            }).start();
            UiHelper.animateShow(verificationSection, getApplicationContext(), R.anim.slide_right, 600, 0, View.INVISIBLE, new FastOutSlowInInterpolator());
            UiHelper.animateShow(numberInputSection, getApplicationContext(), R.anim.slide_right_from_out, 600, 0, View.VISIBLE, new FastOutSlowInInterpolator());
            nextButton.setText(R.string.next);
            // Clearing the tag sends the next Next click back through number validation and a
            // fresh send.
            nextButton.setTag(null);

        }
    }
}
