/*
 * Collects the borrower's current employer, up to two previous employers and two tax-year amounts,
 * then either moves on to the co-borrower screen or submits the whole application. Both buttons
 * run the same sequence: validateFields checks only the current employer's fields, then saveData
 * copies every field into sin.loanApp under keys starting with "be". That sequence must finish
 * before anything else happens, because the submit request reads sin.loanApp.toString(). On
 * submit, a background thread posts that text and reads a JSON reply. A statusCode of 200 returns
 * the user to HomeActivity; any other reply shows a toast.
 */
package com.ixroria.mottomortgageking

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import com.redmadrobot.inputmask.MaskedTextChangedListener

import java.util.Calendar

import unnamed.NumberTextWatcher
import unnamed.Singleton

class bEmploymentActivity : AppCompatActivity() {

    /**
     * The current employer has years on the job but no date range or monthly income. The two
     * previous-employer groups below have those fields instead.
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
     * The first previous-employer group sits inside the container that the "more employers"
     * checkbox shows and hides. saveData reads these fields whether the container is visible or
     * not.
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
     * These four views hold the two tax-year rows. When the self-employed switch is on, the row
     * labels read as net income instead of tax.
     */
    private lateinit var spTaxYear1: Spinner
    private lateinit var spTaxYear2: Spinner
    private lateinit var txtTaxAmount1: EditText
    private lateinit var txtTaxAmount2: EditText

