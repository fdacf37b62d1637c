/*
 * Keeps a percentage field and a linked amount field in step as the user types. For each edit,
 * onTextChanged first notes whether the text holds a decimal separator, then afterTextChanged
 * parses the percentage, writes the derived amount into the second field and reformats the first.
 * Clearing the percentage clears the amount.
 */
package com.ixroria.mottomortgageking

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.text.DecimalFormat
import java.text.ParseException

class percentageTextWatcher(private val et: EditText, pattern: String, private val price: Float?, private val et2 : EditText) :
    TextWatcher {

    private var trailingZeroCount: Int = 0
    private val df: DecimalFormat = DecimalFormat(pattern)

    init {
        df.setDecimalSeparatorAlwaysShown(true)
    }

    private val dfnd: DecimalFormat = DecimalFormat("##.00")
    /**
     * Set by onTextChanged, which runs before afterTextChanged for the same edit, so it describes
     * the current text.
     */
    private var hasFractionalPart: Boolean = false

    override fun afterTextChanged(s: Editable?) {
        // Detach while rewriting the text so the change does not re-trigger this watcher
        et.removeTextChangedListener(this)


        // Only edits made while this field has focus recompute the amount.
        if (s != null && s.length != 0 && et.isFocused) {
            try {
                val strPercentage: String = s.toString()
                val number = df.parse(strPercentage)
                val per: Float = number.toFloat()

                // price must be non-null here. Example: price 200000 and 3.5 percent give 7000,
                // shown as "$7,000".
                val amortgage: String = String.format("$%,.0f", (price!! * per)/100)
                et2.setText(amortgage)

                // Two decimals only when the value has a fraction, so 3.5 shows as "3.50" and 20
                // as "20". A whole value typed with its separator, as "3." or "3.0", stays as typed.
                if(per > per.toInt()){
                    et.setText("%,.2f".format(per))
                }else if (!hasFractionalPart) {
                    et.setText("%,.0f".format(per))
                }
                et.setSelection(et.text.length)



            } catch (e: NumberFormatException) {
                et.setText("")
                e.printStackTrace()
                et2.setText("")
            } catch (e: ParseException) {
                et.setText("")
                e.printStackTrace()
                et2.setText("")
            }

        }
        else{
            // An empty field clears the amount. Unfocused non-empty text leaves it unchanged.
            if(s.toString().length == 0)
                et2.setText("")
        }

        et.addTextChangedListener(this)

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // The separator comes from df's symbols, so a locale that uses a comma as its decimal
        // separator is matched too.
        val indexOfDecimal: Int = s.toString().indexOf(df.getDecimalFormatSymbols().getDecimalSeparator().toString())
        trailingZeroCount = 0
        if (indexOfDecimal > -1) {
            for (i in indexOfDecimal + 1 until s.length) {
                if (s[i] == '0') trailingZeroCount++ else {
                    trailingZeroCount = 0
                }
            }
            hasFractionalPart = true
        } else {
            hasFractionalPart = false
        }
    }
}
