/*
 * Opens a date picker for the birth date, and SetProfileDateListener handles the chosen date; the
 * latest day it allows is today thirteen years back.
 */
package app.callbacks;

import android.app.DatePickerDialog;
import android.view.View;

import com.welvivia.findmylove.SetProfile;

import java.util.Calendar;

public final class DatePickerOpenListener implements View.OnClickListener {
    public final SetProfile profile;

    public DatePickerOpenListener(SetProfile profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(View view) {
        SetProfile activity = profile;
        activity.getClass();

        SetProfileDateListener listener = new SetProfileDateListener(profile);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // The calendar now holds today's day and month thirteen years earlier, and its millis cap
        // the picker; for a current year Y, no day after today's date in Y - 13 can be picked.
        calendar.set(year - 13, month, day);

        DatePickerDialog pickerDialog = new DatePickerDialog(activity, listener, year - 13, month, day);
        pickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        pickerDialog.show();
    }
}
