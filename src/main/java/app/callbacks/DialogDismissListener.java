/*
 * Click listener that closes its dialog when the view it is attached to is clicked.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        // Checking isShowing first makes a click on an already closed dialog a no-op.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
