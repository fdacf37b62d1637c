/*
 * Tests the lender list and program screens against the server's lenders file, located through
 * Drive.lenders. Some tests overwrite or delete that file to produce empty or unreadable data.
 * restoreLenderData copies the stubs version back after each test, so every test starts from the
 * same three lenders.
 */
package com.ixroria.mottomortgageking

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.ixroria.mottomortgageking.Drive.awaitReply
import com.ixroria.mottomortgageking.Drive.click
import com.ixroria.mottomortgageking.Drive.lenders
import com.ixroria.mottomortgageking.Drive.next
import com.ixroria.mottomortgageking.Drive.start
import com.ixroria.mottomortgageking.Drive.toast
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LenderTest {

    @After
    fun restoreLenderData() {
        // An @After method runs even when the test fails, so the overwritten or deleted file is
        // always put back.
        File("stubs/office-server/lenders.json").copyTo(lenders, overwrite = true)
    }

    private fun openList(): Activity {
        val home = start(HomeActivity::class.java)
        click(home, R.id.btnList)
        // Waits for the list's reply before any row is read.
        return next(home).also { awaitReply() }
    }

    private fun rows(screen: Activity): List<ViewGroup> {
        val layout = screen.findViewById<LinearLayout>(R.id.layout)
        // Every child of the layout is taken to be one lender row.
        return (0 until layout.childCount).map { layout.getChildAt(it) as ViewGroup }
    }

    private fun texts(screen: Activity): List<String> {
        val layout = screen.findViewById<LinearLayout>(R.id.layout)
        // On the programs screen every child is a plain TextView.
        return (0 until layout.childCount).map { (layout.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun listShowsEachLenderWithItsNumberOfPrograms() {
        val shown = rows(openList()).map {
            it.findViewById<TextView>(R.id.txtLenderName).text.toString() to it.findViewById<TextView>(R.id.numberItems).text.toString()
        }
        // The count label keeps "Programs" even for 1 and 0.
        assertEquals(listOf("Harbor Savings Bank" to "Contain 2 Programs", "Summit Credit Union" to "Contain 1 Programs",
                "Valley Home Loans" to "Contain 0 Programs"), shown)
    }

    @Test
    fun tappingALenderShowsItsPrograms() {
        val list = openList()
        // The first lender lists each program as three lines, name, conditions and description, in
        // the file's order.
        rows(list)[0].performClick()
        assertEquals(listOf("30-Year Fixed", "Conditions: Credit score 620 or more, 3% down", "One rate for the whole life of the loan.",
                "5/1 ARM", "Conditions: Credit score 680 or more, 10% down", "Fixed for five years, then adjusted once a year."),
                texts(next(list)))
        rows(list)[2].performClick()
        // A lender with no programs shows a single empty-list line.
        assertEquals(listOf("The mortgages list is empty"), texts(next(list)))
    }

    @Test
    fun noLendersAnUnreadableFileOrNoNetworkAreSaid() {
        // A JSON object with no lenders gives the empty-list line.
        lenders.writeText("{}")
        assertEquals(listOf("The mortgages list is empty"), texts(openList()))

        // A missing file is reported as unreadable data by toast.
        lenders.delete()
        openList()
        assertEquals("The lender data can't be read", toast())

        Drive.offline()
        // Offline is caught as the list screen starts, so there is no reply to wait for.
        start(LenderListActivity::class.java)
        assertEquals("Please check your Internet connection.", toast())
    }
}
