/*
 * Collects property, loan and contact details, checks them when Next is tapped and, if they pass,
 * copies them into Singleton.instance.loanApp before opening BorrowerActivity. Every view and
 * listener is wired in onCreate, and the click handler reads each field's text at the moment of
 * the tap. Two switches show or hide date fields that open showDatePicker when tapped or focused.
 */
package com.ixroria.mottomortgageking

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast

import com.redmadrobot.inputmask.MaskedTextChangedListener

import unnamed.NumberTextWatcher
import unnamed.Singleton

class PropertyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_property)

        val btn = findViewById<Button>(R.id.btnNext)
        val txtAddress = findViewById<EditText>(R.id.txtAddress)

        val radioPurchase = findViewById<RadioButton>(R.id.radioPurchase)

        var txtAmount = findViewById<EditText>(R.id.txtAmount)
        // Amount text is formatted by NumberTextWatcher while typing, and at submit it is run
        // through currencyStringToFloat instead of being stored as shown.
        txtAmount.addTextChangedListener(NumberTextWatcher(txtAmount, "#,###"))

        var spNoYears = findViewById<Spinner>(R.id.spnYears)
        spNoYears.adapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, resources.getStringArray(R.array.spnNoOfYears))
        // Preselects index 3, the fourth entry of spnNoOfYears, so noYears has a value even if the
        // spinner is never opened.
        spNoYears.setSelection(3, true)

        val txtEmail = findViewById<EditText>(R.id.txtEmail)
        val txtPhone = findViewById<EditText>(R.id.txtPhone)
        // The mask lays out the digits, so typing 5551234567 shows (555) 123-4567, and that
        // formatted text is what gets stored.
        val listener = MaskedTextChangedListener("([000]) [000]-[0000]", true, txtPhone, null, null)
        txtPhone.addTextChangedListener(listener)

        val swBank = findViewById<Switch>(R.id.swBank)
        val swForeclosure = findViewById<Switch>(R.id.swForeclosure)

        val txtDateBank = findViewById<EditText>(R.id.txtDateBank)
        val txtDateForeclosure = findViewById<EditText>(R.id.txtDateForeclosure)

        // Each check after the first runs only while isValid holds, so only the first failure sets
        // the message and takes focus. For example, an empty amount with a bad email shows just
        // the amount message.
        btn.setOnClickListener {
            var isValid = true
            var errorMessage = ""

            if (txtAmount.text.length <= 0) {
                isValid = false
                errorMessage = "Please fill the Amount field"
                txtAmount.requestFocus()
            }
            if (isValid && !isEmailValid(txtEmail.text.toString())) {
                isValid = false
                errorMessage = "Please enter a valid Email"
                txtEmail.requestFocus()
            }
            // All ten digits are needed; the layout comes from the mask listener.
            if (isValid && !isPhoneValid(txtPhone.text)) {
                isValid = false
                errorMessage = "Please fill the Phone Number field"
                txtPhone.requestFocus()
            }
            // A date is required only while its switch is on. With the switch off, the field is
            // hidden and cleared, so an empty date is stored.
            if (isValid && swBank.isChecked && txtDateBank.text.length <= 0) {
                isValid = false
                errorMessage = "Please enter one date"
                txtDateBank.requestFocus()
            }
            if (isValid && swForeclosure.isChecked && txtDateForeclosure.text.length <= 0) {
                isValid = false
                errorMessage = "Please enter one date"
                txtDateForeclosure.requestFocus()
            }

            if (isValid) {
                var sin = Singleton.instance
                var loanApp = sin.loanApp

                loanApp.put("propertyAddress", txtAddress.text.toString())
                loanApp.put("propertyCity", findViewById<EditText>(R.id.txtPropertyCity).text.toString())
                loanApp.put("propertyState", findViewById<EditText>(R.id.txtPropertyState).text.toString())
                loanApp.put("propertyZipCode", findViewById<EditText>(R.id.txtPropertyZip).text.toString())
                loanApp.put("dateBankruptcy", txtDateBank.text.toString())
                loanApp.put("dateForeclosure", txtDateForeclosure.text.toString())

                // Anything but Purchase checked, including neither radio, records Refinance.
                var s = if (radioPurchase.isChecked) "Purchase" else "Refinance"
                loanApp.put("loanType", s)

                var amount = currencyStringToFloat(txtAmount.text.toString())
                loanApp.put("amount", amount)

                loanApp.put("noYears", spNoYears.selectedItem.toString())

                loanApp.put("contactEmail", txtEmail.text.toString())
                loanApp.put("contactPhoneNumber", txtPhone.text.toString())
                loanApp.put("privateIP", getIpAddress())

                // This activity is not finished, so going back from BorrowerActivity returns to
                // it.
                val intent = Intent(this, BorrowerActivity::class.java)
                startActivity(intent)
            }
            else {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
            }
        }

        // Turning the switch on shows and focuses the date field, which fires its focus listener
        // and opens the picker. Turning it off hides and clears the field so a stale date is not
        // submitted.
        swBank.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                txtDateBank.visibility = View.VISIBLE
                txtDateBank.requestFocus()
            }
            else {
                txtDateBank.visibility = View.GONE
                txtDateBank.setText("")
            }
        }

        // Same handling as the bank switch, for the foreclosure date.
        swForeclosure.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                txtDateForeclosure.visibility = View.VISIBLE
                txtDateForeclosure.requestFocus()
            }
            else {
                txtDateForeclosure.visibility = View.GONE
                txtDateForeclosure.setText("")
            }
        }

        // Click and focus listeners are both set because the first tap on an unfocused EditText
        // arrives as a focus change and later taps arrive as clicks. Either path opens the picker.
        txtDateBank.setOnClickListener {
            showDatePicker(this@PropertyActivity, txtDateBank)
        }
        txtDateBank.setOnFocusChangeListener { view, b ->
            if (b)
                showDatePicker(this@PropertyActivity, txtDateBank)
        }
        txtDateForeclosure.setOnClickListener {
            showDatePicker(this@PropertyActivity, txtDateForeclosure)
        }
        txtDateForeclosure.setOnFocusChangeListener { view, b ->
            if (b)
                showDatePicker(this@PropertyActivity, txtDateForeclosure)
        }
    }
}
