/*
 * Collects the co-borrower's personal details, present, mailing and former addresses, marital
 * status and dependants' ages from one scrolling form, then moves on to the employment screen.
 * Tapping Next runs a chain of required-field checks. If they all pass, every field is copied into
 * the shared Singleton.instance.loanApp map under keys starting with "c", and cEmploymentActivity
 * is started. If one fails, a toast shows its message instead. The other listeners only reshape
 * the form while it is filled in: they enable or clear the rent-years fields, show or hide the
 * optional sections, keep the marital switches mutually exclusive, and rebuild the dependant age
 * fields.
 */
package com.ixroria.mottomortgageking

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import android.view.View
import com.redmadrobot.inputmask.MaskedTextChangedListener
import unnamed.Singleton

/**
 * The activity has no fields of its own. Every view is looked up once in onCreate and captured as
 * a local by the listeners that need it.
 */
class CoBorrowerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_co_borrower)

        val scrollView = findViewById<ScrollView>(R.id.scrollView)

        // Applicant Information
        val txtName = findViewById<EditText>(R.id.txtName)
        val txtLastName = findViewById<EditText>(R.id.txtbLastName)
        val txtSSN = findViewById<EditText>(R.id.txtSSN)

        // The mask lets the field hold only digits, in groups of 3, 2 and 4 joined by dashes. The
        // string saved later therefore includes the dashes, for example "123-45-6789".
        val listenerSSN = MaskedTextChangedListener("[000]-[00]-[0000]", true, txtSSN, null, null)
        txtSSN.addTextChangedListener(listenerSSN)

        val txtDOB = findViewById<EditText>(R.id.txtDOB)

        val txtHomePhone = findViewById<EditText>(R.id.txtHomePhone)
        // The mask shapes the phone as "(###) ###-####". The value saved on Next is this formatted
        // text, not bare digits.
        val listener = MaskedTextChangedListener("([000]) [000]-[0000]", true, txtHomePhone, null, null)
        txtHomePhone.addTextChangedListener(listener)

        val spYearsSchool = findViewById<Spinner>(R.id.spYearsSchool)
        // The spinner's selected position indexes this array, so R.array.yearsSchool must list its
        // entries in the same order as these six values. A position past 5 would throw when the
        // form is saved.
        val yearsSchool = intArrayOf(5, 8, 12, 16, 18, 19)
        val stringArray = resources.getStringArray(R.array.yearsSchool)
        // This is a var because the same variable is reused for the dependants spinner's adapter
        // below.
        var arrayAdapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, stringArray)
        spYearsSchool.adapter = arrayAdapter

        // Present Address
        val txtPresentAddress = findViewById<EditText>(R.id.txtPresentAddress)
        val txtCity = findViewById<EditText>(R.id.txtCity)
        val txtState = findViewById<EditText>(R.id.txtState)
        val txtZip = findViewById<EditText>(R.id.txtZip)

        val radioOwn = findViewById<RadioButton>(R.id.radioOwn)
        val radioGroup = findViewById<RadioGroup>(R.id.radioGroup)

        // This field is cleared and disabled whenever "own" is picked, by the radioGroup listener
        // further down.
        val txtRentYears = findViewById<EditText>(R.id.txtRentYears)

        // Mailing
        val txtMailingAddress = findViewById<EditText>(R.id.txtMailingAddress)
        val txtMailingCity = findViewById<EditText>(R.id.txtMailingCity)
        val txtMailingState = findViewById<EditText>(R.id.txtMailingState)
        val txtMailingZip = findViewById<EditText>(R.id.txtMailingZip)

        // Marital Status
        val swMarried = findViewById<Switch>(R.id.swMarried)
        val swUnmarried = findViewById<Switch>(R.id.swUnmarried)
        val swSeparated = findViewById<Switch>(R.id.swSeparated)

        val spDependentsNo = findViewById<Spinner>(R.id.spDependentsNo)
        val stringArrayDependants = resources.getStringArray(R.array.spDependants)
        arrayAdapter = ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, stringArrayDependants)

        spDependentsNo.adapter = arrayAdapter

        // Co-Borrower's Previous Addresses

        val radioOwn1 = findViewById<RadioButton>(R.id.radioOwn1)
        val radioRent2:RadioButton = findViewById(R.id.radioRent2)
        val radioGroup1 = findViewById<RadioGroup>(R.id.radioGroup1)
        val txtRentYears1 = findViewById<EditText>(R.id.txtbRentYear1)

        val radioOwn2 = findViewById<RadioButton>(R.id.radioOwn2)
        val radioGroup2 = findViewById<RadioGroup>(R.id.radioGroup2)
        val txtRentYears2 = findViewById<EditText>(R.id.txtbRentYear2)

        val chkShowMailing = findViewById<CheckBox>(R.id.chkShowMailing)
        val mailingContainer = findViewById<LinearLayout>(R.id.mailingContainer)

        val chkShowFormer = findViewById<CheckBox>(R.id.chkShowFormerAddress)
        val formerContainer = findViewById<LinearLayout>(R.id.formerContainer)

        val txtbFormerAddress1 = findViewById<EditText>(R.id.txtbFormerAddress1)
        val txtbFormerCity1 = findViewById<EditText>(R.id.txtbFormerCity1)
        val txtbFormerState1 = findViewById<EditText>(R.id.txtbFormerState1)
        val txtbFormerZip1 = findViewById<EditText>(R.id.txtbFormerZip1)

        val txtbFormerAddress2 = findViewById<EditText>(R.id.txtbFormerAddress2)
        val txtbFormerCity2 = findViewById<EditText>(R.id.txtbFormerCity2)
        val txtbFormerState2 = findViewById<EditText>(R.id.txtbFormerState2)
        val txtbFormerZip2 = findViewById<EditText>(R.id.txtbFormerZip2)

        val btn = findViewById<Button>(R.id.btnNext)

        // All validation and saving happens here. Nothing is written to loanApp until every
        // required field passes.
        btn.setOnClickListener {
            var errorMessage = ""
            var isValid = true


            // The checks run in a fixed order, and each later one runs only while isValid is still
            // true. The toast therefore reports only the first missing field, which is also the
            // one that gets focus. For example, with both name and city empty, only the name
            // message appears.
            if (txtName.text.isEmpty()) {
                isValid = false
                errorMessage = "Please fill the Co-Borrower Name"
                txtName.requestFocus()
            }

            if (isValid) {
                if (txtLastName.text.isEmpty()) {
                    isValid = false
                    errorMessage = "Please fill the Co-Borrower Last Name "
                    txtLastName.requestFocus()
                }
            }

            if (isValid) {
                if (txtSSN.text.isEmpty()) {
                    isValid = false
                    errorMessage = "Please fill the SSN field"
                    txtSSN.requestFocus()
                }
            }

            if (isValid) {
                if (txtDOB.text.isEmpty()) {
                    isValid = false
                    errorMessage = "Please fill the Phone Date Of Birth"
                    txtDOB.requestFocus()
                }
            }

            if (isValid) {
                // This is the only check not based on isEmpty. It is delegated to isPhoneValid
                // with the masked text.
                if (!isPhoneValid(txtHomePhone.text)) {
                    isValid = false
                    errorMessage = "Please fill the Home Phone"
                    txtHomePhone.requestFocus()
                }
            }

            if (isValid) {
                if (txtPresentAddress.text.isEmpty()) {
                    isValid = false
                    errorMessage = "Please fill the Present Address"
                    txtPresentAddress.requestFocus()
                }
            }

            if (isValid) {
                if (txtCity.text.isEmpty()) {
                    isValid = false
                    errorMessage = "Please fill the City field"
                    txtCity.requestFocus()
                }
            }

            if (isValid) {
                if (txtState.text.isEmpty()) {
                    isValid = false
                    errorMessage = "Please fill the State field"
                    txtState.requestFocus()
                }
            }

            if (isValid) {
                if (txtZip.text.isEmpty()) {
                    isValid = false
                    errorMessage = "Please fill the Zip Code field"
                    txtZip.requestFocus()
                }
            }

            // Only the present address is required. Mailing, former addresses, marital status and
            // dependants are saved as they are, even when blank.
            if (isValid) {
                val sin = Singleton.instance
                /* Applicant Information */
                sin.loanApp["cName"] = txtName.text.toString()
                sin.loanApp["cLastName"] = txtLastName.text.toString()
                sin.loanApp["cSSN"] = txtSSN.text.toString()
                sin.loanApp["cDOB"] = txtDOB.text.toString()
                sin.loanApp["cHomePhone"] = txtHomePhone.text.toString()
                // This stores a number, not the spinner's text. For example, position 3 stores 16.
                sin.loanApp["cYearsSchool"] = yearsSchool[spYearsSchool.selectedItemPosition]

                /* Present Address */
                sin.loanApp["cPresentAddress"] = txtPresentAddress.text.toString()
                sin.loanApp["cPresentCity"] = txtCity.text.toString()
                sin.loanApp["cPresentState"] = txtState.text.toString()
                sin.loanApp["cPresentZipCode"] = txtZip.text.toString()
                // If neither radio button is checked, the type is saved as "Rent".
                val cPresentAddressType = if (radioOwn.isChecked) "Own" else "Rent"
                sin.loanApp["cPresentAddressType"] = cPresentAddressType
                // This is saved even for owners. Because picking "Own" clears the field, an owner
                // normally saves "".
                sin.loanApp["cPARentYears"] = txtRentYears.text.toString()

                // Collecting dependants (entering their ages)
                val dependants: LinearLayout = findViewById(R.id.containerDependents)
                var dependantAges = ""
                // The container holds a TextView label and an EditText for each dependant, so only
                // the EditTexts are read. Ages are joined with commas in order, and every blank
                // keeps its place. For example, "4", "", "9" gives "4,,9", and "", "7" gives ",7".
                for (i in 0..dependants.childCount - 1) {
                    val child = dependants.getChildAt(i)
                    if (child is EditText) {
                        // Every field after the first (id 1000) adds a comma before its age.
                        if (child.id > 1000)
                            dependantAges += "," + child.text.toString()
                        else
                            dependantAges = child.text.toString()
                    }
                }
                // If no dependants are chosen, the container is empty and this saves "".
                sin.loanApp["cDependentsAges"] = dependantAges

                /* Marital Status */
                val strMarried = if (swMarried.isChecked)  "Yes" else "No"
                sin.loanApp["cMarried"] = strMarried
                val strUnmarried = if (swUnmarried.isChecked) "Yes" else "No"
                sin.loanApp["cUnmarried"] = strUnmarried
                val strSeparated = if (swSeparated.isChecked) "Yes" else "No"
                sin.loanApp["cSeparated"] = strSeparated

                /* Mailing */
                sin.loanApp["cMailingAddress"] = txtMailingAddress.text.toString()
                sin.loanApp["cMailingCity"] = txtMailingCity.text.toString()
                sin.loanApp["cMailingState"] = txtMailingState.text.toString()
                sin.loanApp["cMailingZipCode"] = txtMailingZip.text.toString()

                // The same applies to the former-address section. Both former addresses are saved
                // whether or not its checkbox is ticked.
                sin.loanApp["cFormerAddress1"] = txtbFormerAddress1.text.toString()
                sin.loanApp["cFormerCity1"] = txtbFormerCity1.text.toString()
                sin.loanApp["cFormerState1"] = txtbFormerState1.text.toString()
                sin.loanApp["cFormerZipCode1"] = txtbFormerZip1.text.toString()
                // This is saved before the type. The radioGroup1 listener leaves it blank when
                // "own" is picked.
                sin.loanApp["cFARentYears1"] = txtRentYears1.text.toString()
                val cFormerAddressType1 = if (radioOwn1.isChecked) "Own" else "Rent"
                sin.loanApp["cFormerAddressType1"] = cFormerAddressType1

                sin.loanApp["cFormerAddress2"] = txtbFormerAddress2.text.toString()
                sin.loanApp["cFormerCity2"] = txtbFormerCity2.text.toString()
                sin.loanApp["cFormerState2"] = txtbFormerState2.text.toString()
                sin.loanApp["cFormerZipCode2"] = txtbFormerZip2.text.toString()
                sin.loanApp["cFARentYears2"] = txtRentYears2.text.toString()
                val cFormerAddressType2 = if (radioOwn2.isChecked) "Own" else "Rent"
                sin.loanApp["cFormerAddressType2"] = cFormerAddressType2

                // The next screen is started only after every key has been written, so it can read
                // the complete co-borrower entries from the singleton.
                val intent = Intent(this@CoBorrowerActivity, cEmploymentActivity::class.java)
                startActivity(intent)

            } else {
                // errorMessage is set by the first failing check, so it is never blank in this
                // branch.
                Toast.makeText(this@CoBorrowerActivity, errorMessage, Toast.LENGTH_LONG).show()
            }
        }

        // Date of Birth picker
        txtDOB.setOnClickListener {
            showDatePicker(this@CoBorrowerActivity, txtDOB)
        }

        // Opening the picker on focus gain as well as on click means both tabbing into the field
        // and tapping it bring up the picker. A tap on a field that already has focus only fires
        // the click listener.
        txtDOB.setOnFocusChangeListener { _, b ->
            if (b) {
                showDatePicker(this@CoBorrowerActivity, txtDOB)
            }
        }

        // Present Address
        radioGroup.setOnCheckedChangeListener { _, _ ->
            if (radioOwn.isChecked) {
                // Clearing before disabling makes sure an owner's stale rent years are not saved.
                txtRentYears.setText("")
                txtRentYears.isEnabled = false
            } else {
                // Picking rent re-enables the field and moves the cursor into it at once.
                txtRentYears.isEnabled = true
                txtRentYears.requestFocus()
            }

        }

        // Former Address 1
        radioGroup1.setOnCheckedChangeListener { _, _ ->
            if (radioOwn1.isChecked) {
                // This follows the same rule as the present address: an owner's former-address
                // rent years are cleared and locked.
                txtRentYears1.setText("")
                txtRentYears1.isEnabled = false
            } else {
                txtRentYears1.isEnabled = true
                txtRentYears1.requestFocus()
            }
        }

        // Co-Borrower's Former Address 2
        radioGroup2.setOnCheckedChangeListener { _, _ ->
            if (radioRent2.isChecked) {
                // This listener tests the rent button rather than the own button, so any check
                // that is not "rent" clears and disables the field.
                txtRentYears2.isEnabled = true
                txtRentYears2.requestFocus()
            } else {
                txtRentYears2.setText("")
                txtRentYears2.isEnabled = false
            }
        }

        // Show rest of the address if the checkbox is clicked
        chkShowMailing.setOnCheckedChangeListener { _, b ->
            if (b) {
                // Focus jumps to the first mailing field when the section opens. Unchecking only
                // hides the section and keeps its text.
                mailingContainer.visibility = View.VISIBLE
                txtMailingAddress.requestFocus()
            } else {
                mailingContainer.visibility = View.GONE
            }
        }

        chkShowFormer.setOnCheckedChangeListener { _, b ->
            if (b) {
                // The former-address section behaves the same way, with focus going to the first
                // former address.
                formerContainer.visibility = View.VISIBLE
                txtbFormerAddress1.requestFocus()
            } else {
                formerContainer.visibility = View.GONE
            }
        }

        // Turning another switch off fires that switch's listener with false, which does nothing.
        // This means the three listeners cannot trigger each other in a loop.
        swMarried.setOnCheckedChangeListener { _, b ->
            if (b) {
                swSeparated.isChecked = false
                swUnmarried.isChecked = false
            }
        }

        swSeparated.setOnCheckedChangeListener { _, b ->
            if (b) {
                swMarried.isChecked = false
                swUnmarried.isChecked = false
            }
        }

        swUnmarried.setOnCheckedChangeListener { _, b ->
            if (b) {
                swSeparated.isChecked = false
                swMarried.isChecked = false
            }
        }

        // The selected position itself is used as the number of age fields to build. Position 0
        // builds none, and position 3 builds three.
        spDependentsNo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // This is where you allocate the EditTexts for the number of dependants
                // and ask for their ages.
                // Always clear the previous children (from the UI) before adding the new ones.
                System.out.println(position)
                val container: LinearLayout = findViewById(R.id.containerDependents)
                // Rebuilding discards any ages already typed, so changing the count starts the age
                // fields over.
                container.removeAllViews()
                // Each dependant gets a label view followed by an EditText. The Next handler skips
                // the labels and reads only the EditTexts.
                for (i in 0..position-1) {
                    val tempLabel = TextView(this@CoBorrowerActivity.applicationContext)
                    val txt = EditText(this@CoBorrowerActivity.applicationContext)
                    val hint = getString(R.string.dependant)+" "+(i+1).toString() + " (Age)"
                    // The ids run 1000, 1001, 1002 and so on. The save loop treats id 1000 as the
                    // first age and puts a comma before each later one, so this numbering and that
                    // check must stay in step.
                    txt.id = i + 1000
                    txt.inputType = InputType.TYPE_CLASS_NUMBER

                    txt.hint = hint
                    txt.setHintTextColor(Color.DKGRAY)
                    txt.setTextColor(Color.BLACK)

                    // Only the first new field takes focus and is scrolled to, so later fields do
                    // not steal focus from it. Both wait until the field is added and laid out.
                    if (i==0) txt.post {  // Only scroll and force focus on the first EditText.
                        txt.requestFocus()
                        // This scrolls so the first age field sits 40 pixels below the top of the
                        // view. For example, a container top of 800 and a field top of 60 scroll
                        // to 820.
                        scrollView.smoothScrollTo(0, container.top + txt.top - 40)
                    }
                    // Each age field is sized to the spinner's current pixel width.
                    txt.width = spDependentsNo.width

                    container.addView(tempLabel)
                    container.addView(txt)
                }
            }
        }



    }
}
