/*
 * Holds process-wide, mutable settings that the dialog reads for its title text and colours.
 */
package am.appwise.reportingtool

import android.graphics.Color

object ReportingTool {
    var dialogtitle = "Reporting tool"
    var colorAccent = Color.BLUE
    var colorDialogTitle = Color.WHITE
    var colorInput = Color.BLACK
}
