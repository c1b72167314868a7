// Stand-in for CurrencyEditText (me.abhinay.input), written for this app because no package registry
// serves that library. An EditText that regroups the amount as it is typed (setSeparator(".") turns
// 1500000 into 1.500.000). Only the setters the app calls are here; the app sets no currency symbol,
// so the delimiter and spacing choices (which follow a symbol) leave the text unchanged.
package me.abhinay.input

import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class CurrencyEditText : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val currency = ""
    private var delimiter = false
    private var spacing = false
    private var decimals = true
    private var separator = ","
    private var formatting = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (formatting) return
                val formatted = format(s.toString())
                if (formatted == s.toString()) return
                formatting = true
                s.replace(0, s.length, formatted)
                Selection.setSelection(s, s.length)
                formatting = false
            }
        })
    }

    /** Whether a delimiter follows the currency symbol. */
    fun setDelimiter(delimiter: Boolean) {
        this.delimiter = delimiter
        reformat()
    }

    /** Whether a space follows the currency symbol (and its delimiter). */
    fun setSpacing(spacing: Boolean) {
        this.spacing = spacing
        reformat()
    }

    /** Whether a decimal part (two digits at most) may follow the whole amount. */
    fun setDecimals(decimals: Boolean) {
        this.decimals = decimals
        reformat()
    }

    /** The thousands separator; the decimal mark is then the other of "," and ".". */
    fun setSeparator(separator: String) {
        this.separator = separator
        reformat()
    }

    private fun reformat() {
        val current = text?.toString() ?: return
        if (current.isNotEmpty()) setText(current)
    }

    private fun prefix(): String =
        if (currency.isEmpty()) "" else currency + (if (delimiter) "." else "") + (if (spacing) " " else "")

    private fun format(input: String): String {
        val prefix = prefix()
        val body = input.removePrefix(prefix)
        val mark = if (separator == ".") "," else "."
        val point = if (decimals) body.lastIndexOf(mark) else -1
        val whole = (if (point >= 0) body.substring(0, point) else body).filter { it.isDigit() }.trimStart('0')
        if (whole.isEmpty() && point < 0 && body.none { it.isDigit() }) return ""
        val grouped = (if (whole.isEmpty()) "0" else whole)
            .reversed().chunked(3).map { it.reversed() }.reversed().joinToString(separator)
        val fraction = if (point >= 0) mark + body.substring(point + 1).filter { it.isDigit() }.take(2) else ""
        return prefix + grouped + fraction
    }
}
