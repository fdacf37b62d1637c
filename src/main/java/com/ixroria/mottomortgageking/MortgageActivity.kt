/*
 * Shows the programs of the lender that was tapped in LenderListActivity, read from the JsonArray
 * left in Singleton.instance.jsonArray rather than fetched from the network. Each array element
 * becomes three stacked TextViews: the name in bold on gray, the conditions, and the description.
 * The whole list is built synchronously inside onCreate, so the progress dialog is shown and
 * dismissed within the same call.
 */
package com.ixroria.mottomortgageking

import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.beust.klaxon.JsonObject

import unnamed.Singleton

class MortgageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mortgage)

        //show the mortgages with the bank...
        if(isConnected(this)) {
            //internet connection available...
            val proDialog = ProgressDialog(this)
            proDialog.setMessage(getString(R.string.strProcessing))
            proDialog.setCancelable(false)
            proDialog.show()
            val mainContext = this

            val layout: LinearLayout = mainContext.findViewById(R.id.layout)
            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(32, 8, 32, 8)

            val sin = Singleton.instance

            val dataArray = sin.jsonArray


            // The !! throws a NullPointerException if jsonArray was never set, that is, if this
            // screen opens without a lender row being tapped first.
            if(dataArray!!.size > 0) {
                for (i in 0 until dataArray.size) {
                    // Each element must be a JsonObject, otherwise this cast throws a
                    // ClassCastException.
                    val item: JsonObject = dataArray.get(i) as JsonObject

                    val lblName = TextView(mainContext)
                    val lblConditions = TextView(mainContext)
                    val lblDescription = TextView(mainContext)

                    lblName.textSize = 18f
                    // item.string returns null for a missing key, so a missing "name" leaves the
                    // label blank and a missing "conditions" shows "Conditions: null".
                    lblName.text = item.string("name")
                    lblName.setTypeface(null, Typeface.BOLD)
                    lblName.setBackgroundColor(Color.GRAY)

                    lblConditions.setText("Conditions: " + item.string("conditions"))
                    lblConditions.setTypeface(null, Typeface.BOLD)

                    lblDescription.text = item.string("description")

                    lblName.setTextColor(Color.parseColor("#000000"))

                    // The order of these calls puts each item's name, conditions and description
                    // one under another before the next item starts.
                    layout.addView(lblName, layoutParams)
                    layout.addView(lblConditions, layoutParams)
                    layout.addView(lblDescription, layoutParams)
                }
            }else{
                // An empty array gets a single placeholder label instead of any item views.
                val lblEmpty = TextView(mainContext)
                lblEmpty.textSize = 18f
                lblEmpty.text = "The mortgages list is empty"
                lblEmpty.setTextColor(Color.parseColor("#000000"))

                layout.addView(lblEmpty, layoutParams)
            }

            proDialog.dismiss()

        }else{
            Toast.makeText(this, getString(R.string.strCheckInternet), Toast.LENGTH_LONG).show()
        }

    }

}
