/*
 * Shows one of two title and tip pairs depending on the application's loan type. On Next, it
 * parses the typed price into Singleton.instance.propertyPrice and opens PaymentActivity.
 */
package com.ixroria.mottomortgageking

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import unnamed.NumberTextWatcher
import unnamed.Singleton

class PurchaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)

        var sin = Singleton.instance
        val txtPurchaseTitle = findViewById<TextView>(R.id.tvPurchaseTitle)
        val txtPurchaseTip = findViewById<TextView>(R.id.tvPurchaseTip)
        // A loanType of exactly "1" selects the second wording; any other value gets the default
        // pair.
        if (sin.loanType.equals("1")) {
            txtPurchaseTitle.setText(R.string.purchaseTitle2)
            txtPurchaseTip.setText(R.string.purchaseTip2)
        } else {
            txtPurchaseTitle.setText(R.string.purchaseTitle)
            txtPurchaseTip.setText(R.string.purchaseTip)
        }

        val btn = findViewById<Button>(R.id.btnNext)
        btn.setOnClickListener{
            val txtPrice = findViewById<EditText>(R.id.txtPrice)
            if (txtPrice.text.length > 0) {
                // Commas and the dollar sign are stripped before parsing, so "$250,000" becomes
                // 250000.0. An empty field is refused by the length check with a toast instead.
                sin.propertyPrice = txtPrice.text.toString().replace(",", "").replace("$", "").toFloat()
                val intent = Intent(this, PaymentActivity::class.java)
                startActivity(intent)
            }
            else {
                Toast.makeText(this, "Please fill the field", Toast.LENGTH_LONG).show()
            }
        }

        var txtPrice = findViewById<EditText>(R.id.txtPrice)
        txtPrice.addTextChangedListener(NumberTextWatcher(txtPrice, "#,###"))
    }
}
