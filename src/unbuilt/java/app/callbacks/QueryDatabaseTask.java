/*
 * Runnable that passes a Room QueryInterceptorDatabase and a query string to static method k when
 * kind is 0, or to i otherwise, so the call runs on whichever executor the task is posted to.
 */
package app.callbacks;

import androidx.room.QueryInterceptorDatabase;

public final class QueryDatabaseTask implements Runnable {
    public final int kind;
    public final QueryInterceptorDatabase database;
    public final String query;

    public QueryDatabaseTask(QueryInterceptorDatabase queryInterceptorDatabase, String query, int kind) {
        this.kind = kind;
        this.database = queryInterceptorDatabase;
        // The query is stored as given, with no null or empty check here.
        this.query = query;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String query = this.query;
        QueryInterceptorDatabase queryInterceptorDatabase = this.database;
        switch (kind) {
            case 0:
                QueryInterceptorDatabase.k(queryInterceptorDatabase, query);
                return;
            default:
                QueryInterceptorDatabase.i(queryInterceptorDatabase, query);
                return;
        }
    }
}
