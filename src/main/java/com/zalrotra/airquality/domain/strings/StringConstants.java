/*
 * Holds a flat set of shared text values (map keys, log and error messages, format patterns, an
 * SQL statement, color and language codes) as public static fields that other code reads by name.
 * The fields are not final, so any code can reassign one, and every later reader then sees the new
 * text.
 */
package com.zalrotra.airquality.domain.strings;

public class StringConstants {
    public static String menuPopupWindowName = "MenuPopupWindow";
    public static String anonymousParam2Label = "<anonymous parameter 2>";
    /**
     * IF NOT EXISTS lets this statement run against a database that already has the index without
     * failing.
     */
    public static String createWorkSpecScheduleIndexSql = "CREATE INDEX IF NOT EXISTS `index_WorkSpec_schedule_requested_at` ON `WorkSpec` (`schedule_requested_at`)";
    public static String adForceAppOpenOnCreateKey = "ad_force_appopen_on_create";
    public static String languageZh = "zh";
    public static String appDataKey = "appData";
    public static String actionKey = "action";
    public static String drawableCacheErrorMessage = "Could not retrieve value from Resources#mDrawableCache";
    /**
     * Takes one %s argument for String.format: with "k1" it yields "Request for cacheKey=k1 is in
     * flight, putting on hold."
     */
    public static String requestOnHoldMessage = "Request for cacheKey=%s is in flight, putting on hold.";
    public static String colonSeparator = ":";
    public static String eventTypeKey = "eventType";
    public static String docTypePrefix = "DocType ";
    public static String resolverKey = "resolver";
    public static String lightenName = "lighten";
    public static String fieldSuffix = "_f";
    public static String mobileNetworkType = "MOBILE";
    public static String fcmFallbackChannelLabelKey = "fcm_fallback_notification_channel_label";
    /**
     * Starts with a space and stops mid-sentence, so it is joined after a name and before further
     * text.
     */
    public static String startedMoreThanOnceMessage = " was started more than once. Each instance of";
    /**
     * A 12-hour clock pattern with an AM/PM marker in SimpleDateFormat style, so 14:05 formats as
     * "02:05 PM".
     */
    public static String timeFormatPattern = "hh:mm a";
    public static String grpcPetiolePolicyKey = "io.grpc.IS_PETIOLE_POLICY";
    public static String wakeLockContextMessage = "WakeLock: context must not be null";
    public static String rowSpanKey = "row_span";
    public static String putLongMethodName = "putLong";
    public static String contextKey = "context";
    public static String phoneKey = "phone";
    public static String gadsCacheBindOnInitKey = "gads:cache:bind_on_init";
    public static String zzhLookupName = "zzh";
    public static String idKey = "id";
    public static String delayedRunnableUploadMessage = "Starting upload from DelayedRunnable";
    public static String viewKey = "view";
    public static String anonymousParam1Label = "<anonymous parameter 1>";
    public static String tabLayoutMediatorAttachedMessage = "TabLayoutMediator is already attached";
    public static String zzfLookupName = "zzf";
    public static String identityKey = "identity";
    public static String daysInMonthKey = "daysInMonth";
    public static String freeMemoryKey = "free_memory";
    public static String mediumSlateBlueColor = "mediumslateblue";
    /**
     * Holds the same text as eventTypeKey, so the two give the same result in any lookup.
     */
    public static String eventTypeValueKey = "eventType";
    public static String firebaseInstallationIdKey = "firebaseInstallationId";
    public static String zzvLookupName = "zzv";
    public static String takeoutNetworkType = "TAKEOUT";
    public static String gadsJsFlagsMfKey = "gads:js_flags:mf";
    public static String jsonFormat = "json";
    public static String adServicesVersionKey = "ad_services_version";
    public static String emptyString = "";
    public static String accelerateDecelerateInterpolatorName = "accelerateDecelerateInterpolator";
    public static String nameKey = "name";
    public static String languageDe = "de";
    public static String zzxLookupName = "zzx";
    public static String reasonKey = "reason";
    /**
     * Padded with spaces on both sides so that a label and a number can be concatenated around it.
     */
    public static String adFillTimeLogPrefix = " adFillTime = ";
    public static String mainAdIdKey = "main_ad_id";
    public static String keyName = "key";
    public static String maroonColor = "maroon";
}
