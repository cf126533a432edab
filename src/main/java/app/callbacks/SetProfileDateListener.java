/*
 * Stores the date chosen in the birth date picker on the profile and shows it in dobText as day /
 * month / year, in the secondary text color.
 */
package app.callbacks;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import androidx.core.content.ContextCompat;

import com.welvivia.findmylove.R;
import com.welvivia.findmylove.SetProfile;

import java.util.Calendar;

public class SetProfileDateListener implements DatePickerDialog.OnDateSetListener {
    public final SetProfile profile;

    public SetProfileDateListener(SetProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        this.profile.dobCalendar = Calendar.getInstance();
        this.profile.dobCalendar.set(year, month, day);
        this.profile.dobText.setTag(1);
        // The picker's month is zero-based, hence month + 1: picking day 7, month 0 and year Y
        // shows "7 / 1 / Y".
        this.profile.dobText.setText(day + " / " + (month + 1) + " / " + year);
        SetProfile profile = this.profile;
        profile.dobText.setTextColor(ContextCompat.getColor(profile.getApplicationContext(), R.color.arnd_text_color_secondary));
    }
}
