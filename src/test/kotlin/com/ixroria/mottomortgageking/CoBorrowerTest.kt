/*
 * Covers the co-borrower branch: a walk from borrower employment through both co-borrower screens
 * to the server, their field checks, and their refusal and offline paths. Each test starts from an
 * empty loanApp, so the b and c values found in the submission come only from this walk. The walk
 * fills the co-borrower with the same helper as the borrower but changes a few values afterwards,
 * so the submission can show which side each value came from.
 */
package com.ixroria.mottomortgageking

import android.app.Activity
import android.widget.EditText
import android.widget.LinearLayout
import com.ixroria.mottomortgageking.Drive.assertBackHome
import com.ixroria.mottomortgageking.Drive.assertChecksInOrder
import com.ixroria.mottomortgageking.Drive.assertToast
import com.ixroria.mottomortgageking.Drive.awaitReply
import com.ixroria.mottomortgageking.Drive.click
import com.ixroria.mottomortgageking.Drive.next
import com.ixroria.mottomortgageking.Drive.start
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.Singleton

@RunWith(RobolectricTestRunner::class)
class CoBorrowerTest {

    @Before
    fun newApplication() {
        Singleton.instance.loanApp = JSONObject()
    }

    private fun walkToCoBorrowerEmployment(): Activity {
        val employment = Forms.walkToBorrowerEmployment()
        // The co-borrower button leaves employment for the co-borrower form instead of submitting.
        click(employment, R.id.btnCoBorrower)
        val coBorrower = next(employment)
        // fillApplicant also sets the last name, SSN and phone used for the borrower, so those c
        // keys equal the b ones.
        Forms.fillApplicant(coBorrower, R.id.txtbLastName, "Marta", "Houston")
        // Overrides the position 3 chosen by fillApplicant, giving cYearsSchool 12 against
        // bYearsSchool 16.
        Forms.select(coBorrower, R.id.spYearsSchool, 2)
        (coBorrower.findViewById<LinearLayout>(R.id.containerDependents).getChildAt(3) as EditText).setText("9")
        click(coBorrower, R.id.btnNext)
        // Co-borrower employment is filled without tax amounts.
        return next(coBorrower).also { Forms.fillEmployer(it, "Globex") }
    }

    @Test
    fun applicationWithACoBorrowerReachesTheServerWithEachUnderItsOwnKeys() {
        val employment = walkToCoBorrowerEmployment()
        // Create on the co-borrower employment screen sends both applicants in one submission.
        click(employment, R.id.btnCreate)
        awaitReply()
        assertBackHome(employment)
        val sent = Drive.lastSubmission()
        // b keys must keep the borrower's values and c keys the co-borrower's, so neither side
        // overwrote the other.
        val expected = mapOf("bName" to "Luis", "bPresentCity" to "Austin", "bYearsSchool" to 16, "beNameEmployer" to "Acme",
                "beTaxAmount1" to "12,000", "cName" to "Marta", "cLastName" to "Reyes", "cSSN" to "123-45-6789",
                "cHomePhone" to "(555) 987-6543", "cPresentCity" to "Houston", "cYearsSchool" to 12, "bDependentsAges" to "4,7",
                "cDependentsAges" to "4,9", "bMailingCity" to "Austin", "cMailingCity" to "Houston", "bFormerCity1" to "Austin",
                "cFormerCity1" to "Houston", "bFormerCity2" to "Austin", "cFormerCity2" to "Houston", "cPresentAddressType" to "Own",
                "cMarried" to "Yes", "ceNameEmployer" to "Globex", "ceAddressEmployer" to "2 Oak Ave, Austin, TX 73301",
                "ceBusinessPhone" to "(555) 000-1111", "ceYearsOnJob" to "6")
        expected.forEach { (key, value) -> assertEquals(key, value.toString(), sent.get(key).toString()) }
    }

    @Test
    fun coBorrowerAndItsEmploymentCheckTheirFieldsInOrder() {
        assertChecksInOrder(start(CoBorrowerActivity::class.java), R.id.btnNext, listOf(
                Triple(R.id.txtName, "Please fill the Co-Borrower Name", "Marta"),
                Triple(R.id.txtbLastName, "Please fill the Co-Borrower Last Name ", "Reyes")) + Forms.applicantChecks)

        // On the co-borrower employment screen the checks run on Create, because no further screen
        // follows it.
        assertChecksInOrder(start(cEmploymentActivity::class.java), R.id.btnCreate, Forms.employerChecks)
    }

    @Test
    fun coBorrowerEmploymentShowsTheServersRefusalAndNoNetwork() {
        val employment = start(cEmploymentActivity::class.java)
        Forms.fillEmployer(employment, "Globex")
        // The same refusal as on borrower employment, reached from the co-borrower's own Create
        // button.
        Drive.assertSubmissionRefused(employment, R.id.btnCreate)

        Drive.offline()
        assertToast("Please check your Internet connection.", employment, R.id.btnCreate)
    }
}
