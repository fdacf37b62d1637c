/*
 * Lets the user pick a credit score range from a spinner, stores its label in
 * Singleton.instance.creditScore and then opens VALoanActivity. The tip shown on the screen
 * depends on the loanType stored earlier.
 */
package com.ixroria.mottomortgageking

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import unnamed.Singleton

class CreditScoreActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_score)

        val spinner = findViewById<Spinner>(R.id.spnScore)
        spinner.adapter = ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, resources.getStringArray(R.array.spnScore))
        // Starting at item 0 means a non-empty array always has an item selected when the button
        // is pressed.
        spinner.setSelection(0, true)
        val btn = findViewById<Button>(R.id.btnNext)

        val sin = Singleton.instance

        val txtTip = findViewById<TextView>(R.id.tvCreditScoreTip)
        if (sin.loanType == "1") {
            txtTip.setText(R.string.creditScoreTip2)
        }
        else {
            txtTip.setText(R.string.creditScoreTip)
        }

        btn.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // The label text itself is stored, not its index, and ContactActivity later sends
                // it as the score field.
                sin.creditScore = spinner.selectedItem.toString()
                val intent = Intent(this@CreditScoreActivity, VALoanActivity::class.java)
                startActivity(intent)
            }
        })
    }
}
