/*
 * Walks a verified user through a questionnaire loaded from the server, one question at a time,
 * and submits the chosen options. onCreate first checks the stored verification status. If
 * nearby-only matching is on and no saved location exists, it obtains a location before
 * fetchQuestions runs, asking for permission first when needed. fetchQuestions fills the shared
 * questions list and the savedAnswers map, which showCurrentQuestion and onClick then read and
 * update as currentQuestionIndex moves. On the last question, a confirmation popup sends the
 * answers, and the info button restarts the activity.
 */
package com.welvivia.findmylove;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioButton;
import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioGroup;
import com.welvivia.findmylove.DataTypes.AnswerData;
import com.welvivia.findmylove.DataTypes.QuestionData;

import app.callback.ObjectListener;
import app.callback.TextCallback;
import app.callback.TextActionListener;
import app.callbacks.QuestionnaireUpdateCallback;
import app.text.LocationHelper;
import app.callbacks.LocationResultListener;
import app.billing.UserHelper;
import app.billing.UiHelper;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.JsonResponseCallback;
import app.network.ToastResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questionnaire activity to handle questionnaire answers.
 * Shows the questions and handles the response from server
 * accordingly for both for fresh and already answered questionnaire
 */
public class QuestionnaireActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView questionText;
    public TextView nextButton;
    public TextView infoButton;
    public TextView infoText;
    public ImageView infoImage;
    public TextView errorText;
    public TextView questionStatusText;
    public TextView infoTextTop;
    public TextRadioGroup optionGroup;
    public View infoSection;
    public View errorTextContainer;
    public View questionSection;
    public View questionStatusContainer;
    public View nextButtonArrow;
    public View previousButtonArrow;
    public ProgressBar progressBar;
    /**
     * Filled by fetchQuestions; a question's position here is the key used in savedAnswers and the
     * value held by currentQuestionIndex.
     */
    public List<QuestionData> questions = new ArrayList<>();
    /**
     * Position of the question on screen; showCurrentQuestion reads questions at this index
     * without a bounds check, so callers keep it between 0 and questions.size() - 1.
     */
    public int currentQuestionIndex = 0;
    /**
     * Makes the permission popup act once: whichever callback fires first decides, and later calls
     * are ignored until onCreate resets the flag.
     */
    public boolean locationHandled = false;
    /**
     * Popup callback: onTextResult goes on to request location permission, while onTextAction
     * closes the screen.
     */
    public TextActionListener locationPermissionCallback = new TextActionListener() {
        @Override
        public void onTextResult(String parameters) {
            if (!locationHandled){
                UiHelper.checkLocationPermission(QuestionnaireActivity.this);
            }
            locationHandled = true;
        }

        @Override
        public void onTextAction(String parameters) {
            if (!locationHandled){
                finish();
            }
            locationHandled = true;
        }
    };
    /**
     * Set when any fetched question already has a chosen option; it is sent as the update flag
     * when answers are submitted.
     */
    public boolean hasExistingAnswers = false;
    public boolean isFreshQuestionnaire = false;
    /**
     * Maps a question's position to its zero-based option number; a missing key means unanswered,
     * and reads default to -1.
     */
    public SparseIntArray savedAnswers = new SparseIntArray();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Update Questionnaire");
        LinearLayout cardView = findViewById(R.id.questionnaireCardView);
        questionSection = findViewById(R.id.questionSection);
        // The question area and progress views stay hidden until fetchQuestions has parsed at
        // least one question.
        questionSection.setVisibility(View.GONE);
        questionText = findViewById(R.id.questionText);
        optionGroup = findViewById(R.id.questionOptionGroup);
        nextButton = findViewById(R.id.nextButton);
        previousButtonArrow = findViewById(R.id.previousButtonArrow);
        nextButtonArrow = findViewById(R.id.nextButtonArrow);
        infoSection = findViewById(R.id.infoSection);
        infoImage = findViewById(R.id.infoImage);
        infoText = findViewById(R.id.infoText);
        infoButton = findViewById(R.id.infoButton);
        errorText = findViewById(R.id.errorText);
        errorTextContainer = findViewById(R.id.errorTextContainer);
        infoTextTop = findViewById(R.id.infoTextTop);
        questionStatusText = findViewById(R.id.questionStatusText);
        questionStatusContainer = findViewById(R.id.questionStatusContainer);
        progressBar = findViewById(R.id.questionnaireProgressBar);
        questionStatusContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        infoSection.setVisibility(View.GONE);
        errorTextContainer.setVisibility(View.GONE);

        nextButton.setOnClickListener(this);
        previousButtonArrow.setOnClickListener(this);
        nextButtonArrow.setOnClickListener(this);
        // Reset on each creation so the permission popup's callback can act again.
        locationHandled = false;

        // A status of 0 or less, including the default when the preference is absent, counts as
        // unverified; the dialog's result closes the screen, so no questions are fetched.
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_PROFILE_VERIFICATION_STATUS", 0) <= 0) {
            showErrorMessage(R.string.error_account_not_verified);
            UiHelper.showNotVerifiedDialog(this, new TextCallback() {
                @Override
                public void onTextResult(String s) {
                    finish();
                }
            });
        } else {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("profile_pref_match_only_nearby", false)) {
                Location savedLocation = UiHelper.loadSavedLocation(QuestionnaireActivity.this);
                // A coordinate of exactly 0 counts as missing, so a saved point at (0, 12.5) still
                // triggers a fresh location fetch.
                boolean locationRetrieved = savedLocation.getLatitude() != 0 && savedLocation.getLongitude() != 0;
                if (!locationRetrieved) {
                    // When permission is already granted the location is fetched directly;
                    // otherwise the popup explains why before any request is made.
                    if (UiHelper.checkLocationPermission(getApplicationContext())) {
                        fetchLocation();
                    } else {
                        // explain the reasons to user and ask for permission
                        UiHelper.showInfoPopup(QuestionnaireActivity.this, 5,
                                "Since you have opted for profile matching from your nearby locality only, we need to get access to your current location to find matches for you.",
                                "Questionnaire needs your location", null, locationPermissionCallback);
                    }
                } else {
                    // A usable saved location lets the questions load straight away.
                    fetchQuestions();
                }
            } else {
                fetchQuestions();
            }


        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is handled; results for any other code are ignored.
        switch (requestCode) {
            case 9877:
                boolean permissionsGranted = true;
                // Every requested permission must be granted; a single denial closes the screen
                // instead of fetching the location.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                        break;
                    }
                }
                if (permissionsGranted) {
                    // request the updated location here
                    fetchLocation();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * fetches the phone's current location, then loads the questions
     */
    public void fetchLocation() {
        // The progress dialog stays up until one of the listener's two callbacks dismisses it.
        UiHelper.showProgressDialog(this, null, R.string.fetching_your_location, true);
        UiHelper.showProgress();
        ObjectListener listener = new ObjectListener() {

            @Override
            public void onObject(Object object) {
                // location could not be retrieved
                UiHelper.dismissProgress();
                finish();
            }

            @Override
            public void onObjectUpdated(Object object) {
                // Questions are only requested once a location update has arrived.
                UiHelper.dismissProgress();
                fetchQuestions();
            }
        };

        LocationHelper locationHelper = new LocationHelper();
        // If location is unavailable no request is made, and the failure path closes the screen.
        if (locationHelper.isLocationAvailable(this)) {
            locationHelper.requestLocationUpdates(new LocationResultListener(this, listener), this, null);
        } else {
            listener.onObject(null);
        }
    }

    /**
     * fetches the questions from the server, together with any options already chosen
     */
    public void fetchQuestions() {
        // With no network, a toast and the info section are shown, and the section's refresh
        // button restarts the activity through onClick.
        if (!UiHelper.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
            showInfoMessage(R.string.no_network_connection, R.drawable.ic_network_off, R.string.refresh);
            return;
        }
        UiHelper.showProgressDialog(this, null, R.string.fetching_questions_for_you, true);
        UiHelper.showProgress();
        // Same value as the first argument of the request below; both come from the current
        // Firebase user.
        String userId = FirebaseAuth.getInstance().getUid();
        ObjectListener listener = new ObjectListener() {
            @Override
            public void onObject(Object object) {
               // not used
            }

            @Override
            public void onObjectUpdated(Object object) {
                UiHelper.dismissProgress();
                // Both collections are cleared first so that a repeated response replaces the
                // earlier data rather than adding to it.
                questions.clear();
                savedAnswers.clear();
                JSONObject jsonObject = (JSONObject) object;
                try {
                    jsonObject.getBoolean("unAnswered");
                    isFreshQuestionnaire = jsonObject.getBoolean("isFresh");
                    JSONArray jsonArray = jsonObject.getJSONArray("questions");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject questionData = jsonArray.getJSONObject(i);
                        QuestionData questionDataObject = new QuestionData();
                        if (questionData.has("optionNo")) {
                            questionDataObject.question = questionData.getString("question");
                        }
                        questionDataObject.id = questionData.getInt("id");
                        JSONArray options = questionData.getJSONArray("options");
                        questionDataObject.options.clear();
                        for (int j = 0; j < options.length(); j++) {
                            String option = options.getString(j);
                            questionDataObject.options.add(option);
                        }
                        // An optionNo of -1 means no earlier answer; any other value is stored
                        // under the question's position, not its id, so an entry at position 2
                        // with optionNo 1 stores {2: 1} and later pre-selects the second button.
                        int selectedOption = questionData.getInt("optionNo");
                        if (selectedOption != -1) {
                            hasExistingAnswers = true;
                            savedAnswers.put(i, selectedOption);
                        }
                        // A missing field makes a getter throw JSONException, which stops parsing;
                        // the questions added before that point are still shown below.
                        questions.add(questionDataObject);
                    }
                } catch (JSONException error) {
                    UiHelper.dismissProgress();
                    error.printStackTrace();
                }
                // The question UI only becomes visible when at least one question was parsed;
                // otherwise it stays hidden.
                if (questions != null && questions.size() > 0) {
                    showCurrentQuestion();
                    questionSection.setVisibility(View.VISIBLE);
                    questionStatusContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        };
        ApiService apiService = ApiClient.create(ApiService.class);
        // The hasExistingAnswers sent here reflects the state before this response is parsed.
        apiService.getPendingQuestions(FirebaseAuth.getInstance().getUid(), UserHelper.getUniqueId(this), userId, hasExistingAnswers)
                .enqueue(new JsonResponseCallback(listener));
    }


    public boolean isOptionSelected() {
        // True only when the group's checked id resolves to a view in this activity.
        TextRadioButton radioButton = findViewById(optionGroup.getCheckedRadioButtonId());
        return radioButton != null;
    }
    public void saveSelectedOption(){
        if (isOptionSelected()) {
            // option button ids start at 100
            int selectedRadioBtnId = optionGroup.getCheckedRadioButtonId();
            // Reverses the id scheme from showCurrentQuestion: a checked id of 102 is stored as
            // option 2 for the current question. With nothing checked, any earlier stored answer
            // is kept.
            savedAnswers.put(currentQuestionIndex, selectedRadioBtnId - 100);
        }
    }
    public void showErrorMessage(Integer message) {
        // The error stays visible until showCurrentQuestion hides it on the next question change.
        errorTextContainer.setVisibility(View.VISIBLE);
        errorText.setText(message);
    }

    public void showCurrentQuestion() {
        QuestionData currentQuestion = questions.get(currentQuestionIndex);
        questionText.setText(currentQuestion.question);
        // The previous question's buttons and check state are removed before this question's
        // buttons are built.
        optionGroup.removeAllViewsInLayout();
        optionGroup.clearCheck();
        for (int i = 0; i < currentQuestion.options.size(); i++) {
                TextRadioButton radioButton = new TextRadioButton(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, UiHelper.dpToPx(this, 5.0f), 0, UiHelper.dpToPx(this, 5.0f));
                radioButton.setLayoutParams(layoutParams);
                Drawable buttonDrawable = ContextCompat.getDrawable(this, R.drawable.material_radiobutton_round);
                radioButton.setBackground(buttonDrawable);
                radioButton.setText(currentQuestion.options.get(i));
                radioButton.setClickable(true);
                radioButton.setFocusable(true);
                radioButton.setBackgroundResource(R.drawable.material_radiobutton_round);
                // Ids are reused for every question and tie each button back to its option index,
                // which saveSelectedOption recovers by subtracting 100.
                radioButton.setId(100 + i);
                // Unanswered questions yield -1, which never matches an option index, so no button
                // is restored.
                int selectedOption = savedAnswers.get(currentQuestionIndex, -1);
                optionGroup.addView(radioButton);
                if (selectedOption == i) {
                    // The click runs after addView, once the button belongs to the group, to
                    // restore the stored choice.
                    radioButton.performClick();
                }

        }
        // last question
        if (currentQuestionIndex == questions.size() - 1) {
            // On the last question the next button stays visible but reads submit, and onClick
            // sends answers instead of advancing.
            nextButton.setVisibility(View.VISIBLE);
            nextButtonArrow.setVisibility(View.VISIBLE);
            previousButtonArrow.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.submit);
        } else {
            nextButton.setText(R.string.next);
            if (currentQuestionIndex + 1 >= questions.size()) {
                nextButton.setVisibility(View.GONE);
                nextButtonArrow.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                nextButtonArrow.setVisibility(View.VISIBLE);
            }
        }
        if (currentQuestionIndex <= 0) {
            // The previous arrow is hidden on the first question, so onClick cannot move the index
            // below 0.
            previousButtonArrow.setVisibility(View.INVISIBLE);
        } else {
            previousButtonArrow.setVisibility(View.VISIBLE);
        }
        // Percentage of the way through, truncated: question 3 of 8 gives 300 / 8 = 37.5, shown as
        // 37, and the last question always gives 100.
        int progress = (int)((100f * (currentQuestionIndex + 1)) / questions.size());
        progressBar.setProgress(progress);
        questionStatusText.setText("Question " + (currentQuestionIndex + 1) + " of " + questions.size());
        errorTextContainer.setVisibility(View.GONE);
    }

    public void showInfoMessage(Integer infoMessage, Integer infoImageId, Integer infoButtonTextId) {
        // Each null argument hides its view and each non-null one sets it; views hidden here are
        // never made visible again by this method.
        infoSection.setVisibility(View.VISIBLE);
        if (infoMessage != null) {
            infoText.setText(infoMessage);
        } else {
            infoText.setVisibility(View.GONE);
        }
        if (infoButtonTextId != null) {
            infoButton.setText(infoButtonTextId);
            // The button's clicks go to onClick, whose info branch restarts the activity.
            infoButton.setOnClickListener(this);
        } else {
            infoButton.setVisibility(View.GONE);
        }
        if (infoImageId != null) {
            infoImage.setImageResource(infoImageId);
        } else {
            infoImage.setVisibility(View.GONE);
        }
    }


    /**
     * onClick listener for the next, submit, previous and info buttons
     */
    @Override
    public void onClick(View view) {

        // The next text and the next arrow behave the same.
        if (view.getId() == nextButton.getId() || view.getId() == nextButtonArrow.getId()) {
            // The current choice is stored before advancing or submitting, so savedAnswers
            // includes the question on screen.
            saveSelectedOption();
            if (currentQuestionIndex == questions.size() - 1) {
                // last question
                UiHelper.showInfoPopup(QuestionnaireActivity.this, 3,
                        "You will only be able to update Questionnaire once in very 24 hours. ", "Continue?",
                        null, new TextActionListener() {
                            @Override
                            public void onTextResult(String parameters) {
                                // Captured when the user confirms, so the request and the callback
                                // both get the value from the latest fetch.
                                boolean isUpdate = hasExistingAnswers;
                                // The status is read again at confirmation; an unverified user
                                // gets the error and the dialog, and nothing is sent.
                                if (PreferenceManager.getDefaultSharedPreferences(QuestionnaireActivity.this).getInt("PREF_PROFILE_VERIFICATION_STATUS", 0) <= 0) {
                                    showErrorMessage(R.string.error_account_not_verified);
                                    UiHelper.showNotVerifiedDialog(QuestionnaireActivity.this, null);
                                } else {

                                    // submit questionnaire here
                                    ArrayList<AnswerData> answerDataArrayList = new ArrayList<>();
                                    // Submission needs one stored answer per question; with 8
                                    // questions and 7 answers nothing is sent and no message
                                    // appears.
                                    boolean allQuestionsAnswered = savedAnswers.size() == questions.size();
                                    if (allQuestionsAnswered) {
                                        for (int index = 0; index < savedAnswers.size(); index++) {
                                            AnswerData answerData = new AnswerData();
                                            // The loop counter serves both as the savedAnswers key
                                            // and as the question position, pairing each option
                                            // number with that question's id.
                                            answerData.optionNo = savedAnswers.get(index);
                                            answerData.questionId = questions.get(index).id;
                                            answerDataArrayList.add(answerData);
                                        }


                                        UiHelper.showProgressDialog(QuestionnaireActivity.this, null, R.string.updating, false);
                                        UiHelper.showProgress();
                                        String userId = FirebaseAuth.getInstance().getUid();
                                        QuestionnaireUpdateCallback updateCallback = new QuestionnaireUpdateCallback(QuestionnaireActivity.this, isUpdate);


                                        ApiService apiService = ApiClient.create(ApiService.class);
                                        apiService.updateAnswers(
                                                FirebaseAuth.getInstance().getUid(), UserHelper.getUniqueId(QuestionnaireActivity.this), userId, isUpdate, answerDataArrayList)
                                                .enqueue(new ToastResultCallback(updateCallback, QuestionnaireActivity.this));

                                    }
                                }
                            }

                            // Dismissing the popup this way leaves the user on the last question
                            // with answers unchanged.
                            @Override
                            public void onTextAction(String parameters) {

                            }
                        });
            } else {
                // Moving forward requires a checked option; otherwise an error is shown and the
                // index stays the same.
                if (isOptionSelected()) {
                    currentQuestionIndex++;
                    showCurrentQuestion();
                } else {
                    showErrorMessage(R.string.error_please_choose_an_option);
                }

            }
        } else if (view.getId() == previousButtonArrow.getId()) {
            // Going back stores whatever is checked but does not require a selection.
            saveSelectedOption();
            currentQuestionIndex--;
            showCurrentQuestion();
        } else if (view.getId() == infoButton.getId()) {
            // Restarting reruns all of onCreate's verification, location and fetch steps.
            Intent restartActivityIntent = new Intent(this, QuestionnaireActivity.class);
            startActivity(restartActivityIntent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the notice follows the status stored at that moment: shown in
        // red while unverified, hidden otherwise.
        boolean pendingUserVerification = PreferenceManager.getDefaultSharedPreferences(this).getInt("PREF_PROFILE_VERIFICATION_STATUS", 0) <= 0;
        if (pendingUserVerification) {
            infoTextTop.setText(R.string.verification_pending_description);
            infoTextTop.setTextColor(ContextCompat.getColor(this, R.color.red_black));
        }else{
            infoTextTop.setVisibility(View.GONE);
        }
    }
}
