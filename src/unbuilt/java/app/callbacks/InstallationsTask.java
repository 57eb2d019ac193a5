/*
 * Runnable that passes a FirebaseInstallations instance and a boolean, both captured at
 * construction, to static method c when kind is 0 and to d for any other kind.
 */
package app.callbacks;

import com.google.firebase.installations.FirebaseInstallations;

public final class InstallationsTask implements Runnable {
    public final int kind;
    public final FirebaseInstallations installations;
    public final boolean flag;

    /**
     * The constructor takes kind last, after flag, although the fields list it first.
     */
    public InstallationsTask(FirebaseInstallations firebaseInstallations, boolean flag, int kind) {
        this.kind = kind;
        this.installations = firebaseInstallations;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean flag = this.flag;
        FirebaseInstallations firebaseInstallations = this.installations;
        switch (kind) {
            case 0:
                FirebaseInstallations.c(firebaseInstallations, flag);
                return;
            default:
                FirebaseInstallations.d(firebaseInstallations, flag);
                return;
        }
    }
}
