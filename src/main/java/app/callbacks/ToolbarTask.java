/*
 * Runnable that performs one toolbar action when posted: kind 0 rebuilds the menu through
 * invalidateMenu, and any other value collapses the expanded action view.
 */
package app.callbacks;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarTask implements Runnable {
    public final int kind;
    public final Toolbar toolbar;

    public ToolbarTask(Toolbar toolbar, int kind) {
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Toolbar toolbar = this.toolbar;
        switch (kind) {
            case 0:
                toolbar.invalidateMenu();
                return;
            // Every kind other than 0, negative values included, reaches this branch.
            default:
                toolbar.collapseActionView();
                return;
        }
    }
}
