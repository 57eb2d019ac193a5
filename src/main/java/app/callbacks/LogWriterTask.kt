package app.callbacks

import android.content.Context
import com.zalrotra.common.Utilities
import java.io.File
import java.util.Date

/** Kind 0: appends one time-stamped line to the log file "log.ldx" in the app's storage folder. */
class LogWriterTask(private val context: Context, private val message: String, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> synchronized(LogWriterTask::class.java) {
                File(Utilities.getStoragePath(context), "log.ldx")
                    .appendText(Utilities.timestampFormat.format(Date()) + " " + message + "\n")
            }
        }
    }
}
