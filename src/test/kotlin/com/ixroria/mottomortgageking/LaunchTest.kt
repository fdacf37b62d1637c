/*
 * Checks the app's entry points: the splash screen's font and its timed hand-off to Home, and each
 * Home control starting the expected screen or system intent. Time is moved forward on the main
 * looper instead of being waited for, so the delay is checked to its edge.
 */
package com.ixroria.mottomortgageking

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.ixroria.mottomortgageking.Drive.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashShowsTheLettersInTheAssetFontThenOpensHome() {
        val splash = start(SplashActivity::class.java)
        for (id in listOf(R.id.labelM, R.id.labelK)) {
            val font = splash.findViewById<TextView>(id).typeface
            // Robolectric's shadow typeface keeps the asset path the font was loaded from as its
            // family name.
            assertEquals("fonts/GothamBold.otf", shadowOf(font).fontDescription.familyName)
        }
        // At 4.9 seconds nothing has started yet. The next 100 ms reaches 5 seconds, when Home
        // starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun homeOpensTheThreeFlowsTheWebPageAndACall() {
        val home = start(HomeActivity::class.java)
        val flows = mapOf(R.id.btnList to LenderListActivity::class.java, R.id.btnQuote to LoanActivity::class.java,
                R.id.btnLoan to PropertyActivity::class.java)
        // nextStartedActivity removes the intent it returns, so each loop reads the intent from
        // its own click.
        for ((button, screen) in flows) {
            home.findViewById<TextView>(button).performClick()
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        // The web link starts an ACTION_VIEW intent and the phone a direct ACTION_CALL. The space
        // after "tel:" is part of the expected data string.
        home.findViewById<TextView>(R.id.tvUrl).performClick()
        val page = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://www.mortgage-office.example/", page.action to page.dataString)
        home.findViewById<TextView>(R.id.tvPhone).performClick()
        val call = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CALL to "tel: 15555550100", call.action to call.dataString)
    }
}
