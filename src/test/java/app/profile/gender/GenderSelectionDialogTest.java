/*
 * Tests the gender dialog's levels of radio buttons: two plain choices, and an other branch with
 * deeper levels, each path reporting a code string. A choice is made by clicking buttons in order
 * and then confirming, and the listener catches the reported text. Reopening with a code must
 * restore every level above that choice.
 */
package app.profile.gender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioButton;
import com.welvivia.findmylove.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GenderSelectionDialogTest {

    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * An array, so the listener lambda can store the text it is given.
     */
    final String[] chosen = new String[1];

    GenderSelectionDialog open(int preset) {
        GenderSelectionDialog dialog = new GenderSelectionDialog();
        dialog.showGenderDialog(activity, preset, text -> chosen[0] = text);
        return dialog;
    }

    String choose(int... buttons) {
        // Opened with -1, so no earlier choice is preset.
        open(-1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int id : buttons) dialog.findViewById(id).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the confirm click posted, so the listener has stored its text before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return chosen[0];
    }

    @Test
    public void eachLevelGivesItsCodeAndAnUnfinishedChoiceGivesMinusOne() {
        // Codes traced below: male 0, female 1, then other, homosexual and gay 2 or lesbian 3, and
        // other then bisexual 4.
        assertEquals("0", choose(R.id.radioMale));
        assertEquals("1", choose(R.id.radioFeMale));
        assertEquals("2", choose(R.id.radioOther, R.id.radioHomoSexual, R.id.radioGay));
        assertEquals("3", choose(R.id.radioOther, R.id.radioHomoSexual, R.id.radioLesbian));
        assertEquals("4", choose(R.id.radioOther, R.id.radioBiSexual));
        // Stopping at the other level, or at homosexual with no third choice, leaves the path
        // unfinished.
        assertEquals("-1", choose(R.id.radioOther));
        assertEquals("-1", choose(R.id.radioOther, R.id.radioHomoSexual));
        // a first-level change drops the deeper choice
        assertEquals("0", choose(R.id.radioOther, R.id.radioBiSexual, R.id.radioMale));
    }

    @Test
    public void reopeningShowsTheEarlierChoiceWithTheLevelsAboveIt() {
        GenderSelectionDialog gay = open(2);
        assertEquals(View.VISIBLE, gay.secondarySexSection.getVisibility());
        assertEquals(View.VISIBLE, gay.tertiarySexSection.getVisibility());
        assertTrue(gay.otherButton.isChecked() && gay.homoSexualButton.isChecked() && gay.gayButton.isChecked());
        assertEquals(2, gay.selectedGender);

        GenderSelectionDialog lesbian = open(3);
        assertTrue(lesbian.otherButton.isChecked() && lesbian.homoSexualButton.isChecked() && lesbian.lesbianButton.isChecked());
        assertEquals(3, lesbian.selectedGender);

        GenderSelectionDialog bisexual = open(4);
        // Bisexual sits on the second level, so only the second section shows and the third stays
        // gone.
        assertEquals(View.VISIBLE, bisexual.secondarySexSection.getVisibility());
        assertEquals(View.GONE, bisexual.tertiarySexSection.getVisibility());
        assertTrue(bisexual.otherButton.isChecked() && bisexual.biSexualButton.isChecked());
        assertEquals(4, bisexual.selectedGender);

        GenderSelectionDialog female = open(1);
        assertTrue(female.femaleButton.isChecked());
        assertEquals(View.GONE, female.secondarySexSection.getVisibility());
    }
}
