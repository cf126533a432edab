/*
 * Shows a three-level gender picker in an alert dialog and reports the chosen code as text when OK
 * is pressed. showGenderDialog inflates the layout, stores its sections, groups and buttons in the
 * public fields, makes this object the change listener of all three groups, and replays an earlier
 * code by clicking buttons. onCheckedChanged turns each check into the numeric selectedGender and
 * shows or hides the lower sections, using fields that only showGenderDialog fills. Codes are 0
 * male, 1 female, 2 gay, 3 lesbian, 4 bisexual and -1 for no complete choice.
 */
package app.profile.gender;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioButton;
import com.welvivia.findmylove.CustomViews.TextRadioButton.TextRadioGroup;
import com.welvivia.findmylove.R;

import app.callback.TextCallback;

public class GenderSelectionDialog implements RadioGroup.OnCheckedChangeListener, TextRadioGroup.OnCheckedChangeListener
{

    public View primarySexSection;

    /**
     * Second level (homosexual or bisexual); made visible when otherButton is checked and hidden
     * on any other top-level check.
     */
    public View secondarySexSection;

    public View tertiarySexSection;


    /**
     * Current result code; -1 means the chosen path has no final answer yet, e.g. Other checked
     * with nothing below it. The OK button reads this field, not the parameter of
     * showGenderDialog.
     */
    public int selectedGender = -1;

    public TextRadioButton femaleButton;

    public TextRadioButton maleButton;

    public TextRadioButton otherButton;

    public TextRadioGroup normalSexGroup;

    public TextRadioButton homoSexualButton;

    public TextRadioButton biSexualButton;

    public TextRadioGroup otherSexGroup;

    public TextRadioButton gayButton;

    public TextRadioButton lesbianButton;


    public TextRadioGroup homoSexGroup;


    /**
     * Picks the branch by comparing the changed group's id with the three stored groups;
     * checkedView and stillChecked are never read, so the RadioGroup bridge at the end can pass
     * null and true.
     */
    @Override
    public void onCheckedChanged(View group, View checkedView, boolean stillChecked, int checkedId)
    {
        // A new top-level choice resets everything beneath it: both lower sections are hidden and
        // both lower groups cleared, so a gay, lesbian or bisexual check cannot survive a switch
        // to Male or Female.
        if (group.getId() == normalSexGroup.getId())
        {
            secondarySexSection.setVisibility(View.GONE);

            tertiarySexSection.setVisibility(View.GONE);

            otherSexGroup.clearCheck();
            tertiarySexSection.setVisibility(View.GONE);

            homoSexGroup.clearCheck();

            if (checkedId == maleButton.getId())
            {
                selectedGender = 0;
            }
            else if (checkedId == femaleButton.getId())
            {
                selectedGender = 1;
            }
            else if (checkedId == otherButton.getId())
            {
                // Other alone is not a final answer, so the code returns to -1 until a lower
                // button is picked.
                selectedGender = -1;

                secondarySexSection.setVisibility(View.VISIBLE);
            }

        }

        else if (group.getId() == otherSexGroup.getId())
        {
            if (checkedId == homoSexualButton.getId())
            {
                // Also -1 until gay or lesbian is picked in the third level.
                selectedGender = -1;

                tertiarySexSection.setVisibility(View.VISIBLE);
            }

            else if (checkedId == biSexualButton.getId())
            {
                // Bisexual is final at the second level, so the third level is hidden and cleared;
                // moving from homosexual to bisexual thus drops an earlier 2 or 3.
                selectedGender = 4;

                tertiarySexSection.setVisibility(View.GONE);

                homoSexGroup.clearCheck();
            }
        }
        else if (group.getId() == homoSexGroup.getId())
        {
            if (checkedId == gayButton.getId())
            {
                selectedGender = 2;
            }
            else if (checkedId == lesbianButton.getId())
            {
                selectedGender = 3;
            }
        }
    }


    /**
     * The selectedGender parameter shadows the field: it only decides which buttons to replay,
     * while the field, changed by those clicks, is what OK reports. A value outside 0 to 4 leaves
     * every group unchecked and the field unchanged.
     */
    public void showGenderDialog(Context context, final int selectedGender, final TextCallback callback)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CorneredDialog);
        builder.setTitle(R.string.i_am);

        final View contentView = LayoutInflater.from(context).inflate(R.layout.dialogview_gender_selection, null);

        primarySexSection = contentView.findViewById(R.id.primarySexSection);
        secondarySexSection = contentView.findViewById(R.id.secondarySexSection);
        tertiarySexSection = contentView.findViewById(R.id.tertiarySexSection);

        normalSexGroup = (TextRadioGroup) contentView.findViewById(R.id.normalSexRadioGroup);
        otherSexGroup = (TextRadioGroup) contentView.findViewById(R.id.otherSexRadioGroup);
        homoSexGroup = (TextRadioGroup) contentView.findViewById(R.id.homoSexRadioGroup);

        maleButton = (TextRadioButton) contentView.findViewById(R.id.radioMale);
        femaleButton = (TextRadioButton) contentView.findViewById(R.id.radioFeMale);
        otherButton = (TextRadioButton) contentView.findViewById(R.id.radioOther);
        homoSexualButton = (TextRadioButton) contentView.findViewById(R.id.radioHomoSexual);
        biSexualButton = (TextRadioButton) contentView.findViewById(R.id.radioBiSexual);
        gayButton = (TextRadioButton) contentView.findViewById(R.id.radioGay);
        lesbianButton = (TextRadioButton) contentView.findViewById(R.id.radioLesbian);

        // Set before the replay switch so the clicks below reach onCheckedChanged and update the
        // field and sections.
        normalSexGroup.setOnCheckedChangeListener(this);
        otherSexGroup.setOnCheckedChangeListener(this);
        homoSexGroup.setOnCheckedChangeListener(this);


        // Codes 2–4 click the parent levels first, so their sections show with the choice.
        switch (selectedGender)
        {
            case 0:
                maleButton.performClick();
                break;

            case 1:
                femaleButton.performClick();
                break;

            case 2:
                otherButton.performClick();
                homoSexualButton.performClick();
                gayButton.performClick();
                break;

            case 3:
                otherButton.performClick();
                homoSexualButton.performClick();
                lesbianButton.performClick();
                break;

            case 4:
                otherButton.performClick();
                biSexualButton.performClick();
                break;

            default:
                //do nothing
                break;
        }

        builder.setView(contentView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Reads the field through the outer instance because the parameter of the same
                // name holds only the starting code; e.g. opened with 0, then Other and Bisexual
                // picked, the callback gets "4". Only OK reaches the callback.
                callback.onTextResult(String.valueOf(GenderSelectionDialog.this.selectedGender));
            }
        });
        builder.show();
    }

    /**
     * Bridge for the platform RadioGroup listener: forwards to the four-argument handler with no
     * checked view.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        onCheckedChanged(group, null, true, checkedId);
    }
}
