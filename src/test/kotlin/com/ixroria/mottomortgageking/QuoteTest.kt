/*
 * Tests the quote flow: loan type, zip, price, down payment, credit score, VA loan and contact,
 * ending in a post to the server. walkToContact drives every screen from Home in order and checks
 * the formatting along the way. The other tests start single screens directly and set the
 * Singleton.instance fields, such as propertyPrice, that earlier screens would have stored. The
 * quote submission must carry exactly the expected keys.
 */
package com.ixroria.mottomortgageking

import android.app.Activity
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import com.ixroria.mottomortgageking.Drive.assertBackHome
import com.ixroria.mottomortgageking.Drive.assertToast
import com.ixroria.mottomortgageking.Drive.awaitReply
import com.ixroria.mottomortgageking.Drive.click
import com.ixroria.mottomortgageking.Drive.next
import com.ixroria.mottomortgageking.Drive.start
import com.ixroria.mottomortgageking.Drive.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.Singleton

@RunWith(RobolectricTestRunner::class)
class QuoteTest {

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun walkToContact(): Activity {
        val home = start(HomeActivity::class.java)
        click(home, R.id.btnQuote)
        val loan = next(home)
        // Next is pressed without choosing, so the default type is kept and later sent as loanType
        // 0.
        click(loan, R.id.btnNext)
        val zip = next(loan)
        // The zip field on this screen carries the id txtPayment.
        type(zip, R.id.txtPayment, "90210")
        click(zip, R.id.btnNext)
        val purchase = next(zip)
        type(purchase, R.id.txtPrice, "250000")
        assertEquals("250,000", text(purchase, R.id.txtPrice))
        click(purchase, R.id.btnNext)
        val payment = next(purchase)
        type(payment, R.id.txtPayment, "50000")
        // The payment gains a dollar sign and grouping, and the percentage follows from the price:
        // 50,000 / 250,000 = 20.00.
        assertEquals("$50,000" to "20.00", text(payment, R.id.txtPayment) to text(payment, R.id.txtPercentage))
        click(payment, R.id.btnNext)
        val score = next(payment)
        // Position 1 is sent as the range "700 - 739".
        score.findViewById<Spinner>(R.id.spnScore).setSelection(1)
        click(score, R.id.btnNext)
        val vaLoan = next(score)
        // No is sent as isMilitary "0".
        vaLoan.findViewById<RadioButton>(R.id.radioVANo).isChecked = true
        click(vaLoan, R.id.btnNext)
        return next(vaLoan)
    }

    private fun fillContact(contact: Activity) {
        type(contact, R.id.txtFirstName, "Ana")
        type(contact, R.id.txtLastName, "Reyes")
        type(contact, R.id.txtEmail, "ana@example.com")
        type(contact, R.id.txtPhone, "5551234567")
    }

    @Test
    fun quoteWalkedFromHomeReachesTheServer() {
        val contact = walkToContact()
        fillContact(contact)
        // The phone is formatted as it is typed.
        assertEquals("(555) 123-4567", text(contact, R.id.txtPhone))
        click(contact, R.id.btnSend)
        awaitReply()
        assertBackHome(contact)
        val sent = Drive.lastSubmission()
        val expected = mapOf("loanType" to "0", "zipCode" to "90210", "amount" to 250000, "payment" to 50000, "percentage" to 20,
                "isMilitary" to "0", "firstname" to "Ana", "lastname" to "Reyes", "email" to "ana@example.com",
                "phone" to "(555) 123-4567", "score" to "700 - 739")
        // The key sets must match exactly, so a missing or extra key fails before any value is
        // compared.
        assertEquals(expected.keys, sent.keys().asSequence().toSet())
        // Compared as text, so the number 20 matches the percentage whether it was sent as an
        // integer or a string.
        expected.forEach { (key, value) -> assertEquals(key, value.toString(), sent.get(key).toString()) }
    }

