/*
 * Records whether the user chose a purchase or a refinance, storing it in
 * Singleton.instance.loanType as "0" or "1" when Next is tapped, and then opens ZipActivity;
 * PaymentActivity later reads this value to choose its texts.
 */
package com.ixroria.mottomortgageking

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.RadioButton

import unnamed.Singleton

class LoanActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan)
        // 0: Purchase   1: Refinance
        val sin = Singleton.instance

        // The button with the id radioVAYes stands for Purchase, and any state where it is
        // unchecked is saved as Refinance.
        val radioPurchase = findViewById<RadioButton>(R.id.radioVAYes)
        val btn = findViewById<Button>(R.id.btnNext)

        btn.setOnClickListener{
            if(radioPurchase.isChecked){
                sin.loanType = "0"
            }else {
                sin.loanType = "1"
            }

            val intent = Intent(this, ZipActivity::class.java)
            startActivity(intent)
        }
    }
}
