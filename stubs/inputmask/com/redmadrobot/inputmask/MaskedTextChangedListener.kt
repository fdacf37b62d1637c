/*
 * Stand-in for the input-mask library's MaskedTextChangedListener, which no registry reached here
 * serves. It holds only the members that the app calls, written from its callers, and masks the
 * text of field as it is typed: in the format, "[0]" takes one digit and every other character is
 * a literal; extra and non-digit characters are dropped. With autocomplete, the literals after a
 * filled block are added at once, e.g. "([000]) [000]-[0000]" shows "555" as "(555) ".
 */
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class MaskedTextChangedListener(
        format: String,
        private val autocomplete: Boolean = true,
        private val field: EditText,
        private val listener: TextWatcher? = null,
        private val valueListener: ((String) -> Unit)? = null
) : TextWatcher {

    // null stands for a digit, any other entry for a literal
    private val slots = ArrayList<Char?>().apply {
        var inBlock = false
        for (c in format) when {
            c == '[' -> inBlock = true
            c == ']' -> inBlock = false
            inBlock -> add(null)
            else -> add(c)
        }
    }

    // While text is deleted, no literal is added, so that a backspace can pass one.
    private var deleting = false

    private fun mask(text: String): String {
        val digits = text.filter { it.isDigit() }
        val out = StringBuilder()
        var next = 0
        for (slot in slots) {
            if (slot == null) {
                if (next == digits.length) break
                out.append(digits[next++])
            } else if (next < digits.length || (autocomplete && !deleting && next > 0)) {
                out.append(slot)
            } else break
        }
        return out.toString()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        listener?.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        deleting = count < before
        listener?.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable) {
        val masked = mask(s.toString())
        if (masked != s.toString()) {
            field.removeTextChangedListener(this)
            field.setText(masked)
            field.setSelection(masked.length)
            field.addTextChangedListener(this)
        }
        listener?.afterTextChanged(field.text)
        valueListener?.invoke(masked.filter { it.isDigit() })
    }
}
