/*
 * Takes a zip code and, if it is exactly five characters long, stores it in
 * Singleton.instance.zipCode and opens PurchaseActivity. Otherwise a short toast asks again.
 */
package com.ixroria.mottomortgageking

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import unnamed.Singleton

class ZipActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zip)

        val btn = findViewById<Button>(R.id.btnNext)
        btn.setOnClickListener{
            val txtZipCode = findViewById<TextView>(R.id.txtPayment)
            // Only the length is tested, so the view with id txtPayment must hold five characters;
            // their content is not checked here.
            if (txtZipCode.text.length == 5) {
                val sin = Singleton.instance
                sin.zipCode = txtZipCode.text.toString()

                val intent = Intent(this, PurchaseActivity::class.java)
                startActivity(intent)
            }
            else
                Toast.makeText(this, "Please enter a valid Zip Code", Toast.LENGTH_SHORT).show()
        }
    }
}
