/*
 * Collects either general feedback with a smiley rating or a report about a user or ad, and writes
 * it to Firebase Realtime Database. Intent extras pick the mode in onCreate: isReport hides the
 * rating widgets and, for type 2, shows the reported user's card. The send button then either
 * pushes a report under a per-target node or hands the text and rating to the static
 * submitFeedback. submitFeedback and maybeShowRatingPrompt are static, so other screens can call
 * them with any Context, and they report back through TextActionListener and LifecycleListener
 * callbacks. Presence keep-alive is on while the screen is resumed and off while it is paused.
 */
package com.welvivia.findmylove;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.hsalf.smilerating.SmileRating;
import com.vanniktech.emoji.EmojiEditText;

import app.callback.LifecycleListener;
import app.callback.TextActionListener;
import app.billing.UserHelper;
import app.billing.PresenceRegistry;
import app.billing.UiHelper;
import app.chat.adapter.ContactListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedBackReportActivity extends AppCompatActivity {

    public Toolbar toolbar;


    public SmileRating smileRating;
    public TextView ratingInfoText, ratingInfoDescription;
    public TextView editTextMeta, sentButton;
    public EmojiEditText feedbackEditText;
    /**
     * Report kind from the "type" extra, read only when isReport is set: 2 selects the user-report
     * path and card, 3 the ad-report path.
     */
    public int type;
    /**
     * Id of the reported user or ad. Each report is pushed under this key, and for type 2 it is
     * also used to load the user when no serialized user was passed.
     */
    public String targetId;

    public boolean isReport;

    /**
     * Pushes a new child under _feedbacks holding the text, the rating and the signed-in user's
     * id. Because push creates a new key each time, separate submissions never overwrite each
     * other.
     */
    public static void submitFeedback(final Context context, final String feedbackText, final Integer rating, final TextActionListener listener) {

        HashMap<String,Object> hashMap=new HashMap<>();

        if(feedbackText == null || feedbackText.length() < 1) {
            listener.onTextResult("");
        }

        hashMap.put("text",feedbackText);
        // A null rating is stored as -1, so the field is always present in the written map.
        hashMap.put("rating",rating==null?-1:rating.intValue());
        hashMap.put("userid",FirebaseAuth.getInstance().getUid());
        // The progress UI stays up until the write completes, since UiHelper.dismissProgress is
        // called in the completion callback on both outcomes.
        UiHelper.showProgressDialog(context, null,
                R.string.feedback_submitting_description,
                true);


        UiHelper.showProgress();
        final DatabaseReference reference= FirebaseDatabase.getInstance().getReference().child("_feedbacks").push();
        reference.setValue(hashMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        UiHelper.dismissProgress();

                        if(task.isSuccessful()) {

                            // The listener may be null; both outcome branches check before calling
                            // it.
                            if(listener != null) {
                                listener.onTextResult("");
                            }

                            // Good ratings are sent on to the store page
                            if(rating!=null && rating.intValue() > 3) {
                                // Example: a rating of 4 or 5 opens app_play_url with ACTION_VIEW,
                                // while 3, -1 or a null rating finish without leaving the app.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.app_play_url)));
                                context.startActivity(intent);
                            }
                        }
                        else {
                            // On a failed write the user sees a toast and the listener gets
                            // onTextAction instead of onTextResult.
                            Toast.makeText(context,R.string.failed_to_submit_feedback, Toast.LENGTH_SHORT).show();
                            if(listener != null) {
                                listener.onTextAction("");
                            }
                        }
                    }
                });

    }

    // Shows the rating dialog when forced or on every 40th opening, as long as the user has not rated yet
    public static void maybeShowRatingPrompt(final Context context, final LifecycleListener listener,boolean forced) {
        // Both preference reads fall back to defaultValue, so a fresh install counts as unrated
        // with zero openings. A user_rated value of 2 or more suppresses the dialog even when
        // forced.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int rated = sharedPreferences.getInt("user_rated", defaultValue);
        int openingCount = sharedPreferences.getInt("opening_count2", defaultValue);
        if (forced & rated < 2) {
            UiHelper.showRatingDialog(context, listener,forced);
        } else if (rated < 2 && openingCount > 39 && openingCount % 40 == 0) {

            UiHelper.showRatingDialog(context, listener,forced);

        } else if(listener != null) {
            listener.onRatingSkipped();
            listener.onRatingClosed();
            listener.onRatingFinished();
        }
    }

    /**
     * Fallback for both preference reads in maybeShowRatingPrompt.
     */
    public static final int defaultValue = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.feedback_report_activity);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);





        // The views are bound before the mode branch below, which hides or fills them.
        smileRating=findViewById(R.id.smile_rating);
        ratingInfoText=findViewById(R.id.rating_info_text);
        ratingInfoDescription=findViewById(R.id.rating_info_text_description);
        editTextMeta=findViewById(R.id.editTextMeta);
        feedbackEditText=findViewById(R.id.editTextBox);
        sentButton=findViewById(R.id.sentButton);

        // Without the isReport extra the screen opens in feedback mode.
        isReport=getIntent().getBooleanExtra(("isReport"),false);
        targetId=getIntent().getStringExtra("targetid");

        if(isReport) {
            getSupportActionBar().setTitle(R.string.report);
            // A missing type extra gives 0, which takes neither the user-card branch nor either
            // report path in the click handler.
            type = getIntent().getIntExtra("type", 0);
            if (type == 2) {

                editTextMeta.setText(R.string.You_have_choosen_to_report_this_user_description);
                feedbackEditText.setHint(R.string.describe_the_issue);
                LinearLayout linearLayout = findViewById(R.id.itemHolder);

                // The card reuses ContactListAdapter's binding. A one-item list is bound at
                // position 0 into a freshly inflated contact view, and that view is then added to
                // itemHolder by hand rather than through a RecyclerView.
                View view = LayoutInflater.from(this).inflate(R.layout.single_contact_view, null);
                ContactListAdapter.ContactViewHolder contactViewHolder = new ContactListAdapter.ContactViewHolder(view);
                ArrayList<UserWholeData> arrayList = new ArrayList<>();

                // A serialized user from the intent is preferred, and loading by targetId is the
                // fallback.
                UserWholeData userWholeData = (UserWholeData) getIntent().getSerializableExtra("userWholeData");
                if (userWholeData == null) {
                    userWholeData = UserHelper.loadUser(this, targetId);
                }
                // With no user from either source, the screen closes before the send button gets
                // its listener.
                if (userWholeData == null) {
                    finish();
                    Toast.makeText(this, R.string.something_went_wrong_please_try_again_later, Toast.LENGTH_SHORT).show();
                    return;
                }
                arrayList.add(userWholeData);
                ContactListAdapter contactListAdapter = new ContactListAdapter(this, arrayList);

                contactListAdapter.onBindViewHolder(contactViewHolder, 0);

                linearLayout.addView(contactViewHolder.itemView);


            }
            // Rating widgets are hidden for every report type, not only type 2.
            smileRating.setVisibility(View.GONE);
            ratingInfoText.setVisibility(View.GONE);
            ratingInfoDescription.setVisibility(View.GONE);
        }
        else {
            getSupportActionBar().setTitle(R.string.feedback);
        }



        sentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isReport) {

                    DatabaseReference targetLocation = FirebaseDatabase.getInstance().getReference();
                    HashMap<String, Object> hashMap = new HashMap<>();

                    // For any type other than 2 or 3, targetLocation stays at the database root,
                    // so the report is pushed directly under targetId.
                    if (type == 2) {

                        targetLocation = FirebaseDatabase.getInstance().getReference().child("_user_report");
                    } else if (type == 3) {

                        targetLocation = FirebaseDatabase.getInstance().getReference().child("_ads_report");
                    }

                    UserHelper.loadUser(FeedBackReportActivity.this,FirebaseAuth.getInstance().getUid());
                    hashMap.put("targetid",targetId);
                    hashMap.put("senderid",FirebaseAuth.getInstance().getUid());
                    hashMap.put("title","title is hard coded now.");
                    hashMap.put("text",feedbackEditText.getText().toString());
                    // The timestamp is the device clock in milliseconds, and status starts at 0.
                    hashMap.put("timestamp",System.currentTimeMillis());
                    hashMap.put("status",0);
                    UiHelper.showProgressDialog(FeedBackReportActivity.this,null,R.string.reporting,true);

                    UiHelper.showProgress();
                    // push adds a unique child under the target, so several reports on the same
                    // target are all kept.
                    DatabaseReference reportReference=targetLocation.child(targetId).push();
                    reportReference.setValue(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            UiHelper.dismissProgress();

                            // Only a written report clears the box and closes the screen; the failure
                            // listener adds a toast. A failed write returns here: the screen stays
                            // open with that toast.
                            if (!task.isSuccessful()) {
                                return;
                            }
                            feedbackEditText.setText("");
                            Toast.makeText(FeedBackReportActivity.this,R.string.reporting_successful, Toast.LENGTH_SHORT).show();

                            finish();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(FeedBackReportActivity.this,R.string.could_not_report, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else {
                    boolean hasText = true;
                    // Only an empty box is refused; text made only of spaces passes this length
                    // check.
                    if (feedbackEditText.getText().toString().length() < 1) {
                        Toast.makeText(FeedBackReportActivity.this, R.string.you_havnt_wrote_any_feedback, Toast.LENGTH_SHORT).show();
                        hasText = false;
                    }

                    if (hasText) {
                        // The smiley's current rating is passed along, and submitFeedback compares
                        // it against 3 to decide on the store redirect.
                        submitFeedback(FeedBackReportActivity.this, feedbackEditText.getText().toString(), smileRating.getRating(), new TextActionListener() {

                            @Override
                            public void onTextResult(String text) {
                                Toast.makeText(FeedBackReportActivity.this, "Thank you for your feedback", Toast.LENGTH_SHORT).show();
                                feedbackEditText.setText("");
                                finish();
                            }

                            @Override
                            public void onTextAction(String text) {

                            }
                        });

                    }

                }
            }
        });
    }

    @Override
    public void onPause() {

        // Keep-alive is off while this screen is paused and back on in onResume, so it matches the
        // span in which the activity is in the foreground.
        PresenceRegistry.poller.setKeepAlive(false);
        super.onPause();
    }
    @Override

    public void onResume() {
        super.onResume();

        PresenceRegistry.poller.setKeepAlive(true);
    }
}
