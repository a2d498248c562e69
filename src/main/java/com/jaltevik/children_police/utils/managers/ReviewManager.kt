/*
 * Decides whether the in-app review prompt should appear, reading counters and timestamps from
 * PrefsManager and reporting the answer through the callback exactly once per call. The prompt
 * needs at least two successful calls and no finished review, plus either two days since first
 * launch or three days since a "later" date.
 */
package com.jaltevik.children_police.utils.managers

import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

object ReviewManager {

    fun checkAndShowReviewDialog(showDialog: (Boolean) -> Unit) {
        // A stored value of another type falls back to the default instead of throwing.
        val successCalls = try {
            PrefsManager.preferences.getInt("SUCCESS_CALLS_NUMBER", 0)
        } catch (e: ClassCastException) {
            0
        }

        if (successCalls < 2) {
            showDialog(false)
            return
        }

        var firstLaunchDate = try {
            PrefsManager.preferences.getLong("FIRST_LAUNCH_DATE", 0L)
        } catch (e: ClassCastException) {
            0L
        }
        // When this date is missing, the current time is saved as the first launch, so the gap
        // counts as zero days and the prompt waits two more days.
        if (firstLaunchDate == 0L) {
            PrefsManager.set("FIRST_LAUNCH_DATE", Calendar.getInstance(Locale("en")).timeInMillis)
            firstLaunchDate = try {
                PrefsManager.preferences.getLong("FIRST_LAUNCH_DATE", 0L)
            } catch (e: ClassCastException) {
                0L
            }
        }

        val laterReviewDate = try {
            PrefsManager.preferences.getLong("LATER_REVIEW_DATE", 0L)
        } catch (e: ClassCastException) {
            0L
        }
        val reviewDone = try {
            PrefsManager.preferences.getBoolean("REVIEW_DONE", false)
        } catch (e: ClassCastException) {
            false
        }

        if (!reviewDone) {
            // First prompt after 2 days; after "later", prompt again 3 days on
            if (isMoreThanDaysSinceFirstLaunch(firstLaunchDate, 2) && laterReviewDate == 0L) {
                showDialog(true)
            } else if (laterReviewDate != 0L && isMoreThanDaysSinceFirstLaunch(
                    laterReviewDate,
                    3
                )
            ) {
                showDialog(true)
            } else {
                showDialog(false)
            }
        } else {
            showDialog(false)
        }
    }

    /**
     * TimeUnit truncates to whole days, so 47 hours gives 1 day and fails a 2-day threshold, while
     * a future timestamp gives a negative count.
     */
    private fun isMoreThanDaysSinceFirstLaunch(timestamp: Long, days: Int): Boolean {
        val currentTime = Calendar.getInstance().timeInMillis
        val diffInDays = TimeUnit.MILLISECONDS.toDays(currentTime - timestamp)
        return diffInDays >= days
    }
}
