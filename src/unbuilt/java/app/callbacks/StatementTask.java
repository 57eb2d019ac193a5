/*
 * Runnable that defers one of five static QueryInterceptorStatement calls on the stored statement,
 * chosen by kind: 0 goes to c, 1 to b, 2 to d, 3 to e, and any other value to a.
 */
package app.callbacks;

import androidx.room.QueryInterceptorStatement;

public final class StatementTask implements Runnable {
    public final int kind;
    public final QueryInterceptorStatement statement;

    public StatementTask(QueryInterceptorStatement queryInterceptorStatement, int kind) {
        this.kind = kind;
        this.statement = queryInterceptorStatement;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        QueryInterceptorStatement queryInterceptorStatement = this.statement;
        // The method letters do not follow kind order, so renumbering a case changes which method
        // the existing kind values reach.
        switch (kind) {
            case 0:
                QueryInterceptorStatement.c(queryInterceptorStatement);
                return;
            case 1:
                QueryInterceptorStatement.b(queryInterceptorStatement);
                return;
            case 2:
                QueryInterceptorStatement.d(queryInterceptorStatement);
                return;
            case 3:
                QueryInterceptorStatement.e(queryInterceptorStatement);
                return;
            default:
                QueryInterceptorStatement.a(queryInterceptorStatement);
                return;
        }
    }
}