    /**
     * sin.loanApp receives every value that saveData writes. Its text form is what gets encoded
     * into the submitted request.
     */
    var sin: Singleton = Singleton.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_b_employment)

        txtNameEmployer = findViewById(R.id.txtNameEmployer)
        txtAddressEmployer = findViewById(R.id.txtAddressEmployer)
        txtCityEmployer = findViewById(R.id.txtCityEmployer)
        txtStateEmployer = findViewById(R.id.txtStateEmployer)
        txtZipCodeEmployer = findViewById(R.id.txtZipEmployer)
        swSelfEmployed = findViewById(R.id.swSelfEmployed)
        txtBusinessPhone = findViewById(R.id.txtBusinessPhone)
        // The input-mask library fills in the parentheses, space and dash itself. The field
        // therefore holds a formatted value such as (555) 123-4567, and saveData stores that
        // formatted string as it is.
        val phoneListener = MaskedTextChangedListener(
                "([000]) [000]-[0000]",
                true,
                txtBusinessPhone,
                null,
                null
        )
        txtBusinessPhone.addTextChangedListener(phoneListener)
        txtTypeBusiness = findViewById(R.id.txtTypeBusiness)
        txtYearsOnJob = findViewById(R.id.txtYearsOnJob)

        /* Previous Employment */
        val checkbox = findViewById<CheckBox>(R.id.chkMoreEmployers)
        val container = findViewById<LinearLayout>(R.id.moreEmployers)

        txtNameEmployer1 = findViewById(R.id.txtNameEmployer1)
        txtAddressEmployer1 = findViewById(R.id.txtAddressEmployer1)
        txtCityEmployer1 = findViewById(R.id.txtCityEmployer1)
        txtStateEmployer1 = findViewById(R.id.txtStateEmployer1)
        txtZipCodeEmployer1 = findViewById(R.id.txtZipEmployer1)
        swSelfEmployed1 = findViewById(R.id.swSelfEmployed1)
        txtBusinessPhone1 = findViewById(R.id.txtBusinessPhone1)
        val phoneListener1 = MaskedTextChangedListener(
                "([000]) [000]-[0000]",
                true,
                txtBusinessPhone1,
                null,
                null
        )
        txtBusinessPhone1.addTextChangedListener(phoneListener1)
        txtTypeBusiness1 = findViewById(R.id.txtTypeBusiness1)
        txtDateFrom1 = findViewById(R.id.txtDateFrom1)
        txtDateTo1 = findViewById(R.id.txtDateTo1)
        txtMonthlyIncome1 = findViewById(R.id.txtMonthlyIncome1)
        // NumberTextWatcher is given the grouping pattern "#,###". The text it leaves in the
        // field, including any separators, is what saveData stores for the income.
        txtMonthlyIncome1.addTextChangedListener(NumberTextWatcher(txtMonthlyIncome1, "#,###"))

        txtNameEmployer2 = findViewById(R.id.txtNameEmployer2)
        txtAddressEmployer2 = findViewById(R.id.txtAddressEmployer2)
        txtCityEmployer2 = findViewById(R.id.txtCityEmployer2)
        txtStateEmployer2 = findViewById(R.id.txtStateEmployer2)
        txtZipCodeEmployer2 = findViewById(R.id.txtZipEmployer2)
        swSelfEmployed2 = findViewById(R.id.swSelfEmployed2)
        txtBusinessPhone2 = findViewById(R.id.txtBusinessPhone2)
        val phoneListener2 = MaskedTextChangedListener(
                "([000]) [000]-[0000]",
                true,
                txtBusinessPhone2,
                null,
                null
        )
        txtBusinessPhone2.addTextChangedListener(phoneListener2)
        txtTypeBusiness2 = findViewById(R.id.txtTypeBusiness2)
        txtDateFrom2 = findViewById(R.id.txtDateFrom2)
        txtDateTo2 = findViewById(R.id.txtDateTo2)
        txtMonthlyIncome2 = findViewById(R.id.txtMonthlyIncome2)
        txtMonthlyIncome2.addTextChangedListener(NumberTextWatcher(txtMonthlyIncome2, "#,###"))

        spTaxYear1 = findViewById(R.id.txtTaxYear1)
        spTaxYear2 = findViewById(R.id.txtTaxYear2)
        txtTaxAmount1 = findViewById(R.id.txtTaxAmount1)
        txtTaxAmount1.addTextChangedListener(NumberTextWatcher(txtTaxAmount1, "#,###"))
        txtTaxAmount2 = findViewById(R.id.txtTaxAmount2)
        txtTaxAmount2.addTextChangedListener(NumberTextWatcher(txtTaxAmount2, "#,###"))

        // Add years to Tax Year spinners
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // With the current year Y, index 0 gives Y, index 1 gives Y-1, and so on down to Y-99. The
        // newest year therefore comes first and is the spinner's default selection.
        val taxYears: Array<Int> = Array(100) { index -> year - index }
        // Both spinners share one array. Because it is never empty, selectedItem has a value when
        // saveData calls toString on it.
        spTaxYear1.adapter = ArrayAdapter<Int>(this, R.layout.support_simple_spinner_dropdown_item, taxYears)
        spTaxYear2.adapter = ArrayAdapter<Int>(this, R.layout.support_simple_spinner_dropdown_item, taxYears)

        /* Co-Bwr */
        val btnCoBorrower: Button = findViewById(R.id.btnCoBorrower)
        // If validation fails, the user stays here and validateFields has already shown the toast.
        // If it passes, the data is saved first so the next screen sees the updated sin.loanApp.
        btnCoBorrower.setOnClickListener {
            if (validateFields()) {
                saveData()
                val intent = Intent(this, CoBorrowerActivity::class.java)
                startActivity(intent)
            }
        }

        // The listener ignores its arguments and reads isChecked again. It looks the two label
        // views up on every toggle.
        swSelfEmployed.setOnCheckedChangeListener { _, _ ->
            val tvLabel1 = findViewById<TextView>(R.id.tvLastTax1)
            val tvLabel2 = findViewById<TextView>(R.id.tvLastTax2)
            if (swSelfEmployed.isChecked) {
                tvLabel1.setText(R.string.propNetIncome1)
                tvLabel2.setText(R.string.propNetIncome2)
            } else {
                tvLabel1.setText(R.string.propTax1)
                tvLabel2.setText(R.string.propTax2)
            }
        }

        val btnCreate = findViewById<Button>(R.id.btnCreate)
        btnCreate.setOnClickListener(View.OnClickListener {
            // If the connectivity check fails, nothing is validated or saved and only the internet
            // toast appears.
            if (isConnected(this))
            {
                if(validateFields()) {
                    // This step must come before the request parameters are built, because the
                    // "input" parameter is built from sin.loanApp.toString().
                    saveData()

                    // The dialog cannot be cancelled, so the user cannot leave while the request
                    // is pending. The dismiss call at the end of the response callback runs for
                    // failure, success, and parse-error replies alike.
                    val proDialog = ProgressDialog(this) /* showing progress dialog */
                    proDialog.setMessage(getString(R.string.strProcessing))
                    proDialog.setCancelable(false)
                    proDialog.show()

                    /* Data to send and encoding */
                    val params = listOf<Pair<String, String>>(
                            "action" to "publicResult",
                            "input" to "03" + base64Encoder(sin.loanApp.toString())
                    )

                    // The thread only starts the Fuel call. Fuel then delivers the result to the
                    // callback below.
                    var mThread: Thread = object : Thread() {
                        override fun run() {
                            val txtUrl = "https://app.lender.example/ts/_app/pstodbApp.php"
                            // The params list is sent as form fields: "action", and "input", which
                            // is "03" followed by the base64Encoder output of the loan application
                            // text.
                            Fuel.post(txtUrl, params)
                                    .responseString { request, response, result ->
                                        when (result) {
                                            is Result.Failure -> {
                                                Toast.makeText(this@bEmploymentActivity, getString(R.string.strErrorServer), Toast.LENGTH_LONG).show()
                                            }
                                            is Result.Success -> {
                                                val d = result.get()
                                                // Leading and trailing whitespace is trimmed off the
                                                // body so it can be parsed.
                                                val strJSON = d.trim()
                                                try {
                                                    val parser: Parser = Parser()
                                                    val stringBuilder: StringBuilder = StringBuilder(strJSON)
                                                    // A malformed body makes the parse throw. A
                                                    // top-level value that is not an object makes the
                                                    // cast throw. Either way the catch below shows the
                                                    // raw trimmed body.
                                                    val json = parser.parse(stringBuilder) as JsonObject

                                                    val status = json.int("statusCode")
                                                    // A missing or non-integer statusCode comes back as
                                                    // null, so only an exact integer 200 counts as
                                                    // success. Every other case shows the reply's
                                                    // "message" field.
                                                    if (status != null && status == 200){
                                                        showMessage(this@bEmploymentActivity, getString(R.string.strThankYou))
                                                        val intent = Intent(this@bEmploymentActivity, HomeActivity::class.java)
                                                        // If HomeActivity is already in the back stack,
                                                        // every activity above it, this one included, is
                                                        // finished.
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                    }
                                                    else
                                                    Toast.makeText(this@bEmploymentActivity, json.string("message"), Toast.LENGTH_LONG).show()
                                                } catch (e: Exception) {
                                                    // The toast shows the response text itself, which
                                                    // lets the unexpected reply be seen.
                                                    Toast.makeText(this@bEmploymentActivity, "Exception: "+  strJSON, Toast.LENGTH_LONG).show()

                                                }
                                            }
                                        }
                                        proDialog.dismiss()
                                    }
                        }
                    }
                    mThread.start();
                }
            }
            else
                Toast.makeText(this,getString(R.string.strCheckInternet),Toast.LENGTH_LONG).show();
        })

        /* ON CHECKBOX ACTIVATED */
        checkbox.setOnClickListener {
            // Checking the box reveals the previous-employer fields and moves the cursor into the
            // first one.
            if (checkbox.isChecked) {
                container.visibility = View.VISIBLE
                txtNameEmployer1.requestFocus()
            }
            else {
                // Focus moves to the checkbox before the container is hidden, so focus is not left
                // on a field that is about to disappear.
                checkbox.requestFocus()
                container.visibility = View.GONE
            }
        }

        /* DATAPICKERS */
        txtDateFrom1.setOnClickListener {
            // Each date field opens the picker both on click and on gaining focus. A tap on a
            // field that already has focus raises only the click. Moving into a field with
            // keyboard navigation raises only the focus change.
            showDatePicker(this, txtDateFrom1 )
        }
        txtDateFrom1.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showDatePicker(this, txtDateFrom1 )
            }
        }

        txtDateTo1.setOnClickListener {
            showDatePicker(this, txtDateTo1 )
        }
        txtDateTo1.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showDatePicker(this, txtDateTo1 )
            }
        }

        txtDateFrom2.setOnClickListener {
            showDatePicker(this, txtDateFrom2 )
        }
        txtDateFrom2.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showDatePicker(this, txtDateFrom2 )
            }
        }

        txtDateTo2.setOnClickListener {
            showDatePicker(this, txtDateTo2 )
        }
        txtDateTo2.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                showDatePicker(this, txtDateTo2 )
            }
        }
    }

    /**
     * The checks run in order and stop at the first empty field, so only that field gets focus and
     * its message is shown. Only the current employer's fields are required, and any non-empty
     * text passes, even whitespace; the business phone needs all ten digits.
     */
    fun validateFields(): Boolean {
        var result = true
        var message: String = ""

        // A length of zero means the field is empty. Text made only of spaces therefore passes
        // this check.
        if (txtNameEmployer.text.length <= 0) {
            result = false
            message = "Please fill the Name of Employer"
            txtNameEmployer.requestFocus()
        }

        if (result) {
            if (txtAddressEmployer.text.length <= 0) {
                result = false
                message = "Please fill the Address of Employer"
                txtAddressEmployer.requestFocus()
            }
        }

        if (result) {
            // The check receives the masked text, so it sees the formatted phone value rather than
            // bare digits.
            if (!isPhoneValid(txtBusinessPhone.text)) {
                result = false
                message = "Please fill the BusinessPhone"
                txtBusinessPhone.requestFocus()
            }
        }

        if (result) {
            if (txtTypeBusiness.text.length <= 0) {
                result = false
                message = "Please fill the Position/Title/Type"
                txtTypeBusiness.requestFocus()
            }
        }

        if (result) {
            if (txtYearsOnJob.text.length <= 0) {
                result = false
                message = "Please fill the Years on Job"
                txtYearsOnJob.requestFocus()
            }
        }

        // Only one toast appears, carrying the message of the first check that failed.
        if (!result) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
        return result
    }

    fun saveData() {
        // The current employer's values go under unsuffixed keys. The previous employers use the
        // same key names with a 1 or 2 added.
        sin.loanApp.put("beNameEmployer", txtNameEmployer.text.toString())
        // The address parts are joined with fixed separators, for example "12 Main St",
        // "Springfield", "IL", "62701" gives "12 Main St, Springfield, IL 62701". When all four
        // parts are empty, the separators remain and the result is ", ,  ".
        val beAddressEmployer = StringBuilder()
                .append(txtAddressEmployer.text.toString() + ", ")
                .append(txtCityEmployer.text.toString() + ", ")
                .append(txtStateEmployer.text.toString() + " ")
                .append(txtZipCodeEmployer.text.toString())
                .toString()
        sin.loanApp.put("beAddressEmployer", beAddressEmployer)
        // The switch state is stored as the text "Yes" or "No", not as a boolean.
        val beSelfEmployed = if (swSelfEmployed.isChecked) "Yes" else "No"
        sin.loanApp.put("beSelfEmployed", beSelfEmployed)
        sin.loanApp.put("beBusinessPhone", txtBusinessPhone.text.toString())
        sin.loanApp.put("beTypeBusiness", txtTypeBusiness.text.toString())
        sin.loanApp.put("beYearsOnJob", txtYearsOnJob.text.toString())

        // Both previous-employer groups are written on every save, even when the checkbox is
        // unchecked. Fields left blank are stored as empty strings.
        sin.loanApp.put("beNameEmployer1", txtNameEmployer1.text.toString())
        val beAddressEmployer1 = StringBuilder()
                .append(txtAddressEmployer1.text.toString() + ", ")
                .append(txtCityEmployer1.text.toString() + ", ")
                .append(txtStateEmployer1.text.toString() + " ")
                .append(txtZipCodeEmployer1.text.toString())
                .toString()
        sin.loanApp.put("beAddressEmployer1", beAddressEmployer1)

        val beSelfEmployed1 = if (swSelfEmployed1.isChecked) "Yes" else "No"
        sin.loanApp.put("beSelfEmployed1", beSelfEmployed1)
        sin.loanApp.put("beBusinessPhone1", txtBusinessPhone1.text.toString())
        sin.loanApp.put("beTypeBusiness1", txtTypeBusiness1.text.toString())
        sin.loanApp.put("beDateFrom1", txtDateFrom1.text.toString())
        sin.loanApp.put("beDateTo1", txtDateTo1.text.toString())
        sin.loanApp.put("beMonthlyIncome1", txtMonthlyIncome1.text.toString())

        sin.loanApp.put("beNameEmployer2", txtNameEmployer2.text.toString())
        val beAddressEmployer2 = StringBuilder()
                .append(txtAddressEmployer2.text.toString() + ", ")
                .append(txtCityEmployer2.text.toString() + ", ")
                .append(txtStateEmployer2.text.toString() + " ")
                .append(txtZipCodeEmployer2.text.toString())
                .toString()
        sin.loanApp.put("beAddressEmployer2", beAddressEmployer2)

        val beSelfEmployed2 = if (swSelfEmployed2.isChecked) "Yes" else "No"
        sin.loanApp.put("beSelfEmployed2", beSelfEmployed2)
        sin.loanApp.put("beBusinessPhone2", txtBusinessPhone2.text.toString())
        sin.loanApp.put("beTypeBusiness2", txtTypeBusiness2.text.toString())
        sin.loanApp.put("beDateFrom2", txtDateFrom2.text.toString())
        sin.loanApp.put("beDateTo2", txtDateTo2.text.toString())
        sin.loanApp.put("beMonthlyIncome2", txtMonthlyIncome2.text.toString())

        // The selected item is an Int from the year array, so the stored value is just the year's
        // digits.
        sin.loanApp.put("beTaxYear1", spTaxYear1.selectedItem.toString())
        sin.loanApp.put("beTaxAmount1", txtTaxAmount1.text.toString())
        sin.loanApp.put("beTaxYear2", spTaxYear2.selectedItem.toString())
        sin.loanApp.put("beTaxAmount2", txtTaxAmount2.text.toString())
    }
}
