/*
 * Home screen that routes taps to the rest of the app. Three buttons open LenderListActivity,
 * LoanActivity and PropertyActivity, and two text views open a web page and place a phone call.
 * Each listener only builds an Intent and starts it, and no state is kept here. ContactActivity
 * returns here with FLAG_ACTIVITY_CLEAR_TOP after a successful submission.
 */
package com.ixroria.mottomortgageking

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.TextView

class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        val btnList = findViewById<Button>(R.id.btnList)
        btnList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@HomeActivity, LenderListActivity::class.java)
                startActivity(intent)
            }
        })

        val btnQuote = findViewById<Button>(R.id.btnQuote)
        btnQuote.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@HomeActivity, LoanActivity::class.java)
                startActivity(intent)
            }
        })

        val btnLoan = findViewById<Button>(R.id.btnLoan)
        btnLoan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@HomeActivity, PropertyActivity::class.java)
                startActivity(intent)
            }
        })


        val tvUrl = findViewById<TextView>(R.id.tvUrl)
        tvUrl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // ACTION_VIEW on an https Uri lets the system choose the app that shows the page.
                val intentBrowser = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.mortgage-office.example/"))
                startActivity(intentBrowser)
            }
        })

        val tvPhone = findViewById<TextView>(R.id.tvPhone)
        tvPhone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // ACTION_CALL dials directly and needs the CALL_PHONE permission. Without it
                // startActivity throws SecurityException, and the dialer opens with the number.
                val intentCall = Intent(Intent.ACTION_CALL, Uri.parse("tel: 15555550100"));
                try {
                    startActivity(intentCall);
                }
                catch (error: SecurityException) {
                    error.printStackTrace()
                    // intentCall.data carries the same tel: Uri into ACTION_DIAL, which needs no
                    // permission and leaves pressing call to the user.
                    startActivity(Intent(Intent.ACTION_DIAL, intentCall.data))
                }
            }
        })

    }


}
