/*
 * Asks whether the applicant served in the military, with tip wording chosen by loan type. It then
 * records the answer in Singleton.instance.isMilitary and opens ContactActivity.
 */
package com.ixroria.mottomortgageking

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView

import unnamed.Singleton

class VALoanActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_valoan)

        var sin = Singleton.instance

        val btn = findViewById<Button>(R.id.btnNext)
        val txtTip = findViewById<TextView>(R.id.tvLoan)

        if (sin.loanType.equals("1"))
            txtTip.setText(R.string.vaLoanTip2)
        else {
            txtTip.setText(R.string.vaLoanTip)
        }

        btn.setOnClickListener {
            val vaNo = findViewById<RadioButton>(R.id.radioVANo)
            // Stored as a string flag: "0" only when No is checked, so Yes or no selection at all
            // records "1".
            sin.isMilitary = if (vaNo.isChecked) "0" else "1"

            val intent = Intent(this, ContactActivity::class.java)
            startActivity(intent)
        }
    }
}
