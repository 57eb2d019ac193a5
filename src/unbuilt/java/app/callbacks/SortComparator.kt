/*
 * Orders values of several unrelated types, with kind picking both the expected type of o1 and o2
 * and the ordering rule; a wrong type fails the cast with ClassCastException. Kinds 0 to 2 sort by
 * a nullable field in descending order, and 4 sorts by two fields ascending. Kind 5 sorts by
 * double value, and 6 and 7 delegate to CrashlyticsReportPersistence. Every other kind, including
 * 3, compares DivStatePath values.
 */
package app.callbacks

import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.anrreport.ANRHandler
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.internal.instrument.errorreport.ErrorReportData
import com.google.android.exoplayer2.source.dash.manifest.BaseUrl
import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence
import com.yandex.div.core.state.DivStatePath
import java.io.File

class SortComparator(val kind: Int) : Comparator<Any?> {

    override fun compare(o1: Any?, o2: Any?): Int {
        when (kind) {
            0 -> {
                val instrumentData1 = o1 as InstrumentData
                val instrumentData2 = o2 as InstrumentData
                val it = ANRHandler.a
                // When CrashShieldHandler.b returns true for ANRHandler, the comparison is skipped
                // and every pair counts as equal.
                if (!CrashShieldHandler.b(ANRHandler::class.java)) {
                    return try {
                        val timestamp1 = instrumentData1.g
                        // A null g in o1 returns -1 regardless of o2; a non-null g in o1 against a
                        // null in o2 returns 1.
                        if (timestamp1 != null) {
                            val l = timestamp1

                            val timestamp2 = instrumentData2.g
                            if (timestamp2 == null) 1 else {
                                // Reversed operands give descending order: g values 5 and 9
                                // compare 9 to 5, a positive result, placing the 9 first.
                                timestamp2.compareTo(l)
                            }
                        } else {
                            -1
                        }
                    } catch (th: Throwable) {
                        // Any throwable is handed to CrashShieldHandler.a and the pair is treated
                        // as equal.
                        CrashShieldHandler.a(
                            ANRHandler::class.java,
                            th
                        )
                        0
                    }
                }
                return 0
            }

            // Same null handling and descending order as kind 0, without the shield check or
            // exception handling.
            1 -> {
                val first = o1 as InstrumentData
                val second = o2 as InstrumentData
                val timestamp3 = first.g
                if (timestamp3 != null) {
                    val l = timestamp3

                    val timestamp4 = second.g
                    if (timestamp4 == null) {
                        return 1
                    }
                    return (timestamp4.compareTo(l))
                }
                return -1
            }

            // Same rule, applied to the c field of ErrorReportData.
            2 -> {
                val reportData1 = o1 as ErrorReportData
                val reportData2 = o2 as ErrorReportData
                val c1 = reportData1.c
                if (c1 != null) {
                    val l = c1

                    val c2 = reportData2.c
                    if (c2 == null) {
                        return 1
                    }
                    return (c2.compareTo(l))
                }
                return -1
            }

            4 -> {
                val baseUrl1 = o1 as BaseUrl
                val baseUrl2 = o2 as BaseUrl
                // Ascending by c, with b breaking ties; e.g. c values 1 and 2 return -1 before b
                // is looked at.
                val compare = Integer.compare(baseUrl1.c, baseUrl2.c)
                return if (compare == 0) {
                    baseUrl1.b.compareTo(baseUrl2.b)
                } else compare
            }

            5 -> {
                return (o1 as Double).compareTo(o2 as Double)
            }

            6 -> {
                return CrashlyticsReportPersistence.c(
                    o1 as File,
                    o2 as File
                )
            }

            7 -> {
                return CrashlyticsReportPersistence.a(
                    o1 as File,
                    o2 as File
                )
            }

            else -> {
                val divStatePath1 = o1 as DivStatePath
                val divStatePath2 = o2 as DivStatePath
                val listState1 = divStatePath1.a
                val listState2 = divStatePath2.a
                // Different a values decide by the sign of their difference, e.g. 3 and 7 give -4.
                if (listState1 != listState2) return (listState1 - listState2).toInt()
                val fullPath = divStatePath1.b
                val fullPath2 = divStatePath2.b
                val min =
                    Math.min(fullPath.size, fullPath2.size)
                // Otherwise the pairs in b are compared position by position, first component then
                // second, stopping at the first difference.
                for (i in 0 until min) {
                    val pair = fullPath[i]
                    val pair2 = fullPath2[i]
                    val compareTo = (pair.first).compareTo(pair2.first)
                    if (compareTo != 0 || pair.second.compareTo(pair2.second) != 0) {
                        return if (compareTo != 0) compareTo else pair.second.compareTo(pair2.second)
                    }
                }
                // When one path is a prefix of the other, the shorter sorts first, e.g. sizes 1
                // and 2 give -1.
                return (fullPath.size - fullPath2.size)
            }
        }
    }
}
