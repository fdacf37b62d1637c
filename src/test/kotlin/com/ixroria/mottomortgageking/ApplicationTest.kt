/*
 * Drives the borrower's loan application screens under Robolectric: one walk from Home all the way
 * to the server, then each screen's checks and toggles on its own. Every test begins with a fresh
 * empty loanApp on Singleton.instance, so nothing entered by an earlier test is carried into the
 * next. Forms fills the screens and chains them. Drive clicks, reads toasts and waits for the
 * reply. The submission the server stored is read back as one JSON line and compared key by key as
 * text.
 */
package com.ixroria.mottomortgageking

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import com.ixroria.mottomortgageking.Drive.assertBackHome
import com.ixroria.mottomortgageking.Drive.assertChecksInOrder
import com.ixroria.mottomortgageking.Drive.assertToast
import com.ixroria.mottomortgageking.Drive.awaitReply
import com.ixroria.mottomortgageking.Drive.click
import com.ixroria.mottomortgageking.Drive.start
import com.ixroria.mottomortgageking.Drive.type
import com.ixroria.mottomortgageking.Forms.select
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.Singleton
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ApplicationTest {

    @Before
    fun newApplication() {
        // Runs before each test, so each test starts from an empty application object whatever an
        // earlier test left in the shared singleton.
        Singleton.instance.loanApp = JSONObject()
    }

    /**
     * EditText is a TextView, so this reads input fields as well as labels.
     */
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both give false.
     */
    private fun visible(screen: Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    /** Turns the switch on, picks the date in the picker that opens, and returns the date field's text. */
    private fun pickDate(screen: Activity, switch: Int, field: Int): String {
        // Turning the switch on is what opens the picker, so the date dialog is then fetched as
        // the latest dialog shown.
        screen.findViewById<Switch>(switch).isChecked = true
        // Fails with a ClassCastException if the latest dialog is not a date picker, for example
        // when the switch opened nothing.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Months are zero-based here, so 0 is January: 2020, 0, 15 is expected back in the field
        // as 01/15/2020.
        picker.updateDate(2020, 0, 15)
        // Pressing the positive button is what hands the chosen date to the dialog's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Drains the main looper so that whatever the click queued has run before the field is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        return text(screen, field)
    }

    @Test
    fun applicationWalkedFromHomeReachesTheServer() {
        // Every form is filled on the way, including the two tax amounts.
        val employment = Forms.walkToBorrowerEmployment()
        click(employment, R.id.btnCreate)
        // Blocks until the progress dialog closes, for at most 20 seconds.
        awaitReply()
        // Expects the thank-you toast and Home started with CLEAR_TOP over the flow.
        assertBackHome(employment)
        // The last line of the server's submissions file, parsed as JSON.
        val sent = Drive.lastSubmission()
        // Both tax-year keys are expected to hold the current year, so the year is read when the
        // test runs.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Values are compared as text, so 350000 and "350000" match alike. Typed digits come back
        // formatted, for example 12000 as 12,000. bYearsSchool 16 is what spinner position 3
        // submits. dateBankruptcy is empty because no date switch was turned on during the walk.
        val expected = mapOf("propertyAddress" to "8 Elm St", "propertyCity" to "Dallas", "propertyZipCode" to "75201",
                "loanType" to "Purchase", "amount" to 350000, "noYears" to "30 years", "contactEmail" to "luis@example.com",
                "contactPhoneNumber" to "(555) 123-4567", "dateBankruptcy" to "", "bName" to "Luis", "bSSN" to "123-45-6789",
                "bDOB" to "03/04/1980", "bHomePhone" to "(555) 987-6543", "bYearsSchool" to 16, "bPresentCity" to "Austin",
                "bPresentAddressType" to "Own", "bDependents" to 2, "bDependentsAges" to "4,7", "bMarried" to "Yes",
                "bUnmarried" to "No", "beNameEmployer" to "Acme", "beAddressEmployer" to "2 Oak Ave, Austin, TX 73301",
                "beBusinessPhone" to "(555) 000-1111", "beSelfEmployed" to "No", "beYearsOnJob" to "6",
                "beTaxYear1" to year, "beTaxAmount1" to "12,000", "beTaxYear2" to year, "beTaxAmount2" to "11,000")
        // The key is the failure message, so a mismatch names its field. JSONObject.get throws on
        // a missing key, which also fails the test.
        expected.forEach { (key, value) -> assertEquals(key, value.toString(), sent.get(key).toString()) }
        // Only the presence of this key is checked, not its value.
        assertTrue(sent.has("privateIP"))
    }

    @Test
    fun propertyChecksItsFieldsInOrderAndTheDatesOfItsSwitches() {
        val property = start(PropertyActivity::class.java)
        // Each Triple holds the field, the toast expected while that field is the first empty one,
        // and the value typed afterwards. The list order must match the order in which the screen
        // checks its fields.
        assertChecksInOrder(property, R.id.btnNext, listOf(
                Triple(R.id.txtAmount, "Please fill the Amount field", "1234567"),
                Triple(R.id.txtEmail, "Please enter a valid Email", "luis@example.com"),
                Triple(R.id.txtPhone, "Please fill the Phone Number field", "5551234567")))
        // The amount field regroups its digits as they are typed: 1234567 becomes 1,234,567.
        assertEquals("1,234,567", text(property, R.id.txtAmount))

        // Cancelling the picker leaves the foreclosure switch on with no date, which Next must
        // refuse.
        property.findViewById<Switch>(R.id.swForeclosure).isChecked = true
        (ShadowDialog.getLatestDialog() as DatePickerDialog).cancel()
        assertToast("Please enter one date", property, R.id.btnNext)
        // Picking a bank date fills txtDateBank in MM/dd/yyyy form.
        assertEquals("01/15/2020", pickDate(property, R.id.swBank, R.id.txtDateBank))
        // Switching it off both hides the date field and clears its text.
        property.findViewById<Switch>(R.id.swBank).isChecked = false
        assertFalse(visible(property, R.id.txtDateBank))
        assertEquals("", text(property, R.id.txtDateBank))
    }

    @Test
    fun borrowerChecksItsRequiredFieldsInOrder() {
        // The last-name message ends in a space, exactly as the screen shows it. The shared
        // applicant checks follow the two names.
        assertChecksInOrder(start(BorrowerActivity::class.java), R.id.btnNext, listOf(
                Triple(R.id.txtName, "Please fill the Borrower First Name", "Luis"),
                Triple(R.id.txtLastName, "Please fill the Borrower Last Name ", "Reyes")) + Forms.applicantChecks)
    }

    @Test
    fun borrowerBuildsAgeFieldsAndTogglesItsSectionsAndSwitches() {
        val borrower = start(BorrowerActivity::class.java)
        val ages = borrower.findViewById<LinearLayout>(R.id.containerDependents)
        // Three dependants add three EditTexts. The count filters by type because the container
        // also holds other children, which is why fillApplicant finds the two age fields at
        // indices 1 and 3.
        select(borrower, R.id.spDependentsNo, 3)
        assertEquals(3, (0 until ages.childCount).count { ages.getChildAt(it) is EditText })
        // Position 0 empties the container entirely.
        select(borrower, R.id.spDependentsNo, 0)
        assertEquals(0, ages.childCount)

        // Each checkbox shows its section on the first click and hides it on the second.
        for ((check, section) in listOf(R.id.chkShowMailing to R.id.mailingContainer, R.id.chkShowFormerAddress to R.id.formerContainer)) {
            borrower.findViewById<CheckBox>(check).performClick()
            assertTrue(visible(borrower, section))
            borrower.findViewById<CheckBox>(check).performClick()
            assertFalse(visible(borrower, section))
        }

        // The three status switches act as a single choice.
        val switches = listOf(R.id.swMarried, R.id.swUnmarried, R.id.swSeparated).map { borrower.findViewById<Switch>(it) }
        for (on in switches) {
            on.isChecked = true
            // After any one is turned on, only that switch is still on.
            assertEquals(switches.map { it === on }, switches.map { it.isChecked })
        }

        type(borrower, R.id.txtRentYears, "3")
        borrower.findViewById<RadioButton>(R.id.radioOwn).performClick()
        val rentYears = borrower.findViewById<EditText>(R.id.txtRentYears)
        // Choosing Own clears and disables the rent-years field typed just before.
        assertEquals("" to false, rentYears.text.toString() to rentYears.isEnabled)
    }

    @Test
    fun employmentChecksTheCurrentEmployerAndRelabelsTheTaxRows() {
        val employment = start(bEmploymentActivity::class.java)
        // The checks are run here through the co-borrower button, so they guard that way out of
        // the screen.
        assertChecksInOrder(employment, R.id.btnCoBorrower, Forms.employerChecks)

        val selfEmployed = employment.findViewById<Switch>(R.id.swSelfEmployed)
        // A lambda, so both labels are read again after each toggle.
        val labels = { listOf(text(employment, R.id.tvLastTax1), text(employment, R.id.tvLastTax2)) }
        selfEmployed.isChecked = true
        // Self-employed relabels both tax rows as net income, and turning it off restores the tax
        // labels.
        assertEquals(listOf(R.string.propNetIncome1, R.string.propNetIncome2).map { employment.getString(it) }, labels())
        selfEmployed.isChecked = false
        assertEquals(listOf(R.string.propTax1, R.string.propTax2).map { employment.getString(it) }, labels())

        // The extra-employers section follows its checkbox both ways.
        employment.findViewById<CheckBox>(R.id.chkMoreEmployers).performClick()
        assertTrue(visible(employment, R.id.moreEmployers))
        employment.findViewById<CheckBox>(R.id.chkMoreEmployers).performClick()
        assertFalse(visible(employment, R.id.moreEmployers))
    }

    @Test
    fun employmentShowsTheServersRefusalAndNoNetwork() {
        val employment = start(bEmploymentActivity::class.java)
        Forms.fillEmployer(employment, "Acme")
        // The server refuses because a folder sits where its submissions file belongs, and the
        // screen must show that refusal.
        Drive.assertSubmissionRefused(employment, R.id.btnCreate)

        // With no active network the screen refuses with a toast instead of posting.
        Drive.offline()
        assertToast("Please check your Internet connection.", employment, R.id.btnCreate)
    }
}
