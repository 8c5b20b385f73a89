/*
 * Shows a transparent dialog over the host activity with options to report a bug, send feedback,
 * turn off shake detection, or open an email draft. Its colours and title come from the static
 * settings on ReportingTool. Both the bug and feedback paths screenshot the activity's root view
 * and write it as a PNG to the cache file "report". They then start ReportBugActivity and dismiss
 * the dialog. The shake option hides its own row and then notifies the disableShake callback.
 */
package am.appwise.reportingtool.view.dialog

import am.appwise.reportingtool.R
import am.appwise.reportingtool.ReportingTool
import am.appwise.reportingtool.listeners.DisableShakeCallback
import am.appwise.reportingtool.utils.screenshot
import am.appwise.reportingtool.view.activity.ReportBugActivity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class ReportingDialog(private val activity: AppCompatActivity) : Dialog(activity) {


    /**
     * Called only after the shake row is hidden and the dialog is dismissed; while null, choosing
     * that option just closes the dialog.
     */
    var disableShake: DisableShakeCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_reporting)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The header is shown only for a non-empty title; otherwise the whole header frame is
        // removed from layout.
        if(ReportingTool.dialogtitle.isNotEmpty()) {

            val headerBg = ContextCompat.getDrawable(activity, R.drawable.bg_main_header)
            // SRC_IN keeps the drawable's shape but paints it entirely in the accent colour.
            headerBg?.setColorFilter(ReportingTool.colorAccent, PorterDuff.Mode.SRC_IN)
            // setBackground exists only from API 16, so older devices use the deprecated setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                findViewById<FrameLayout>(R.id.header).background = headerBg
            } else {
                findViewById<FrameLayout>(R.id.header).setBackgroundDrawable(headerBg)
            }

            findViewById<AppCompatTextView>(R.id.title).setTextColor(ReportingTool.colorDialogTitle)
            findViewById<AppCompatTextView>(R.id.title).text = ReportingTool.dialogtitle

        }else{
            findViewById<FrameLayout>(R.id.header).visibility = View.GONE
        }

        findViewById<AppCompatTextView>(R.id.bugText).setTextColor(ReportingTool.colorInput)
        findViewById<AppCompatTextView>(R.id.feedbackText).setTextColor(ReportingTool.colorInput)
        findViewById<AppCompatTextView>(R.id.shakeText).setTextColor(ReportingTool.colorInput)


        findViewById<LinearLayout>(R.id.bug).setOnClickListener { reportABug() }

        findViewById<LinearLayout>(R.id.feedback).setOnClickListener { sendFeedback() }

        findViewById<LinearLayout>(R.id.shake).setOnClickListener { disableShake() }

        findViewById<AppCompatImageView>(R.id.logo).setOnClickListener { sendEmailToAppwise() }

    }


    private fun reportABug() {
        // The screenshot is cached before the activity starts; true marks a bug report, and the
        // host class name is passed along with it.
        cacheBitmap(activity.window.decorView.rootView.screenshot())
        ReportBugActivity.start(activity, true, activity.javaClass.canonicalName)
        dismiss()
    }

    private fun sendFeedback() {
        cacheBitmap(activity.window.decorView.rootView.screenshot())
        // Same flow as reportABug, but false marks it as feedback.
        ReportBugActivity.start(activity, false, activity.javaClass.canonicalName)
        dismiss()
    }


    /**
     * The fixed name overwrites the previous screenshot on each call. Failures are only printed,
     * so callers continue even when no file was written.
     */
    private fun cacheBitmap(bitmap: Bitmap) {
        val f = File(activity.cacheDir, "report")
        try {
            val fos = FileOutputStream(f)
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    private fun disableShake() {
        // The nullable lookup skips hiding when the row isn't found.
        findViewById<LinearLayout?>(R.id.shake)?.visibility = View.GONE
        dismiss()
        disableShake?.let {
            it.disableShake()
        }

    }

    /**
     * Lets the caller show or hide the shake option; the nullable lookup makes this a no-op when
     * the row isn't found.
     */
    fun setHideShake(hide: Boolean) {
        if (hide) {
            findViewById<LinearLayout?>(R.id.shake)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout?>(R.id.shake)?.visibility = View.VISIBLE
        }
    }

    private fun sendEmailToAppwise() {
            // SENDTO with a mailto URI limits the chooser to email apps.
            val sendEmailIntent = Intent(Intent.ACTION_SENDTO) // it's not ACTION_SEND
            sendEmailIntent.type = "text/plain"
            sendEmailIntent.data = Uri.parse("mailto:")
            sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(""))
            sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "Reporting tool")
            // If no app can handle the intent, the exception is swallowed and nothing happens.
            try { activity.startActivity(sendEmailIntent) } catch (e: android.content.ActivityNotFoundException) {}
    }
}
