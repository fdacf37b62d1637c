/*
 * Collects the down payment as an amount and as a percentage of Singleton.instance.propertyPrice.
 * Two text watchers connect the fields, and each one is given the other field and the price. The
 * title and tip texts depend on the loanType saved earlier. Next saves both values as floats in
 * the Singleton and opens CreditScoreActivity.
 */
package com.ixroria.mottomortgageking

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import unnamed.Singleton

class PaymentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        val btn = findViewById<Button>(R.id.btnNext)

        val txtPayment = findViewById<EditText>(R.id.txtPayment)

        // Get Purchase Price
        val sin = Singleton.instance
        var price = sin.propertyPrice
        val txtPercentage = findViewById<EditText>(R.id.txtPercentage)

        // Each watcher gets its own field, a format pattern, the price read once when the activity
        // is created, and the other field.
        txtPayment.addTextChangedListener(currencyTextWatcher(txtPayment, "#,###", price, txtPercentage))

        txtPercentage.addTextChangedListener(percentageTextWatcher(txtPercentage, "##.00", price, txtPayment))

        txtPayment.setSelectAllOnFocus(true)
        txtPercentage.setSelectAllOnFocus(true)

        val txtPaymentTitle = findViewById<TextView>(R.id.tvPaymentTitle)
        val txtPaymentTip = findViewById<TextView>(R.id.tvPaymentTip)

        // Only "1", which LoanActivity stores for refinance, selects the refinance texts, and any
        // other value, including null, gets the purchase texts.
        if(sin.loanType == "1") {
            //refinance
            txtPaymentTitle.setText(R.string.paymentTitle2)
            txtPaymentTip.setText(R.string.paymentTip2)
        }else{
            txtPaymentTitle.setText(R.string.paymentTitle)
            txtPaymentTip.setText(R.string.paymentTip)
        }

        btn.setOnClickListener {
            // Both fields must be non-empty, otherwise a toast asks the user to fill them.
            if(txtPayment.getText().length > 0 && txtPercentage.getText().length > 0) {
                // Commas and dollar signs are removed before parsing, so "$25,000" becomes
                // 25000.0, while any other non-numeric text makes toFloat throw a
                // NumberFormatException.
                sin.paymentAmount = txtPayment.getText().toString().replace(",", "").replace("$", "").toFloat()
                sin.percentage = txtPercentage.getText().toString().replace(",", "").replace("$", "").toFloat()

                val intent = Intent(this@PaymentActivity, CreditScoreActivity::class.java)
                startActivity(intent)
            }else {
                Toast.makeText(this@PaymentActivity, "Please fill the fields", Toast.LENGTH_LONG).show()
            }
        }
    }
}
