/*
 * Shows a full-screen splash with two labels in a font loaded from assets. After five seconds it
 * opens HomeActivity and finishes itself, so the splash leaves the back stack.
 */
package com.ixroria.mottomortgageking

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.TextView

class SplashActivity : AppCompatActivity() {
    private var mDelayHandler: Handler? = null
    private val SPLASH_DELAY: Long = 5000 //5 seconds

    /**
     * Skips navigation if the activity is already finishing, for example when the user pressed
     * back during the delay.
     */
    internal val mRunnable: Runnable = Runnable {
        if (!isFinishing) {
            val intent = Intent(applicationContext, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //make full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_splash)

        val labelM = findViewById<TextView>(R.id.labelM)
        val labelK = findViewById<TextView>(R.id.labelK)

        val font = Typeface.createFromAsset(assets, "fonts/GothamBold.otf")
        labelM.setTypeface(font)
        labelK.setTypeface(font)

        //Initialize the Handler
        mDelayHandler = Handler()

        //Navigate with delay
        mDelayHandler!!.postDelayed(mRunnable, SPLASH_DELAY)
    }

    /**
     * Removing the pending runnable here keeps it from starting HomeActivity after this activity
     * is destroyed.
     */
    public override fun onDestroy() {

        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
        }

        super.onDestroy()
    }
}
