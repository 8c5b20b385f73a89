/*
 * Emails a report: it shows a saved screenshot, builds the subject from the launch extras, uses
 * the typed description as the body, and hands off to a mail app.
 */
package am.appwise.reportingtool.view.activity

import am.appwise.reportingtool.R

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.ImageView

class ReportBugActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_report_bug)
        // The screenshot is read from the fixed path cacheDir/report; if no file is there,
        // decodeFile returns null and the image stays empty.
        findViewById<ImageView>(R.id.screenshot).setImageBitmap(BitmapFactory.decodeFile("$cacheDir/report"))
        findViewById<View>(R.id.send).setOnClickListener {
            // A missing extra counts as false, so the kind is Feedback; a null activityName prints
            // as null, giving for example "Bug in null".
            val kind = if (intent.getBooleanExtra("isBug", false)) "Bug" else "Feedback"
            try {
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, "$kind in ${intent.getStringExtra("activityName")}")
                    .putExtra(Intent.EXTRA_TEXT, findViewById<EditText>(R.id.description).text.toString()))
                // This runs only if startActivity did not throw, so without a mail app the screen
                // stays open and the typed text is kept.
                finish()
            } catch (e: android.content.ActivityNotFoundException) {}
        }
    }

    companion object {
        fun start(context: Context, isBug: Boolean, activityName: String?) =
            context.startActivity(Intent(context, ReportBugActivity::class.java).putExtra("isBug", isBug).putExtra("activityName", activityName))
    }
}
