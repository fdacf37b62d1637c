/*
 * Collects employment details for a loan application: a primary employer and two optional earlier
 * employers. It then writes them into the shared sin.loanApp and posts the whole application to a
 * server. onCreate binds every view and adds phone masks and number formatting to fields. It also
 * wires the submit button, the checkbox that reveals the extra-employer section, and the date
 * pickers. A submit runs in a fixed order: connectivity check, validateFields, saveData, then
 * encoding sin.loanApp and posting it from a new thread. A statusCode of 200 in the reply returns
 * the user to HomeActivity; any other reply or error only shows a toast.
 */
package com.ixroria.mottomortgageking

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.Toast
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import com.redmadrobot.inputmask.MaskedTextChangedListener
import unnamed.NumberTextWatcher
import unnamed.Singleton

/**
 * One screen of the application flow; it reads and writes only through its own views and the
 * loanApp held by sin.
 */
class cEmploymentActivity : AppCompatActivity() {

    /**
     * Views for the primary employer; validateFields checks only some of these, but saveData
     * stores all of them.
     */
    private lateinit var txtNameEmployer: EditText
    private lateinit var txtAddressEmployer: EditText
    private lateinit var txtCityEmployer: EditText
    private lateinit var txtStateEmployer: EditText
    private lateinit var txtZipCodeEmployer: EditText
    private lateinit var swSelfEmployed: Switch
    private lateinit var txtBusinessPhone: EditText
    private lateinit var txtTypeBusiness: EditText
    private lateinit var txtYearsOnJob: EditText
    /**
     * Views for the first earlier employer, which add date range and monthly income fields the
     * primary section lacks.
     */
    private lateinit var txtNameEmployer1: EditText
    private lateinit var txtAddressEmployer1: EditText
    private lateinit var txtCityEmployer1: EditText
    private lateinit var txtStateEmployer1: EditText
    private lateinit var txtZipCodeEmployer1: EditText
    private lateinit var swSelfEmployed1: Switch
    private lateinit var txtBusinessPhone1: EditText
    private lateinit var txtTypeBusiness1: EditText
    private lateinit var txtDateFrom1: EditText
    private lateinit var txtDateTo1: EditText
    private lateinit var txtMonthlyIncome1: EditText
    /**
     * Views for the second earlier employer, laid out the same as the first.
     */
    private lateinit var txtNameEmployer2: EditText
    private lateinit var txtAddressEmployer2: EditText
    private lateinit var txtCityEmployer2: EditText
    private lateinit var txtStateEmployer2: EditText
    private lateinit var txtZipCodeEmployer2: EditText
    private lateinit var swSelfEmployed2: Switch
    private lateinit var txtBusinessPhone2: EditText
    private lateinit var txtTypeBusiness2: EditText
    private lateinit var txtDateFrom2: EditText
    private lateinit var txtDateTo2: EditText
    private lateinit var txtMonthlyIncome2: EditText
    /**
     * saveData writes into sin.loanApp and the submit handler serializes that same object, so both
     * must see this one instance.
     */
    var sin = Singleton.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c_employment)

        txtNameEmployer = findViewById(R.id.txtNameEmployer)
        txtAddressEmployer = findViewById(R.id.txtAddressEmployer)
        txtCityEmployer = findViewById(R.id.txtCityEmployer)
        txtStateEmployer = findViewById(R.id.txtStateEmployer)
        txtZipCodeEmployer = findViewById(R.id.txtZipEmployer)
        swSelfEmployed = findViewById(R.id.swSelfEmployed)
        txtBusinessPhone = findViewById(R.id.txtBusinessPhone)
        // In this mask each [000] slot takes digits, so typing 5551234567 shows as (555) 123-4567;
        // saveData stores the masked text as shown.
        val businessPhoneListener = MaskedTextChangedListener("([000]) [000]-[0000]", true, txtBusinessPhone, null, null)
        txtBusinessPhone.addTextChangedListener(businessPhoneListener)
        txtTypeBusiness = findViewById(R.id.txtTypeBusiness)
        txtYearsOnJob = findViewById(R.id.txtYearsOnJob)
        // Kept as locals because only the checkbox listener below uses them.
        val chkMoreEmployers = findViewById<CheckBox>(R.id.chkMoreEmployers)
        val moreEmployers = findViewById<LinearLayout>(R.id.moreEmployers)
        txtNameEmployer1 = findViewById(R.id.txtNameEmployer1)
        txtAddressEmployer1 = findViewById(R.id.txtAddressEmployer1)
        txtCityEmployer1 = findViewById(R.id.txtCityEmployer1)
        txtStateEmployer1 = findViewById(R.id.txtStateEmployer1)
        txtZipCodeEmployer1 = findViewById(R.id.txtZipEmployer1)
        swSelfEmployed1 = findViewById(R.id.swSelfEmployed1)
        txtBusinessPhone1 = findViewById(R.id.txtBusinessPhone1)
        val businessPhone1Listener = MaskedTextChangedListener("([000]) [000]-[0000]", true, txtBusinessPhone1, null, null)
        txtBusinessPhone1.addTextChangedListener(businessPhone1Listener)
        txtTypeBusiness1 = findViewById(R.id.txtTypeBusiness1)
        txtDateFrom1 = findViewById(R.id.txtDateFrom1)
        txtDateTo1 = findViewById(R.id.txtDateTo1)
        txtMonthlyIncome1 = findViewById(R.id.txtMonthlyIncome1)
        // saveData stores this field's displayed text, so whatever formatting this watcher applies
        // ends up in loanApp too.
        txtMonthlyIncome1.addTextChangedListener(NumberTextWatcher(txtMonthlyIncome1, "#,###"))

        //SECOND EMPLOYER
        txtNameEmployer2 = findViewById(R.id.txtNameEmployer2)
        txtAddressEmployer2 = findViewById(R.id.txtAddressEmployer2)
        txtCityEmployer2 = findViewById(R.id.txtCityEmployer2)
        txtStateEmployer2 = findViewById(R.id.txtStateEmployer2)
        txtZipCodeEmployer2 = findViewById(R.id.txtZipEmployer2)
        swSelfEmployed2 = findViewById(R.id.swSelfEmployed2)
        txtBusinessPhone2 = findViewById(R.id.txtBusinessPhone2)
        val businessPhone2Listener = MaskedTextChangedListener("([000]) [000]-[0000]", true, txtBusinessPhone2, null, null)
        txtBusinessPhone2.addTextChangedListener(businessPhone2Listener)
        txtTypeBusiness2 = findViewById(R.id.txtTypeBusiness2)
        txtDateFrom2 = findViewById(R.id.txtDateFrom2)
        txtDateTo2 = findViewById(R.id.txtDateTo2)
        txtMonthlyIncome2 = findViewById(R.id.txtMonthlyIncome2)
        txtMonthlyIncome2.addTextChangedListener(NumberTextWatcher(txtMonthlyIncome2, "#,###"))

        val btnCreate = findViewById<Button>(R.id.btnCreate)
        // Submit path; each guard that fails stops before anything is saved or sent.
        btnCreate.setOnClickListener {
            if (isConnected(this)) {
                // A failed validation has already shown its own toast and moved focus, so nothing
                // more is done here.
                if (validateFields()) {
                    // Must run before the encoding below, or the payload would lack this screen's
                    // values.
                    saveData()

                    // Not cancelable, so the user cannot act again until it is dismissed at the
                    // end of the response callback.
                    val pd = ProgressDialog(this)
                    pd.setMessage(getString(R.string.strProcessing))
                    pd.setCancelable(false)
                    pd.show()

                    // The server expects the payload prefixed with "03"
                    val application = "03" + base64Encoder(sin.loanApp.toString())

                    // Sent as form parameters: a fixed action name plus the encoded application as
                    // input.
                    val paramsApp = listOf(
                            "action" to "publicResult",
                            "input" to application
                    )

                    // Captured because inside the Thread object below, this refers to the thread,
                    // not the activity.
                    val mainContext = this

                    val mThread: Thread = object : Thread() {
                        override fun run() {
                            // The callback receives a Result that is either Success with the body
                            // text or Failure.
                            Fuel.post("https://app.lender.example/ts/_app/pstodbApp.php", paramsApp).responseString { request, response, result ->
                                when (result) {
                                    is Result.Success -> {
                                        // Trimmed so stray whitespace around the body does not
                                        // reach the parser.
                                        val strJSON = result.value.trim()
                                        try {
                                            val parser = Parser()
                                            val stringBuilder: StringBuilder = StringBuilder(strJSON)
                                            // The cast throws if the body is not a JSON object,
                                            // which lands in the catch below.
                                            val newJSON: JsonObject = parser.parse(stringBuilder) as JsonObject
                                            // int returns null when the key is absent, so a reply
                                            // without statusCode takes the else branch.
                                            val code = newJSON.int("statusCode")

                                            if (code != null && code == 200) {
                                                showMessage(this@cEmploymentActivity, getString(R.string.strThankYou))

                                                val newActivity = Intent(mainContext, HomeActivity::class.java)
                                                // If HomeActivity is already in the back stack, the
                                                // activities above it, this one included, are
                                                // cleared.
                                                newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                                startActivity(newActivity)
                                            } else {
                                                // May be null when the server gives no message; the
                                                // toast then has no text of its own.
                                                val message = newJSON.string("message")
                                                Toast.makeText(mainContext, message, Toast.LENGTH_LONG).show()
                                            }
                                        } catch (ex: Exception) {
                                            // Shows the raw reply so a non-JSON body, such as an
                                            // error page, can be seen on screen.
                                            Toast.makeText(mainContext, "Exception: $strJSON", Toast.LENGTH_LONG).show()
                                        }
                                    }
                                    is Result.Failure -> {
                                        // Reached on network or HTTP errors, before any parsing.
                                        Toast.makeText(mainContext, getString(R.string.strErrorServer), Toast.LENGTH_LONG).show()
                                    }
                                }

                                // Runs after every branch; parse errors are caught above, so the
                                // dialog is always dismissed.
                                pd.dismiss()
                            }
                        }
                    }

                    // The request is started here; the click handler returns at once.
                    mThread.start()
                }
            } else {
                Toast.makeText(this, getString(R.string.strCheckInternet), Toast.LENGTH_LONG).show()
            }
        }

        // Toggles the extra-employer section; GONE also frees its space in the layout.
        chkMoreEmployers.setOnClickListener {
            if (chkMoreEmployers.isChecked) {
                moreEmployers.visibility = View.VISIBLE
                // Moves the user straight into the first revealed field.
                txtNameEmployer1.requestFocus()

            }
            else {
                // Focus moves to the checkbox before hiding, so it does not stay inside a field
                // that is about to vanish.
                chkMoreEmployers.requestFocus()
                moreEmployers.visibility = View.GONE
            }
        }

        // A click opens the picker even when the field already has focus; the focus listener
        // covers first entry and keyboard moves.
        txtDateFrom1.setOnClickListener {
            showDatePicker(this, txtDateFrom1)
        }
        txtDateFrom1.setOnFocusChangeListener { u, hasFocus ->
            if (hasFocus)
                showDatePicker(this, txtDateFrom1)
        }
        txtDateTo1.setOnClickListener {
            showDatePicker(this, txtDateTo1)
        }
        txtDateTo1.setOnFocusChangeListener { u, hasFocus ->
            if (hasFocus)
                showDatePicker(this, txtDateTo1)
        }
        txtDateFrom2.setOnClickListener {
            showDatePicker(this, txtDateFrom2)
        }
        txtDateFrom2.setOnFocusChangeListener { u, hasFocus ->
            if (hasFocus)
                showDatePicker(this, txtDateFrom2)
        }
        txtDateTo2.setOnClickListener {
            showDatePicker(this, txtDateTo2)
        }
        txtDateTo2.setOnFocusChangeListener { u, hasFocus ->
            if (hasFocus)
                showDatePicker(this, txtDateTo2)
        }

    }

    /**
     * Checks primary-employer fields in a fixed order and stops at the first failure, which gets
     * the focus and the only message. For example, with the name filled and the address empty, the
     * address error is shown and the phone, type and years checks are skipped. City, state, zip
     * and both earlier-employer sections are never checked.
     */
    fun validateFields() : Boolean {
        var error = ""
        var goodTogo = true

        // Each later check runs only while goodTogo is still true, so at most one error is
        // recorded.
        if (txtNameEmployer.text.isEmpty()) {
            goodTogo = false
            error = "Please fill the Name of Employer"

            txtNameEmployer.requestFocus()
        }
        if (goodTogo) {
            if (txtAddressEmployer.text.isEmpty()) {
                goodTogo = false
                error = "Please fill the Address of Employer"

                txtAddressEmployer.requestFocus()
            }
        }
        if (goodTogo) {
            // The masked text goes to isPhoneValid directly, not an isEmpty check like the other
            // fields.
            if (!isPhoneValid(txtBusinessPhone.text)) {
                goodTogo = false
                error = "Please fill the BusinessPhone"

                txtBusinessPhone.requestFocus()
            }
        }
        if (goodTogo) {
            if (txtTypeBusiness.text.isEmpty()) {
                goodTogo = false
                error = "Please fill the Position/Title/Type"

                txtTypeBusiness.requestFocus()
            }
        }
        if (goodTogo) {
            if (txtYearsOnJob.text.isEmpty()) {
                goodTogo = false
                error = "Please fill the Years on Job"

                txtYearsOnJob.requestFocus()
            }
        }

        // A single toast is shown for the first failing field.
        if (!goodTogo) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        }

        return  goodTogo
    }

    /**
     * Writes all three sections every time, whether or not the extra-employer section is shown, so
     * hidden fields are stored with whatever text they hold, empty text included.
     */
    fun saveData() {
        sin.loanApp.put("ceNameEmployer", txtNameEmployer.text.toString())
        // Joins four fields into one value, e.g. 12 Main St, Springfield, IL 62701; with all four
        // empty the stored value is just the separators, ", ,  ".
        sin.loanApp.put("ceAddressEmployer", "${txtAddressEmployer.text}, ${txtCityEmployer.text}, ${txtStateEmployer.text} ${txtZipCodeEmployer.text}")
        // The switch becomes the text Yes or No rather than a boolean.
        val SelfEmployed = if (swSelfEmployed.isChecked) "Yes" else "No"
        sin.loanApp.put("ceSelfEmployed", SelfEmployed)
        sin.loanApp.put("ceBusinessPhone", txtBusinessPhone.text.toString())
        sin.loanApp.put("ceTypeBusiness", txtTypeBusiness.text.toString())
        sin.loanApp.put("ceYearsOnJob", txtYearsOnJob.text.toString())

        // The first earlier employer uses the same keys with suffix 1, plus date range and monthly
        // income.
        sin.loanApp.put("ceNameEmployer1", txtNameEmployer1.text.toString())
        sin.loanApp.put("ceAddressEmployer1", "${txtAddressEmployer1.text}, ${txtCityEmployer1.text}, ${txtStateEmployer1.text} ${txtZipCodeEmployer1.text}")
        val SelfEmployed1 = if (swSelfEmployed1.isChecked) "Yes" else "No"
        sin.loanApp.put("ceSelfEmployed1", SelfEmployed1)
        sin.loanApp.put("ceBusinessPhone1", txtBusinessPhone1.text.toString())
        sin.loanApp.put("ceTypeBusiness1", txtTypeBusiness1.text.toString())
        sin.loanApp.put("ceDateFrom1", txtDateFrom1.text.toString())
        sin.loanApp.put("ceDateTo1", txtDateTo1.text.toString())
        sin.loanApp.put("ceMonthlyIncome1", txtMonthlyIncome1.text.toString())

        // The second earlier employer mirrors the first under suffix 2.
        sin.loanApp.put("ceNameEmployer2", txtNameEmployer2.text.toString())
        sin.loanApp.put("ceAddressEmployer2", "${txtAddressEmployer2.text}, ${txtCityEmployer2.text}, ${txtStateEmployer2.text} ${txtZipCodeEmployer2.text}")
        val SelfEmployed2 = if (swSelfEmployed2.isChecked) "Yes" else "No"
        sin.loanApp.put("ceSelfEmployed2", SelfEmployed2)
        sin.loanApp.put("ceBusinessPhone2", txtBusinessPhone2.text.toString())
        sin.loanApp.put("ceTypeBusiness2", txtTypeBusiness2.text.toString())
        sin.loanApp.put("ceDateFrom2", txtDateFrom2.text.toString())
        sin.loanApp.put("ceDateTo2", txtDateTo2.text.toString())
        sin.loanApp.put("ceMonthlyIncome2", txtMonthlyIncome2.text.toString())
    }
}