    @Test
    fun refinanceShowsTheSecondTextsOnEveryScreen() {
        val loan = start(LoanActivity::class.java)
        // the choice beside Purchase: Refinance
        (loan.findViewById<RadioButton>(R.id.radioVAYes).parent as RadioGroup).getChildAt(1).performClick()
        // Next stores the chosen type on the singleton as "1".
        click(loan, R.id.btnNext)
        assertEquals("1", Singleton.instance.loanType)
        // These screens are started directly, so the price that the purchase screen would store is
        // set here by hand.
        Singleton.instance.propertyPrice = 250000f
        val purchase = start(PurchaseActivity::class.java)
        val payment = start(PaymentActivity::class.java)
        // Started after loanType was set to "1", each screen is expected to show its second title
        // or tip.
        val shown = listOf(text(purchase, R.id.tvPurchaseTitle), text(purchase, R.id.tvPurchaseTip), text(payment, R.id.tvPaymentTitle),
                text(payment, R.id.tvPaymentTip), text(start(CreditScoreActivity::class.java), R.id.tvCreditScoreTip),
                text(start(VALoanActivity::class.java), R.id.tvLoan))
        val res = loan.resources
        assertEquals(listOf(R.string.purchaseTitle2, R.string.purchaseTip2, R.string.paymentTitle2, R.string.paymentTip2,
                R.string.creditScoreTip2, R.string.vaLoanTip2).map { res.getString(it) }, shown)
    }

    @Test
    fun zipPriceAndPaymentAreChecked() {
        val zip = start(ZipActivity::class.java)
        // Four digits fail the zip check, and no screen opens.
        type(zip, R.id.txtPayment, "9021")
        assertToast("Please enter a valid Zip Code", zip, R.id.btnNext)
        assertNull(shadowOf(zip).nextStartedActivity)

        assertToast("Please fill the field", start(PurchaseActivity::class.java), R.id.btnNext)

        Singleton.instance.propertyPrice = 250000f
        val payment = start(PaymentActivity::class.java)
        // With both fields empty, one message covers them.
        assertToast("Please fill the fields", payment, R.id.btnNext)
        // The percentage drives the payment: 10% of 250,000 gives $25,000.
        type(payment, R.id.txtPercentage, "10")
        assertEquals("$25,000", text(payment, R.id.txtPayment))
        // Clearing the percentage clears the payment.
        type(payment, R.id.txtPercentage, "")
        assertEquals("", text(payment, R.id.txtPayment))
        // A trailing dot stays in the field while it is typed and is read as 12: 12% of 250,000 =
        // $30,000.
        type(payment, R.id.txtPercentage, "12.")
        assertEquals("12." to "$30,000", text(payment, R.id.txtPercentage) to text(payment, R.id.txtPayment))
    }

    @Test
    fun contactChecksItsFieldsInOrderAndShowsTheServersRefusal() {
        val contact = start(ContactActivity::class.java)
        // The contact fields are checked in order: first name, last name, email, then phone.
        assertToast("Please fill the First Name field", contact, R.id.btnSend)
        type(contact, R.id.txtFirstName, "Ana")
        assertToast("Please fill the Last Name field", contact, R.id.btnSend)
        type(contact, R.id.txtLastName, "Reyes")
        // An email with nothing after the @ fails the email check.
        type(contact, R.id.txtEmail, "ana@")
        assertToast("Please enter a valid Email", contact, R.id.btnSend)
        type(contact, R.id.txtEmail, "ana@example.com")
        assertToast("Please fill the Phone Number field", contact, R.id.btnSend)
        // The missing phone field also takes the focus.
        assertTrue(contact.findViewById<EditText>(R.id.txtPhone).isFocused)

        type(contact, R.id.txtPhone, "5551234567")
        // With every field valid, Send reaches the server, and its refusal must be shown.
        Drive.assertSubmissionRefused(contact, R.id.btnSend)
    }
}
