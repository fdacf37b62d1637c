package com.ixroria.mottomortgageking

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Drives the app's screens as a user would, and reads what the office server stand-in stored. */
object Drive {
    val lenders = File(System.getProperty("office.lenders"))
    private val submissions = File(System.getProperty("office.submissions"))

    fun <T : Activity> start(screen: Class<T>): T = Robolectric.buildActivity(screen).setup().get()

    /** The screen that [from] opened last, started as the system would. */
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    fun type(screen: Activity, id: Int, text: String) {
        val field = screen.findViewById<EditText>(id)
        field.requestFocus()
        field.setText(text)
    }

    fun click(screen: Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Asserts that button refuses each empty field in turn with its message, filling it after. */
    fun assertChecksInOrder(screen: Activity, button: Int, checks: List<Triple<Int, String, String>>) {
        for ((field, message, value) in checks) {
            assertToast(message, screen, button)
            assertNull(shadowOf(screen).nextStartedActivity)
            type(screen, field, value)
        }
    }

    fun assertToast(expected: String, screen: Activity, id: Int) {
        click(screen, id)
        assertEquals(expected, toast())
    }

    /** Waits until the server's reply has been handled: the screen's progress dialog is gone. */
    fun awaitReply() {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val deadline = System.currentTimeMillis() + 20_000
        while (dialog.isShowing && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun lastSubmission() = JSONObject(submissions.readLines().last())

    /** Asserts that button's post shows the stand-in's refusal: a folder stands in the submissions file's place. */
    fun assertSubmissionRefused(screen: Activity, button: Int) {
        val kept = File(submissions.path + ".kept")
        submissions.renameTo(kept)
        submissions.mkdir()
        try {
            click(screen, button)
            awaitReply()
        } finally {
            submissions.delete()
            kept.renameTo(submissions)
        }
        assertEquals("The submission can't be stored", toast())
    }

    /** Asserts that the server's reply showed strThankYou and brought Home back over the flow. */
    fun assertBackHome(screen: Activity) {
        assertEquals(screen.getString(R.string.strThankYou), toast())
        val home = shadowOf(screen).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    fun offline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }
}
