/*
 * Stateless top-level helpers used by the activities to check the network and user input, convert
 * text for sending, and show pickers and messages. ContactActivity calls several of them before
 * and after its upload.
 */
package com.ixroria.mottomortgageking

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Patterns
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import org.json.JSONObject

import java.net.InetAddress
import java.net.NetworkInterface
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Enumeration
import java.util.Locale

import unnamed.FixedHoloDatePickerDialog

fun isConnected(baseContext: AppCompatActivity): Boolean {
    val cm = baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // getActiveNetworkInfo returns null when no network is active, which counts as offline just
    // like a network that exists but is not connected.
    val netInfo = cm.getActiveNetworkInfo()
    if ((netInfo != null) && netInfo.isConnected) {
        return true
    } else {
        return false
    }
}

/**
 * Lets loanApp["key"] = value stand for loanApp.put("key", value).
 */
operator fun JSONObject.set(key: String, value: Any?) {
    put(key, value)
}

fun isEmailValid(email: String): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

/**
 * A masked phone number such as "(555) 123-4567" is complete with its ten digits; "(555" is not.
 */
fun isPhoneValid(phone: CharSequence): Boolean {
    // Digits are counted anywhere in the text, so mask characters are ignored and more than ten
    // digits also passes.
    return phone.count { it.isDigit() } >= 10
}

fun currencyStringToFloat(str: String): Float {
    // Dollar signs and commas are stripped, so "$1,250.50" becomes 1250.5; empty or other
    // non-numeric text throws NumberFormatException.
    return str.replace("$", "").replace(",", "").toFloat()
}

fun base64Encoder(str: String): String {
    val data = str.toByteArray(Charset.defaultCharset())
    // Base64.DEFAULT pads the output and breaks it into lines of 76 characters, each ending with a
    // newline.
    val retVal = Base64.encodeToString(data, Base64.DEFAULT)
    return retVal
}

fun showDatePicker(context: AppCompatActivity, editText: EditText) {
    val cal = Calendar.getInstance()
    val year = cal.get(Calendar.YEAR)
    val month = cal.get(Calendar.MONTH)
    val day = cal.get(Calendar.DAY_OF_MONTH)

    val mDateSetListener = DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
        val date = Date(year - 1900, month, day)
        val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        editText.setText(sdf.format(date))
    }

    val dialog = FixedHoloDatePickerDialog(ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog), mDateSetListener, year, month, day)
    val window = dialog.getWindow()
    window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.show()
}

fun showMessage(context: AppCompatActivity, message: String) {
    val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
    // A plain TextView replaces the toast's default view to give it the blue background, white
    // text and padding.
    val internalView = TextView(context)
    internalView.setBackgroundColor(Color.parseColor("#0452A4"))
    internalView.setTextColor(Color.WHITE)
    internalView.setPadding(10, 20, 10, 20)
    internalView.text = message
    toast.view = internalView
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}

fun getIpAddress(): String {
    var ipAddress: String = ""
    try {
        val en: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
        while (en.hasMoreElements()) {
            val intf: NetworkInterface = en.nextElement()
            val enumIpAddr: Enumeration<InetAddress> = intf.getInetAddresses()
            while (enumIpAddr.hasMoreElements()) {
                val inetAddress: InetAddress = enumIpAddr.nextElement()
                if (!inetAddress.isLoopbackAddress()) {
                    // Each non-loopback address overwrites the previous one, so the last one found
                    // across all interfaces is returned, IPv4 or IPv6. With none found, or after
                    // an exception, the result is an empty string.
                    ipAddress = inetAddress.getHostAddress().toString()
                }
            }
        }

    } catch (ex: Exception) {
        ex.printStackTrace()
        println("Error: " + Unit)
    }

    return ipAddress
}
