/*
 * Uses the provider's onCreate as a startup hook: it builds a WorkConfig with a minimum logging
 * level of 4 and passes it, with the provider's context, to WorkRuntime.initialize. The data
 * methods hold no data and return 0 or null for every call.
 */
package com.zalrotra.apputilities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import common.WorkConfig;
import common.WorkRuntime;

public class WorkManagerInitializer extends ContentProvider {

    @Override
    public boolean onCreate() {
        WorkConfig.Builder builder = new WorkConfig.Builder();
        builder.minimumLoggingLevel = 4;
        WorkConfig config = builder.build();
        WorkRuntime.initialize(getContext(), config);
        // Returning true tells the framework the provider loaded.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
