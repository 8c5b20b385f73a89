/*
 * Drives the reporting dialog under Robolectric on a plain host activity, checking its title and
 * colours, the shake toggle, and the logo, bug and feedback buttons. Clicks start activities whose
 * intents are popped from the shared started-activity queue. The report flows then build
 * ReportBugActivity from the popped intent and send it. Results are joined into strings so that
 * one assertion checks several values.
 */
package am.appwise.reportingtool.view.dialog

import am.appwise.reportingtool.R
import am.appwise.reportingtool.ReportingTool
import am.appwise.reportingtool.listeners.DisableShakeCallback
import am.appwise.reportingtool.view.activity.ReportBugActivity
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportingDialogTest {

    private val activity = Robolectric.setupActivity(AppCompatActivity::class.java)
    private val dialog = ReportingDialog(activity).apply { show() }

    /**
     * Each call removes the next recorded intent, so call order matters: send() takes the report
     * screen's intent first, and email() then takes the mail intent.
     */
    private fun started() = shadowOf(activity).nextStartedActivity

    private fun click(id: Int) = dialog.findViewById<View>(id).performClick()

    // Dialog showing, screenshot width, email, finished.
    private fun send(): String {
        val screen = Robolectric.buildActivity(ReportBugActivity::class.java, started()).setup().get()
        screen.findViewById<TextView>(R.id.description).text = "It broke"
        screen.findViewById<View>(R.id.send).performClick()
        // The intrinsic width is -1 when the screen decoded no bitmap; otherwise it is the
        // screenshot's width.
        val shown = screen.findViewById<ImageView>(R.id.screenshot).drawable.intrinsicWidth
        return "${dialog.isShowing} $shown ${email()} ${screen.isFinishing}"
    }

    private fun email() = started()?.run { "${action == Intent.ACTION_SENDTO} $data ${getStringExtra(Intent.EXTRA_SUBJECT)}: ${getStringExtra(Intent.EXTRA_TEXT)}" }

    @Test
    fun opensWithTitleAndColours() {
        val title = dialog.findViewById<TextView>(R.id.title)
        val shown = listOf(title.text, title.currentTextColor, dialog.findViewById<TextView>(R.id.bugText).currentTextColor)
        assertEquals(ReportingTool.run { listOf(dialogtitle, colorDialogTitle, colorInput) }, shown)
        // An empty title is expected to hide the whole header.
        ReportingTool.dialogtitle = ""
        assertEquals(View.GONE, ReportingDialog(activity).apply { show() }.findViewById<View>(R.id.header).visibility)
    }

    @Test
    fun disablesShake() {
        var called = false
        dialog.disableShake = DisableShakeCallback { called = true }
        val shake = dialog.findViewById<View>(R.id.shake)
        dialog.setHideShake(true)
        assertEquals(View.GONE, shake.visibility)
        dialog.setHideShake(false)
        assertEquals(View.VISIBLE, shake.visibility)
        click(R.id.shake)
        assertEquals(listOf(View.GONE, false, true), listOf(shake.visibility, dialog.isShowing, called))
    }

    @Test
    fun logoSendsEmail() {
        click(R.id.logo)
        assertEquals("true mailto: Reporting tool: null", email())
    }

    @Test
    fun staysWithoutMailApp() {
        // Makes starting an activity that nothing resolves throw ActivityNotFoundException, as
        // happens on a device without a mail app.
        shadowOf(activity.application).checkActivities(true)
        click(R.id.logo)
        // Expected here: the dialog is still showing, there is no screenshot, no email intent is
        // recorded, and the report screen does not finish.
        assertEquals("true -1 null false", send())
    }

    @Test
    fun reportsBugWithScreenshot() {
        click(R.id.bug)
        // A non-zero pixel shows that a non-blank screenshot was written to cacheDir/report.
        assertEquals(true, BitmapFactory.decodeFile("${activity.cacheDir}/report").getPixel(0, 0) != 0)
        assertEquals("false ${activity.window.decorView.width} true mailto: Bug in ${activity.javaClass.name}: It broke true", send())
    }

    @Test
    fun sendsFeedbackWithoutScreenshot() {
        click(R.id.feedback)
        // Feedback still leaves a report file behind; deleting it means the report screen shows no
        // image, hence the -1 below.
        assertEquals(true, activity.cacheDir.resolve("report").delete())
        assertEquals("false -1 true mailto: Feedback in ${activity.javaClass.name}: It broke true", send())
    }
}
