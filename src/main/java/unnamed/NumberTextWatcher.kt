/*
 * Regroups the digits after each edit by stripping the grouping separator, parsing the rest with
 * the pattern and formatting it again. It detaches itself around its own setText so that the
 * change does not re-enter afterTextChanged.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.text.DecimalFormat
import java.text.ParseException

/**
 * Regroups the digits of et while it is typed, e.g. "1234567" becomes "1,234,567" with "#,###".
 */
class NumberTextWatcher(private val et: EditText, pattern: String) : TextWatcher {

    private val df = DecimalFormat(pattern)

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        et.removeTextChangedListener(this)
        // Only a focused field is regrouped, so text set while it is unfocused stays as set.
        if (s != null && s.length != 0 && et.isFocused) {
            try {
                // With "#,###", "1,2345" becomes "12345" and then "12,345".
                val v = s.toString().replace(df.decimalFormatSymbols.groupingSeparator.toString(), "")
                et.setText(df.format(df.parse(v)))
            } catch (e: ParseException) {
                // Text that does not parse as a number clears the field.
                et.setText("")
            }
            // setText moves the caret, so it is put back at the end.
            et.setSelection(et.text.length)
        }
        et.addTextChangedListener(this)
    }
}
