package unnamed

import android.app.DatePickerDialog
import android.content.Context

/**
 * A date picker dialog in the look of its Holo-themed context: the day, month and year spinners,
 * without the calendar beside them. The chosen date goes to listener.
 */
class FixedHoloDatePickerDialog(context: Context, listener: OnDateSetListener, year: Int, month: Int, day: Int) :
        DatePickerDialog(context, listener, year, month, day) {

    init {
        datePicker.calendarViewShown = false
    }
}
