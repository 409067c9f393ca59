/*
 * Shows a date picker dialog that opens on today's date and acts as its own date-set listener.
 */
package norverio.asoftventas;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public int Year  = 0;
    public int Month = 0;
    public int Day    = 0;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        //Use the current date as default date in picker
        final Calendar c = Calendar.getInstance();
        int year  = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0, which is the form DatePickerDialog
        // expects.
        int month = c.get(Calendar.MONTH);
        int day   = c.get(Calendar.DAY_OF_MONTH);

        //Create DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day){
    }
}
