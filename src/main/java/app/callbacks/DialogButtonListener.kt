package app.callbacks

import android.content.DialogInterface

/** Closes the dialog (kind 8: the severe weather alert). */
class DialogButtonListener(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
