/*
 * Reformats a money EditText as the user types, grouping digits and prefixing a dollar sign, and
 * writes the amount as a percentage of price into a second field. onTextChanged runs first and
 * records whether the text has a decimal separator and how many zeros end it. afterTextChanged
 * then parses the text, reformats it and restores the cursor. The watcher detaches itself while
 * rewriting the text and reattaches at the end, so its own setText calls do not re-enter it.
 */
package com.ixroria.mottomortgageking

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.text.DecimalFormat
import java.text.ParseException

internal class currencyTextWatcher (private val et : EditText, pattern :String, private val price : Float?, private val et2: EditText) : TextWatcher {

    private val df  = DecimalFormat(pattern)
    init {
        df.isDecimalSeparatorAlwaysShown = true
    }

    /**
     * Used when no decimal separator was typed, so whole amounts show without the separator that
     * df always adds.
     */
    private val dfnd = DecimalFormat("#,###")
    private var hasFractionalPart: Boolean = false
    private var trailingZeroCount: Int = 0

    override fun onTextChanged(s : CharSequence, start : Int, before : Int, count : Int) {

        // Count zeros at the end of the fractional part so reformatting keeps them
        val str = s.toString()
        var index = str.indexOf(df.decimalFormatSymbols.decimalSeparator.toString(), 0)
        trailingZeroCount = 0

        // Only zeros after the last non-zero digit count: "12.500" gives 2 and "12.050" gives 1.
        if (index > -1) {
            index++
            while (index < s.length) {
                if (s[index] == '0')
                    trailingZeroCount++
                else
                    trailingZeroCount = 0
                index++
            }
            hasFractionalPart = true
        }
        else {
            hasFractionalPart = false
        }
    }

    override fun beforeTextChanged(s : CharSequence, start : Int, count : Int, after : Int) {

    }

    override fun afterTextChanged(s : Editable?) {
        et.removeTextChangedListener(this)
        // Only edits made while the field is focused are reformatted; text set while it is
        // unfocused is left as it is.
        if (s != null && s.toString().length != 0 && et.isFocused) {
            try {
                val inilen = et.text.length
                val v = s.toString().replace(df.decimalFormatSymbols.groupingSeparator.toString(), "").replace("$", "")
                val n = df.parse(v)
                val amount = n.toFloat()
                // For example, 50000 typed against a price of 200000 writes 25.00.
                et2.setText(String.format("%.2f", amount / price!! * 100))

                var cp = et.selectionStart
                // df.format drops fractional zeros the pattern does not require, so the counted
                // ones are appended to keep what the user typed.
                if (hasFractionalPart) {
                    val trailingZeros = StringBuilder()
                    while (trailingZeroCount > 0) {
                        trailingZeros.append('0')
                        trailingZeroCount--
                    }
                    trailingZeroCount--
                    et.setText(df.format(n) + trailingZeros.toString())
                }
                else {
                    et.setText(dfnd.format(n))
                }
                et.setText("$" + et.text.toString())

                val endlen = et.text.length
                // Shifts the cursor by the change in length so it stays beside the same digit. A
                // position at 0 or at the end of the text or beyond sends it to the end instead.
                val sel = cp + (endlen - inilen)
                if (sel > 0 && sel < et.text.length)
                    et.setSelection(sel)
                else if (trailingZeroCount > -1)
                    et.setSelection(et.text.length)
                else
                    et.setSelection(et.text.length)
            } catch (nfe: NumberFormatException) {
                // Text that fails to parse clears both fields rather than leaving a half-formatted
                // amount.
                et.setText("")
                nfe.printStackTrace()
                et2.setText("")
            } catch (e: ParseException) {
                et.setText("")
                e.printStackTrace()
                et2.setText("")
            }

        }
        et.addTextChangedListener(this)
    }
}
