/*
 * Lets the signed-in user set, change or drop a secret crush, made of a name and a phone number
 * kept in default shared preferences under PREF_CRUSH_NAME and PREF_CRUSH_FB_ID. onCreate binds
 * the views and calls loadCrushDetails, which fills the form from those preferences or takes the
 * country code from the SIM. Saving first shows a confirmation popup. It then checks the fields,
 * parses the number to E.164 with libphonenumber and checks profile verification before sending a
 * JSON body with ApiService.updateCrush. Opting out, from the menu or the remove button, calls
 * ApiService.deleteCrush and clears both preferences only in the callback's onObjectUpdated.
 */
package com.welvivia.findmylove;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.callback.ObjectListener;
import app.callback.CallbackDispatcher;
import app.callback.TextActionListener;
import app.callbacks.CrushAgeWatcher;
import app.callbacks.CrushNameFocusListener;
import app.callbacks.CountriesClickListener;
import app.callbacks.SecretCrushCallback;
import app.loader.CountriesLoader;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.SuccessOnlyCallback;
import app.network.ToastOnSuccessCallback;
import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.billing.UserHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateSecretCrushActivity extends AppCompatActivity implements View.OnClickListener {

    public EditText selfFbIdInput;
    public EditText crushNumberInput;
    public EditText crushNameInput;
    public EditText countryCodeInput;

    public TextView updateCrushButton;
    public TextView removeCrushButton;

    public final static int NOT_SET = 0;


    /**
     * onClick builds this value, in E.164 form when parsing succeeds, and sends it as
     * facebookIdCrush. loadCrushDetails uses a local variable with the same name and does not set
     * this field.
     */
    public String crushFbId = null;


    public TextWatcher countryCodeWatcher;

    /**
     * Both preferences must be non-null. A name without a number, or a number without a name,
     * counts as no crush.
     */
    public static boolean hasSecretCrush(Context context) {

        String name=PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_CRUSH_NAME", null);
        String fbId=PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_CRUSH_FB_ID", null);

        if (name != null && fbId != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The activity is used for the progress dialog, the preferences and the toast. listener may be
     * null.
     */
    public static void optOutSecretCrush(final Activity activity, final ObjectListener listener) {

        UiHelper.showProgressDialog(activity, null, R.string.opting_out, false);
        UiHelper.showProgress();
        final String userId = FirebaseAuth.getInstance().getUid();
        ObjectListener callback = new ObjectListener() {

            @Override
            public void onObjectUpdated(Object object) {

                // The stored crush is written only on this path. If onObject runs instead, the
                // preferences keep their values.
                PrefsHelper.putString2(activity, "PREF_CRUSH_NAME", null);
                PrefsHelper.putString2(activity, "PREF_CRUSH_FB_ID", null);

                UiHelper.dismissProgress();

                if (listener != null) {
                    listener.onObjectUpdated(null);
                }
                Toast.makeText(activity, R.string.you_have_been_opted_out_from_secret_crush, Toast.LENGTH_LONG).show();

            }

            // Only the progress dialog closes here. listener is not called and the preferences are
            // kept.
            @Override
            public void onObject(Object object) {
                UiHelper.dismissProgress();
            }


        };

        // The Firebase uid is passed as both the first and the third argument.
        ApiClient.create(ApiService.class)
                .deleteCrush(FirebaseAuth.getInstance().getUid(), UserHelper.getUniqueId(activity), userId)
                .enqueue(new SuccessOnlyCallback(callback));

        // This is set right after enqueueing, without waiting for the request's outcome.
        PrefsHelper.putBoolean2(activity, "PREF_FORCE_QUESTION_FETCH", true);

    }


    public void loadCrushDetails() {

        String crushName=PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_CRUSH_NAME", null);
        String crushFbId=PreferenceManager.getDefaultSharedPreferences(this).getString("PREF_CRUSH_FB_ID", null);

        if (crushName != null && crushFbId != null) {
            removeCrushButton.setVisibility(View.VISIBLE);

            PhoneNumberUtil numberUtil = PhoneNumberUtil.getInstance();
            try {

                // With an empty region, libphonenumber accepts only numbers written with a leading
                // +, which is the form of the E.164 value saved by onClick. Any other value
                // throws, which leaves the number fields as they were while the name is still
                // filled in.
                Phonenumber.PhoneNumber number = numberUtil.parse(crushFbId, "");
                int countryCode = number.getCountryCode();
                countryCodeInput.setText("+" + countryCode);
                crushNumberInput.setText("" + number.getNationalNumber());

            } catch (Exception e) {
                e.printStackTrace();
            }

            crushNameInput.setText(crushName);

        } else {
            removeCrushButton.setVisibility(View.GONE);
        }

        // The user's own number comes from the Firebase account, not from preferences.
        selfFbIdInput.setText(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());

        // Kept in a field so that onActivityResult can detach it before writing the picked code.
        countryCodeWatcher = new CrushAgeWatcher(this);

        countryCodeInput.setOnFocusChangeListener(new CrushNameFocusListener(this));
        countryCodeInput.setOnClickListener(new CountriesClickListener(this));
        TelephonyManager manager = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
        String detectedCountry = manager.getSimCountryIso();
        // The code is filled only while the field is still empty, so a code restored from a saved
        // crush takes priority. Example: a SIM reporting gb becomes GB, libphonenumber gives 44
        // and the field shows +44. An unknown region gives 0 and nothing is written.
        if (detectedCountry != null && countryCodeInput.getText().toString().length() < 1) {
            detectedCountry = detectedCountry.toUpperCase();
            int countryNumber = PhoneNumberUtil.getInstance()
                    .getCountryCodeForRegion(detectedCountry);
            String name = CountriesLoader.countryName(detectedCountry);
            if (name != null && countryNumber != 0 && !name.equals("")) {
                countryCodeInput.setText("+" + countryNumber);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with RESULT_OK is the only case handled. If the country_code extra is
        // missing, +0 is written.
        if (resultCode == RESULT_OK && requestCode == 1) {
            data.getStringExtra("country_name");
            int code = data.getIntExtra("country_code", 0);
            // The watcher is detached before setText so the programmatic change does not reach it.
            countryCodeInput.removeTextChangedListener(countryCodeWatcher);
            crushNumberInput.requestFocus();
            countryCodeInput.setText("+" + code);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_secret_crush);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Secret Crush");

        updateCrushButton = findViewById(R.id.updateCrushButton);
        removeCrushButton = findViewById(R.id.removeCrushButton);

        selfFbIdInput = findViewById(R.id.selfFbIdInput);

        crushNumberInput = findViewById(R.id.crushNumberInput);
        crushNameInput = findViewById(R.id.crushNameInput);
        countryCodeInput = findViewById(R.id.countryCodeText);

        updateCrushButton.setOnClickListener(this);
        removeCrushButton.setOnClickListener(this);
        // This must follow the findViewById calls, since it writes into those fields.
        loadCrushDetails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.fragment_secret_crush, menu);
        // The opt-out item is hidden when no complete crush is stored.
        if (hasSecretCrush(this)) {
            menu.findItem(R.id.action_opt_out_secret_crush).setTitle("Opt out Secret Crush");
        } else {
            menu.findItem(R.id.action_opt_out_secret_crush).setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_opt_out_secret_crush) {

            // On success the form is reloaded, so the remove button hides. Other results go to
            // CallbackDispatcher.
            optOutSecretCrush(this, new ObjectListener() {
                @Override
                public void onObjectUpdated(Object object) {
                    loadCrushDetails();
                }

                @Override
                public void onObject(Object object) {
                    CallbackDispatcher.dispatch(this, object);
                }
            });


        }
        // The super result is returned even for the opt-out item, and the up arrow is left to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == updateCrushButton.getId()) {

            // The update runs in the popup's onTextResult, and its onTextAction does nothing.
            UiHelper.showInfoPopup(this, 3, "You will only be able to edit your Secret Crush details once in very 24 hours. ", "Continue?", null, new TextActionListener() {
                @Override
                public void onTextResult(String text) {

                    final UpdateSecretCrushActivity activity = UpdateSecretCrushActivity.this;
                    boolean fieldsValid = true;

                    // This is set before validation, so it is true even when the checks below
                    // reject the input.
                    PrefsHelper.putBoolean2(activity, "PREF_FORCE_QUESTION_FETCH", true);


                    // The fields are checked in this order: number, then country code, then name.
                    // Only the first empty field gets a toast, and whitespace-only input counts as
                    // empty.
                    if (crushNumberInput.getText().toString().trim().length() < 1) {
                        Toast.makeText(activity.getApplicationContext(), R.string.please_provide_phonenumber, Toast.LENGTH_LONG).show();
                        fieldsValid = false;
                    } else if (countryCodeInput.getText().toString().trim().length() < 1) {
                        Toast.makeText(activity.getApplicationContext(), R.string.please_specify_your_countrycode, Toast.LENGTH_LONG).show();
                        fieldsValid = false;
                    } else if (crushNameInput.getText().toString().trim().length() < 1) {
                        Toast.makeText(activity.getApplicationContext(), R.string.please_provide_crush_name, Toast.LENGTH_LONG).show();
                        fieldsValid = false;
                    } else {

                        String number = crushNumberInput.getText().toString();
                        String code = countryCodeInput.getText().toString().replace("+", "");
                        Phonenumber.PhoneNumber phoneNumber = null;
                        PhoneNumberUtil countryDataProvider = PhoneNumberUtil.getInstance();
                        try {
                            // The "+" is stripped so the code parses as an int; a non-numeric
                            // code, for example "+4a", is rejected like a number that won't parse.
                            String region = countryDataProvider.getRegionCodeForCountryCode(Integer.parseInt(code));
                            // Example: code 44 maps to region GB, so the entered national number
                            // is parsed in that region and stored as +44 followed by its digits.
                            phoneNumber = countryDataProvider.parse(number, region);
                            activity.crushFbId = countryDataProvider.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // When parsing throws, this fallback is kept in crushFbId. phoneNumber
                            // stays null, though, so the check below blocks the request.
                            activity.crushFbId = "+" + code + number;
                        }
                        // Only a successfully parsed number lets the update go through
                        if (phoneNumber != null) {
                            fieldsValid = true;
                        } else {
                            fieldsValid = false;
                        }
                    }
                    if (fieldsValid) {

                        // A missing verification status reads as 0, which counts as not verified.
                        int verificationStatus = PreferenceManager.getDefaultSharedPreferences(activity).getInt("PREF_PROFILE_VERIFICATION_STATUS", 0);
                        if (verificationStatus <= 0) {
                            UiHelper.showNotVerifiedDialog(activity, null);
                        } else {

                            Map<String, String> params = new HashMap<>();
                            params.put("crushName", activity.crushNameInput.getText().toString());
                            params.put("facebookIdSelf", activity.selfFbIdInput.getText().toString());
                            params.put("facebookIdCrush", activity.crushFbId);
                            UiHelper.showProgressDialog(activity, null, R.string.updating_secret_crush, true);
                            UiHelper.showProgress();
                            // The same id is also fetched again inline for the first argument.
                            String userId = FirebaseAuth.getInstance().getUid();

                            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(params).toString());
                            SecretCrushCallback callback = new SecretCrushCallback(activity);

                            // Unlike the opt-out path, nothing here writes the new crush to
                            // preferences. The request result goes to SecretCrushCallback through
                            // ToastOnSuccessCallback.
                            ApiClient.create(ApiService.class)
                                    .updateCrush(FirebaseAuth.getInstance().getUid(), UserHelper.getUniqueId(activity), userId, body)
                                    .enqueue(new ToastOnSuccessCallback(callback, activity));


                        }
                    }
                }

                @Override
                public void onTextAction(String text) {

                }
            });

        }


        if (v.getId() == removeCrushButton.getId()) {
            // No listener is passed, so unlike the menu path the form is not reloaded after opting
            // out from this button.
            optOutSecretCrush(this, null);
        }


    }


}
