/*
 * Collects a borrower's personal, address and family details on one form screen. It checks the
 * required fields in a fixed order. When they pass, it writes every value into the shared
 * `loanApp` store on `Singleton.instance` and opens `bEmploymentActivity`. `onCreate` looks up all
 * views once, masks the SSN and home phone input, and fills two spinners from string arrays. It
 * also wires listeners: radio groups toggle rent-year fields, checkboxes show or hide optional
 * address blocks, three switches turn each other off, and the dependants spinner rebuilds a list
 * of age fields. The Next handler reads those generated age fields back by their ids, so the id
 * scheme in the spinner listener and the one in the click handler must match.
 */
package com.ixroria.mottomortgageking

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.redmadrobot.inputmask.MaskedTextChangedListener

import unnamed.Singleton

/**
 * The activity keeps no fields: every view reference is a local in `onCreate`, captured by the
 * listener objects created there.
 */
class BorrowerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any `findViewById` below, or none of the lookups would
        // find their views.
        setContentView(R.layout.activity_borrower)

        // borrower information
        val txtName = findViewById<EditText>(R.id.txtName)
        val txtLastName = findViewById<EditText>(R.id.txtLastName)
        val txtSSN = findViewById<EditText>(R.id.txtSSN)
        // With this mask library, each `[0]` is a required digit and autocomplete inserts the
        // dashes, so typing 123456789 shows 123-45-6789. The saved `bSSN` is the field text,
        // dashes included.
        val listenerSSN = MaskedTextChangedListener(format = "[000]-[00]-[0000]", autocomplete = true, field = txtSSN, valueListener = null)
        txtSSN.addTextChangedListener(listenerSSN)
        val txtDOB = findViewById<EditText>(R.id.txtDOB)
        val txtHomePhone = findViewById<EditText>(R.id.txtHomePhone)
        // Typing 5551234567 shows (555) 123-4567, and `bHomePhone` is saved with that punctuation.
        val listener = MaskedTextChangedListener(format = "([000]) [000]-[0000]", autocomplete = true, field = txtHomePhone, valueListener = null )
        txtHomePhone.addTextChangedListener(listener)
        val spYearsSchool = findViewById<Spinner>(R.id.spYearsSchool)
        // Only the selected position of this spinner is used later, as an index into a six-element
        // integer array, so the string array's order must match that array.
        spYearsSchool.adapter = ArrayAdapter(this@BorrowerActivity, R.layout.support_simple_spinner_dropdown_item,resources.getStringArray(R.array.yearsSchool))

        // present address
        val txtPresentAddress = findViewById<EditText>(R.id.txtPresentAddress)
        val txtCity = findViewById<EditText>(R.id.txtCity)
        val txtState = findViewById<EditText>(R.id.txtState)
        val txtZip = findViewById<EditText>(R.id.txtZip)
        val radioOwn = findViewById<RadioButton>(R.id.radioOwn)
        val radioGroup = findViewById<RadioGroup>(R.id.radioGroup)
        val txtRentYears = findViewById<EditText>(R.id.txtRentYears)

        // mailing address
        val txtMailingAddress = findViewById<EditText>(R.id.txtMailingAddress)
        val txtMailingCity = findViewById<EditText>(R.id.txtMailingCity)
        val txtMailingState = findViewById<EditText>(R.id.txtMailingState)
        var txtMailingZip = findViewById<EditText>(R.id.txtMailingZip)

        // family infomration
        val swMarried = findViewById<Switch>(R.id.swMarried)
        val swUnmarried = findViewById<Switch>(R.id.swUnmarried)
        val swSeparated = findViewById<Switch>(R.id.swSeparated)
        val spDependentsNo = findViewById<Spinner>(R.id.spDependentsNo)
        // The selected position is used twice: it is stored as the dependant count, and it is the
        // number of age fields the selection listener generates.
        spDependentsNo.adapter = ArrayAdapter(this@BorrowerActivity, R.layout.support_simple_spinner_dropdown_item,resources.getStringArray(R.array.spDependants))

        // former address
        val radioOwn1 = findViewById<RadioButton>(R.id.radioOwn1)
        val radioRent2 = findViewById<RadioButton>(R.id.radioRent2)
        val radioGroup1 = findViewById<RadioGroup>(R.id.radioGroup1)
        val txtRentYears1 = findViewById<EditText>(R.id.txtbRentYear1)

        val radioOwn2 = findViewById<RadioButton>(R.id.radioOwn2)
        val radioGroup2 = findViewById<RadioGroup>(R.id.radioGroup2)
        val txtRentYears2 = findViewById<EditText>(R.id.txtbRentYear2)

        // show formaer address or mailing address?
        val chkShowMailing = findViewById<CheckBox>(R.id.chkShowMailing)
        // Hiding these containers does not clear their fields, and the Next handler saves them
        // either way.
        val mailingContainer = findViewById<LinearLayout>(R.id.mailingContainer)
        val chkShowFormer = findViewById<CheckBox>(R.id.chkShowFormerAddress)
        val formerContainer = findViewById<LinearLayout>(R.id.formerContainer)

        // former address
        val txtbFormerAddress1 = findViewById<EditText>(R.id.txtbFormerAddress1)
        val txtbFormerCity1 = findViewById<EditText>(R.id.txtbFormerCity1)
        val txtbFormerState1 = findViewById<EditText>(R.id.txtbFormerState1)
        val txtbFormerZip1 = findViewById<EditText>(R.id.txtbFormerZip1)

        val txtbFormerAddress2 = findViewById<EditText>(R.id.txtbFormerAddress2)
        val txtbFormerCity2 = findViewById<EditText>(R.id.txtbFormerCity2)
        val txtbFormerState2 = findViewById<EditText>(R.id.txtbFormerState2)
        val txtbFormerZip2 = findViewById<EditText>(R.id.txtbFormerZip2)


        // scroll view
        val scrollView = findViewById<ScrollView>(R.id.scrollView)

        // button next
        val btnNext = findViewById<Button>(R.id.btnNext)

        // Each check after the first runs only while `isValid` is still true, so only the first
        // failing field sets the message and takes focus. For example, with both last name and
        // city empty, only the last-name message appears.
        btnNext.setOnClickListener(object: View.OnClickListener{
            override fun onClick(it: View) {
                var isValid = true
                var errorMessage = ""

                // check if text boxes are not empty
                if (txtName.text.length <= 0) {
                 errorMessage = "Please fill the Borrower First Name"
                    isValid = false
                    txtName.requestFocus()
                    // Only this first check scrolls, leaving 40 px above the field; the later
                    // checks just request focus.
                    scrollView.smoothScrollTo(0, txtName.top - 40)
                }

                if (isValid && txtLastName.text.length <= 0) {
                    errorMessage = "Please fill the Borrower Last Name "
                    isValid = false
                    txtLastName.requestFocus()
                }

                if (isValid && txtSSN.text.length <= 0) {
                    errorMessage = "Please fill the SSN field"
                    isValid = false
                    txtSSN.requestFocus()
                }

                if (isValid && txtDOB.text.length <= 0) {
                    errorMessage = "Please fill the Phone Date Of Birth"
                    isValid = false
                    // Focusing the date-of-birth field also fires its focus listener, so this
                    // failure opens the date picker.
                    txtDOB.requestFocus()
                }

                // The phone is judged by `isPhoneValid` rather than by length, so masked text that
                // is not empty can still fail here.
                if (isValid && !isPhoneValid(txtHomePhone.text)) {
                    errorMessage = "Please fill the Home Phone"
                    isValid = false
                    txtHomePhone.requestFocus()
                }

                if (isValid && txtPresentAddress.text.length <= 0) {
                    errorMessage = "Please fill the Present Address"
                    isValid = false
                    txtPresentAddress.requestFocus()
                }

                if (isValid && txtCity.text.length <= 0) {
                    errorMessage = "Please fill the City field"
                    isValid = false
                    txtCity.requestFocus()
                }

                if (isValid && txtState.text.length <= 0) {
                    errorMessage = "Please fill the State field"
                    isValid = false
                    txtState.requestFocus()
                }

                if (isValid && txtZip.text.length <= 0) {
                    errorMessage = "Please fill the Zip Code field"
                    isValid = false
                    txtZip.requestFocus()
                }

                if (isValid) {

                    // special cases (save years school as integer)
                    var yearsSchool : Array<Int> = arrayOf(5, 8, 12, 16, 18, 19)

                    // borrower singleton object
                    var singleton = Singleton.instance

                    // present address singleton save
                    singleton.loanApp.put("bName", txtName.text.toString())
                    singleton.loanApp.put("bLastName", txtLastName.text.toString())
                    singleton.loanApp.put("bSSN", txtSSN.text.toString())
                    singleton.loanApp.put("bDOB", txtDOB.text.toString())
                    singleton.loanApp.put("bHomePhone", txtHomePhone.text.toString())
                    singleton.loanApp.put("bYearsSchool", yearsSchool[spYearsSchool.selectedItemPosition])
                    singleton.loanApp.put("bPresentAddress", txtPresentAddress.text.toString())
                    singleton.loanApp.put("bPresentCity", txtCity.text.toString())
                    singleton.loanApp.put("bPresentState", txtState.text.toString())
                    singleton.loanApp.put("bPresentZipCode", txtZip.text.toString())
                    // Anything other than a checked Own button counts as Rent, including when
                    // neither button is checked.
                    singleton.loanApp.put("bPresentAddressType", if (radioOwn.isChecked) "Own" else "Rent")
                    // This is empty when Own is checked, because the radio listener clears the
                    // field.
                    singleton.loanApp.put("bPARentYears", txtRentYears.text.toString())
                    singleton.loanApp.put("bDependents", spDependentsNo.selectedItemPosition)

                    // get the dependants
                    var dependants = findViewById<LinearLayout>(R.id.containerDependents)
                    var ages = ""
                    // With no children the range is empty and `ages` stays an empty string.
                    for (i in 0..dependants.childCount-1) {
                        // Labels are TextViews, so the safe cast gives null and the type check
                        // skips them.
                        var child= dependants.getChildAt(i) as? EditText
                        if (child is EditText) {
                                // Every field after the first (id 1000) adds a comma, so a blank age keeps
                                // its place.
                                if (child.id > 1000)
                                    ages += ","+child.text.toString()
                                else
                                    ages = child.text.toString()
                        }
                    }

                    // For three dependants aged 4, blank and 9 (ids 1000 to 1002), this stores
                    // "4,,9".
                    singleton.loanApp.put("bDependentsAges",ages)


                    // Each switch is stored on its own; the switch listeners leave at most one of
                    // them "Yes".
                    singleton.loanApp.put("bMarried", if (swMarried.isChecked) "Yes" else "No")
                    singleton.loanApp.put("bUnmarried", if (swUnmarried.isChecked) "Yes" else "No")
                    singleton.loanApp.put("bSeparated", if (swSeparated.isChecked) "Yes" else "No")

                    // These are saved even when the mailing block is hidden, and are blank if it
                    // was never filled.
                    singleton.loanApp.put("bMailingAddress", txtMailingAddress.text.toString())
                    singleton.loanApp.put("bMailingCity", txtMailingCity.text.toString())
                    singleton.loanApp.put("bMailingState", txtMailingState.text.toString())
                    singleton.loanApp.put("bMailingZipCode", txtMailingZip.text.toString())

                    // The former-address values are saved whether or not their container is
                    // visible.
                    singleton.loanApp.put("bFormerAddress1", txtbFormerAddress1.text.toString())
                    singleton.loanApp.put("bFormerCity1", txtbFormerCity1.text.toString())
                    singleton.loanApp.put("bFormerState1", txtbFormerState1.text.toString())
                    singleton.loanApp.put("bFormerZipCode1", txtbFormerZip1.text.toString())
                    singleton.loanApp.put("bFARentYears1", txtRentYears1.text.toString())
                    singleton.loanApp.put("bFormerAddressType1", if (radioOwn1.isChecked) "Own" else "Rent")

                    singleton.loanApp.put("bFormerAddress2", txtbFormerAddress2.text.toString())
                    singleton.loanApp.put("bFormerCity2", txtbFormerCity2.text.toString())
                    singleton.loanApp.put("bFormerState2", txtbFormerState2.text.toString())
                    singleton.loanApp.put("bFormerZipCode2", txtbFormerZip2.text.toString())
                    singleton.loanApp.put("bFARentYears2", txtRentYears2.text.toString())
                    singleton.loanApp.put("bFormerAddressType2", if (radioOwn2.isChecked) "Own" else "Rent")

                    // continue to next screen
                    var nextScreen = Intent(this@BorrowerActivity, bEmploymentActivity::class.java)
                    startActivity(nextScreen)
                }
                else {
                    // show error message
                    Toast.makeText(this@BorrowerActivity, errorMessage, Toast.LENGTH_LONG).show()
                }
            }
        })

        // show date time picker
        txtDOB.setOnClickListener(object : View.OnClickListener{
            // Tapping the field opens the picker.
            override fun onClick(it: View) {
                showDatePicker(this@BorrowerActivity, txtDOB)
            }
        })

        // Reaching the field by focus, including the validation `requestFocus`, also opens the
        // picker.
        txtDOB.setOnFocusChangeListener(object: View.OnFocusChangeListener {
            override fun onFocusChange(view: View, b: Boolean) {
                if (b) {
                    showDatePicker(this@BorrowerActivity, txtDOB)
                }
            }
        })

        // radio buttons clicked?
        radioGroup.setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener{
            // The listener ignores its arguments and reads `radioOwn` directly. Choosing Own
            // clears and disables the rent years; any other choice enables the field and moves
            // focus to it.
            override fun onCheckedChanged(compoundButton: RadioGroup, b: Int) {
                if (radioOwn.isChecked) {
                    txtRentYears.setText("")
                    txtRentYears.isEnabled  = false
                }
                else {
                    txtRentYears.isEnabled  = true
                    txtRentYears.requestFocus()
                }
            }
        })



        // radio button clicked?

        radioGroup1.setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(compoundButton: RadioGroup, b: Int) {
                // Same rule as the present address, written as a negated test: the field is
                // enabled whenever the first Own button is not checked.
                if (!radioOwn1.isChecked) {
                    txtRentYears1.isEnabled  = true
                    txtRentYears1.requestFocus()
                }
                else {
                    txtRentYears1.setText("")
                    txtRentYears1.isEnabled  = false
                }
            }
        })

        // radio button clicked?

        radioGroup2.setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(compoundButton: RadioGroup, b: Int) {
                // This group tests the Rent button, not Own, so its field is enabled only while
                // Rent is explicitly checked.
                if (radioRent2.isChecked) {
                    txtRentYears2.isEnabled  = true
                    txtRentYears2.requestFocus()
                }
                else {
                    txtRentYears2.setText("")
                    txtRentYears2.isEnabled  = false
                }
            }
        })

        // show or hide mailing address
        chkShowMailing.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            // `GONE` removes the block from layout space, and the entered text stays in the
            // fields.
            override fun onCheckedChanged(componentButton: CompoundButton, value: Boolean) {
                if (value) {
                    mailingContainer.visibility = View.VISIBLE
                    txtMailingAddress.requestFocus()
                }
                else {
                    mailingContainer.visibility = View.GONE
                }
            }
        })


        // show or hide former addresses

        chkShowFormer.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            // Showing the block moves focus to the first former-address field.
            override fun onCheckedChanged(componentButton: CompoundButton, value: Boolean) {
                if (value) {
                    formerContainer.visibility = View.VISIBLE
                    txtbFormerAddress1.requestFocus()
                }
                else
                    formerContainer.visibility = View.GONE
            }
        })

        // switches for mutual exclusivity

        swMarried.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            // Turning this on sets the other two to false, which fires their listeners with false;
            // those do nothing, so there is no loop. Turning a switch off leaves all three off.
            override fun onCheckedChanged(componentButton: CompoundButton, value: Boolean) {
                    if (value) {
                        swSeparated.isChecked = false
                        swUnmarried.isChecked = false
                    }
            }
        })

        // Keeps at most one of the three switches on, as with the married switch.
        swSeparated.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(componentButton: CompoundButton, value: Boolean) {
                if (value) {
                    swMarried.isChecked = false
                    swUnmarried.isChecked = false
                }
            }
        })

        // Keeps at most one of the three switches on, as with the married switch.
        swUnmarried.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(componentButton: CompoundButton, value: Boolean) {
                if (value) {
                    swSeparated.isChecked = false
                    swMarried.isChecked = false
                }
            }
        })


        // dependants
        spDependentsNo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onNothingSelected(parent: AdapterView<*>?) {
            }
            // Spinners fire this for their initial selection too; at position 0 the container is
            // emptied and the loop does nothing. Any change rebuilds the list from scratch, so
            // ages already typed are lost.
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                println(position)
                var container = findViewById<LinearLayout>(R.id.containerDependents)
                container.removeAllViews()

                // Builds `position` pairs of label and age field, one pair per dependant.
                for(i in 0..position-1)  {
                    val tempLabel = TextView( this@BorrowerActivity.applicationContext )
                    val txt = EditText( this@BorrowerActivity.applicationContext )
                    val hint = getString(R.string.dependant) + " " + (i+1).toString()+  " (Age)"

                    // Ids start at 1000, e.g. position 3 gives 1000, 1001, 1002. The Next handler
                    // treats id 1000 as the first age and adds a comma before every higher id.
                    txt.id = i+1000
                    txt.inputType = InputType.TYPE_CLASS_NUMBER
                    txt.hint = hint
                    txt.setHintTextColor(Color.DKGRAY)
                    txt.setTextColor(Color.BLACK)
                    // Focus and scroll wait until the field is added and laid out, so its top is known.
                    if (i==0) txt.post {
                        txt.requestFocus()
                        scrollView.smoothScrollTo(0, container.top + txt.top - 40)
                    }
                    // The spinner has already been laid out when the user picks an item, so its
                    // width is known here.
                    txt.setWidth(spDependentsNo.width)

                    // add these elements to this layout
                    container.addView(tempLabel)
                    container.addView(txt)

                }
            }

        }

    }
}
