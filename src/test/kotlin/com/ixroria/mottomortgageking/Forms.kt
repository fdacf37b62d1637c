/*
 * Fills the loan application's screens the way a user would, for tests that need a filled form or
 * a walk to a later screen. walkToBorrower and walkToBorrowerEmployment chain Home, property,
 * borrower and employment. Each step fills a screen, presses Next and opens the following screen
 * with Drive.next, so every step depends on the one before it passing its checks. The check lists
 * pair each required field with its refusal toast and a value to type, in the screens' checking
 * order, for Drive.assertChecksInOrder.
 */
package com.ixroria.mottomortgageking

import android.app.Activity
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.Switch
import com.ixroria.mottomortgageking.Drive.click
import com.ixroria.mottomortgageking.Drive.next
import com.ixroria.mottomortgageking.Drive.start
import com.ixroria.mottomortgageking.Drive.type
import org.robolectric.Shadows.shadowOf

/** The loan application's forms, filled as a user would. */
object Forms {

    /**
     * Idling after the selection lets the spinner's listener finish before the caller reads what
     * it built, for example the dependants' age fields.
     */
    fun select(screen: Activity, spinner: Int, position: Int) {
        screen.findViewById<Spinner>(spinner).setSelection(position)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Home › btnLoan, the property form filled; Next opens the borrower form. */
    fun walkToBorrower(): Activity {
        // The screen Home opens from btnLoan is read with Drive.next, which takes the last started
        // intent.
        val home = start(HomeActivity::class.java)
        click(home, R.id.btnLoan)
        val property = next(home)
        type(property, R.id.txtAddress, "8 Elm St")
        type(property, R.id.txtPropertyCity, "Dallas")
        type(property, R.id.txtPropertyState, "TX")
        type(property, R.id.txtPropertyZip, "75201")
        // Typed as raw digits; the screen's watcher regroups them as they are typed.
        type(property, R.id.txtAmount, "350000")
        type(property, R.id.txtEmail, "luis@example.com")
        // Raw digits; the submission holds them punctuated as a phone number.
        type(property, R.id.txtPhone, "5551234567")
        // Next opens the borrower form only if every required field above is filled.
        click(property, R.id.btnNext)
        return next(property)
    }

    /** Fills a borrower or co-borrower form (their last-name fields differ): two dependants, and the city in every address. */
    fun fillApplicant(screen: Activity, lastNameId: Int, name: String, city: String) {
        type(screen, R.id.txtName, name)
        type(screen, lastNameId, "Reyes")
        // Digits only; the submission holds them as 123-45-6789.
        type(screen, R.id.txtSSN, "123456789")
        type(screen, R.id.txtDOB, "03/04/1980")
        type(screen, R.id.txtHomePhone, "5559876543")
        // Position 3 comes back in the submission as 16 years of school.
        select(screen, R.id.spYearsSchool, 3)
        type(screen, R.id.txtPresentAddress, "1 Main St")
        type(screen, R.id.txtCity, city)
        type(screen, R.id.txtState, "TX")
        type(screen, R.id.txtZip, "73301")
        // Own is the address type the submissions are expected to carry.
        screen.findViewById<RadioButton>(R.id.radioOwn).performClick()
        screen.findViewById<Switch>(R.id.swMarried).isChecked = true
        // Two dependants place their age fields at children 1 and 3 of the container, and those
        // are the ones set below.
        select(screen, R.id.spDependentsNo, 2)
        val ages = screen.findViewById<LinearLayout>(R.id.containerDependents)
        (ages.getChildAt(1) as EditText).setText("4")
        (ages.getChildAt(3) as EditText).setText("7")
        // Each checkbox has to reveal its section before that section's fields are typed. The city
        // goes into the mailing address and into both former addresses.
        screen.findViewById<CheckBox>(R.id.chkShowMailing).performClick()
        type(screen, R.id.txtMailingCity, city)
        screen.findViewById<CheckBox>(R.id.chkShowFormerAddress).performClick()
        type(screen, R.id.txtbFormerCity1, city)
        type(screen, R.id.txtbFormerCity2, city)
    }

    /** The checks that the borrower and co-borrower forms share, after the two names. */
    val applicantChecks = listOf(
            Triple(R.id.txtSSN, "Please fill the SSN field", "123456789"),
            Triple(R.id.txtDOB, "Please fill the Phone Date Of Birth", "03/04/1980"),
            Triple(R.id.txtHomePhone, "Please fill the Home Phone", "5559876543"),
            Triple(R.id.txtPresentAddress, "Please fill the Present Address", "1 Main St"),
            Triple(R.id.txtCity, "Please fill the City field", "Austin"),
            Triple(R.id.txtState, "Please fill the State field", "TX"),
            Triple(R.id.txtZip, "Please fill the Zip Code field", "73301"))

    /** The checks of both employment forms. */
    val employerChecks = listOf(
            Triple(R.id.txtNameEmployer, "Please fill the Name of Employer", "Acme"),
            Triple(R.id.txtAddressEmployer, "Please fill the Address of Employer", "2 Oak Ave"),
            Triple(R.id.txtBusinessPhone, "Please fill the BusinessPhone", "5550001111"),
            Triple(R.id.txtTypeBusiness, "Please fill the Position/Title/Type", "Engineer"),
            Triple(R.id.txtYearsOnJob, "Please fill the Years on Job", "6"))

    /**
     * Fills every employer field. Address, city, state and zip come back joined into one address
     * string in the submission. Tax amounts are left to the caller.
     */
    fun fillEmployer(screen: Activity, employer: String) {
        type(screen, R.id.txtNameEmployer, employer)
        type(screen, R.id.txtAddressEmployer, "2 Oak Ave")
        type(screen, R.id.txtCityEmployer, "Austin")
        type(screen, R.id.txtStateEmployer, "TX")
        type(screen, R.id.txtZipEmployer, "73301")
        type(screen, R.id.txtBusinessPhone, "5550001111")
        type(screen, R.id.txtTypeBusiness, "Engineer")
        type(screen, R.id.txtYearsOnJob, "6")
    }

    /** Home › … › borrower employment, every form filled on the way. */
    fun walkToBorrowerEmployment(): Activity {
        val borrower = walkToBorrower()
        fillApplicant(borrower, R.id.txtLastName, "Luis", "Austin")
        // Next succeeds only because fillApplicant has filled every field the borrower form
        // checks.
        click(borrower, R.id.btnNext)
        val employment = next(borrower)
        fillEmployer(employment, "Acme")
        // Only the borrower walk sets tax amounts, and they come back grouped, 12000 as 12,000.
        type(employment, R.id.txtTaxAmount1, "12000")
        type(employment, R.id.txtTaxAmount2, "11000")
        return employment
    }
}
