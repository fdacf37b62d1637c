/*
 * Loads the lender list from the server and shows one tappable row per lender. onCreate builds a
 * form post with the action "publicResult" and an encoded input, shows a blocking progress dialog,
 * and starts a thread that sends it with Fuel. The callback parses the reply with Klaxon and adds
 * rows to the "layout" container. Tapping a row stores that lender's "items" array in
 * Singleton.instance.jsonArray and starts MortgageActivity, which reads that field, so the tap
 * must happen before that screen opens.
 */
package com.ixroria.mottomortgageking

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result

import org.json.JSONObject

import unnamed.Singleton

class LenderListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lender_list)

        if(isConnected(this)){
          //internet connection available...
          val json = JSONObject()
          json.put("test", "test")
          val jsonStr = json.toString()
          val key = "04"
          // The input value is the literal "04" followed by whatever base64Encoder returns for the
          // serialized JSON string.
          val param = key + base64Encoder(jsonStr)
          val params = listOf(
                  Pair("action", "publicResult"),
                  Pair("input", param)
          )

        // The dialog cannot be cancelled, so it stays up until the response callback dismisses it.
        val proDialog = ProgressDialog(this)
        proDialog.setMessage(getString(R.string.strProcessing))
        proDialog.setCancelable(false)
        proDialog.show()

        val mainContext = this
          // The post is started from a separate Thread, and Fuel delivers the outcome to the
          // responseString callback as either Result.Failure or Result.Success.
          val mThread: Thread = object : Thread(){
              override fun run() {
                  Fuel.post("https://app.lender-host.example/ts/_appmotto/pstodbApp.php", params).responseString{ _, _, result ->
                      when (result) {
                          is Result.Failure -> {
                              Toast.makeText(mainContext, mainContext.getString(R.string.strErrorServer), Toast.LENGTH_LONG).show()
                          }
                          is Result.Success -> {
                              val d = result.value
                              val strJSON = d.trim()
                              var json : JsonObject
                              try {
                                  val parser: Parser = Parser()
                                  val stringBuilder: StringBuilder = StringBuilder(strJSON)
                                  // If the trimmed body is not a JSON object, the parse or the
                                  // cast throws, and the catch below shows the raw body in a
                                  // toast.
                                  json = parser.parse(stringBuilder) as JsonObject

                                  // json.int returns null when "statusCode" is missing, so the
                                  // comparison fails and the server's "message" is shown instead.
                                  if (json.int("statusCode") == 200) {
                                      val layout: LinearLayout = mainContext.findViewById(R.id.layout)
                                      val layoutParams = LinearLayout.LayoutParams(
                                              LinearLayout.LayoutParams.MATCH_PARENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT
                                      )
                                      // The margins are in pixels: 32 at the left and right, 8 at
                                      // the top and bottom.
                                      layoutParams.setMargins(32, 8, 32, 8)
                                      if(json.containsKey("_lender")){//this bank have items
                                        val jsonLender : JsonObject = json.get("_lender") as JsonObject
                                        val keys = jsonLender.keys
                                        // Each key is reached by its position in the key set, so
                                        // the loop visits every lender key once, and the key text
                                        // becomes the row's name.
                                        val keysSize = jsonLender.size

                                        // iterate over keys array
                                        for (i in 0 until keysSize) {
                                            // get the lender for the current key
                                            val currentKey = jsonLender.get(keys.elementAt(i)) as JsonObject
                                            // get value
                                            val value = currentKey.get("items") as JsonArray<*>
                                            val reLayout = RelativeLayout.inflate(mainContext.applicationContext,  R.layout.lender_item_layout, null)
                                            val txtName = reLayout.findViewById<TextView>(R.id.txtLenderName)
                                            val txtNumberItems = reLayout.findViewById<TextView>(R.id.numberItems)

                                            txtName.setText(keys.elementAt(i))
                                            // For example, a lender with 3 items shows "Contain 3
                                            // Programs".
                                            txtNumberItems.setText("Contain " + value.size + " Programs")
                                            layout.addView(reLayout)
                                            // The listener captures this row's own items array, so
                                            // each row hands its own lender's programs to the next
                                            // screen.
                                            reLayout.setOnClickListener {

                                                //pass data to activity...
                                                val sin = Singleton.instance
                                                sin.jsonArray = value

                                                val intent = Intent(mainContext.applicationContext, MortgageActivity::class.java)
                                                mainContext.startActivity(intent)
                                            }
                                        }


                                      }else{
                                          val lblEmpty = TextView(mainContext)
                                          lblEmpty.textSize = 18f
                                          lblEmpty.text = "The mortgages list is empty"
                                          lblEmpty.setTextColor(Color.parseColor("#000000"))

                                          layout.addView(lblEmpty, layoutParams)
                                      }
                                  } else {
                                    Toast.makeText(mainContext, json.string("message"), Toast.LENGTH_LONG).show()
                                  }

                              } catch (ex: Exception) {
                                  Toast.makeText(mainContext, "Exception: " + strJSON, Toast.LENGTH_LONG).show()
                              }
                          }
                      }
                      // Reached after both the failure and the success branch, including after a
                      // caught exception, so the dialog is always closed once a response arrives.
                      proDialog.dismiss()

                  }

              }
          }

            mThread.start()

    }else{
        // Without a connection no request is sent and no dialog is shown.
        Toast.makeText(this, getString(R.string.strCheckInternet), Toast.LENGTH_LONG).show();
    }
    }
}
