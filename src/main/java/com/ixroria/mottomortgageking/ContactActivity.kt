/*
 * Takes the user's name, email and phone, checks them, and posts them to a web endpoint together
 * with the loan answers already stored in Singleton.instance. onCreate attaches a phone input mask
 * and one click handler. That handler checks connectivity, validates the fields in a fixed order,
 * builds a JSONObject, encodes it with base64Encoder and sends it with Fuel from a new Thread. A
 * non-cancelable progress dialog covers the screen while the request runs. The JSON reply either
 * returns the user to HomeActivity or shows the server's message or a generic error.
 */
package com.ixroria.mottomortgageking

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import com.redmadrobot.inputmask.MaskedTextChangedListener

import org.json.JSONObject

import unnamed.Singleton

class ContactActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)

        val txtPhone = findViewById<EditText>(R.id.txtPhone)
        // Each [000] group holds three required digits, so the field takes ten digits and the mask
        // supplies the brackets, space and dash. The listener only formats once it is added as a
        // text watcher, which the next line does.
        val listener = MaskedTextChangedListener("([000]) [000]-[0000]", true, txtPhone, null, null)
        txtPhone.addTextChangedListener(listener)

        val btn = findViewById<Button>(R.id.btnSend)
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Without an active network nothing is validated or sent; the user gets only the
                // check-internet toast.
                if (isConnected(this@ContactActivity)) {
                    var errorMessage = ""
                    var isValid = true

                    // Fields are checked top to bottom, and each later check requires isValid. So
                    // only the first failing field sets errorMessage and takes focus: an empty
                    // last name plus a bad email reports only the last name.
                    if (findViewById<EditText>(R.id.txtFirstName).text.isEmpty()) {
                        isValid = false
                        errorMessage = "Please fill the First Name field"
                        findViewById<EditText>(R.id.txtFirstName).requestFocus()
                    }

                    if (isValid && findViewById<EditText>(R.id.txtLastName).text.isEmpty()) {
                        isValid = false
                        errorMessage = "Please fill the Last Name field"
                        findViewById<EditText>(R.id.txtLastName).requestFocus()
                    }

                    // Patterns.EMAIL_ADDRESS must match the whole text, so an address with
                    // trailing spaces fails.
                    if (isValid && !isEmailValid(findViewById<EditText>(R.id.txtEmail).text.toString())) {
                        isValid = false
                        errorMessage = "Please enter a valid Email"
                        findViewById<EditText>(R.id.txtEmail).requestFocus()
                    }

                    // A partly typed masked number such as "(555" fails: all ten digits are needed.
                    if (isValid && !isPhoneValid(txtPhone.text)) {
                        isValid = false
                        errorMessage = "Please fill the Phone Number field"
                        txtPhone.requestFocus()
                    }

                    if (isValid) {
                        // The loan answers come from the shared Singleton filled by earlier
                        // screens; creditScore is the spinner label stored by CreditScoreActivity.
                        val sin = Singleton.instance
                        val json = JSONObject()

                        json.put("loanType", sin.loanType)
                        json.put("zipCode", sin.zipCode)
                        json.put("amount", sin.propertyPrice)
                        json.put("payment", sin.paymentAmount)

                        json.put("percentage", sin.percentage)
                        json.put("isMilitary", sin.isMilitary)
                        json.put("firstname", findViewById<EditText>(R.id.txtFirstName).text)
                        json.put("lastname", findViewById<EditText>(R.id.txtLastName).text)
                        json.put("email", findViewById<EditText>(R.id.txtEmail).text)
                        json.put("phone", txtPhone.text)
                        json.put("score", sin.creditScore)

                        val proDialog = ProgressDialog(this@ContactActivity)
                        proDialog.setMessage(getString(R.string.strProcessing))
                        proDialog.setCancelable(false)
                        proDialog.show()

                        // The whole JSON text is Base64 encoded and prefixed with "02", and the
                        // two pairs go out as form parameters of the POST.
                        val params = listOf("action" to "publicResult", "input" to "02" + base64Encoder(json.toString()))

                        val mainContext = this@ContactActivity
                        val mThread1 = object : Thread() {
                            override fun run() {

                                // responseString starts the request, and the lambda runs once with
                                // either Result.Success holding the body text or Result.Failure.
                                Fuel.post("https://app.lending-office.example/ts/_appmotto/pstodbApp.php", params).responseString { request, response, result ->

                                    if (result is Result.Success) {
                                        val d = result.value
                                        // Surrounding whitespace is trimmed before Klaxon parses
                                        // the body. A body that is not a JSON object makes the
                                        // parse or the cast throw, which lands in the catch below.
                                        val strJSON = d.trim()
                                        try {
                                            val parser = Parser()
                                            val json = parser.parse(StringBuilder(strJSON)) as JsonObject

                                            val statusCode = json.int("statusCode")
                                            // Only a numeric statusCode of exactly 200 counts as
                                            // success; a missing or different code shows the
                                            // reply's message field instead.
                                            if ((statusCode != null) && (statusCode == 200)) {
                                                showMessage(mainContext, getString(R.string.strThankYou))
                                                val intent = Intent(mainContext, HomeActivity::class.java)
                                                // If a HomeActivity is already in the task,
                                                // CLEAR_TOP finishes the screens above it instead of
                                                // stacking a new home screen on top of them.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                startActivity(intent)
                                            } else {
                                                Toast.makeText(mainContext, json.string("message"),  Toast.LENGTH_LONG).show()
                                            }
                                        } catch (e: Exception) {
                                            Toast.makeText(mainContext, "Exception: " + strJSON, Toast.LENGTH_LONG).show()
                                        }
                                    } else if (result is Result.Failure) {
                                        Toast.makeText(mainContext, getString(R.string.strErrorServer), Toast.LENGTH_LONG).show()
                                    }
                                    // This runs after every branch, the catch included, so the
                                    // non-cancelable dialog closes once a reply or a failure
                                    // arrives.
                                    proDialog.dismiss()
                                }
                            }
                        }
                        // The click handler returns at once; the outcome is handled only in the
                        // Fuel callback.
                        mThread1.start()
                    }
                    else {
                        Toast.makeText(this@ContactActivity, errorMessage, Toast.LENGTH_LONG).show()
                    }
                }
                else {
                    Toast.makeText(this@ContactActivity, getString(R.string.strCheckInternet), Toast.LENGTH_LONG).show()
                }
            }
        })

    }
}
