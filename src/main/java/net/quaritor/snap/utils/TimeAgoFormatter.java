/*
 * Turns a duration in milliseconds into a phrase such as "3 hours ago", using the largest unit
 * that fits at least once.
 */
package net.quaritor.snap.utils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimeAgoFormatter {


    /**
     * Ordered from largest to smallest, with a month as 30 days and a year as 365; index i matches
     * index i of unitNames.
     */
    public static final List<Long> unitMillis = Arrays.asList(
            TimeUnit.DAYS.toMillis(365),
            TimeUnit.DAYS.toMillis(30),
            TimeUnit.DAYS.toMillis(1),
            TimeUnit.HOURS.toMillis(1),
            TimeUnit.MINUTES.toMillis(1),
            TimeUnit.SECONDS.toMillis(1));


    public static final List<String> unitNames = Arrays.asList("year", "month", "day", "hour", "minute", "second");

    public static String formatTimeAgo(long ms) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < unitMillis.size(); i++) {
            // Integer division truncates: 90,000 ms gives 1 minute and so "1 minute ago", and
            // 7,200,000 ms gives "2 hours ago".
            long current = ms / unitMillis.get(i);
            if (current <= 0) {
                continue;
            }
            sb.append(current);
            sb.append(" ")
                    .append(unitNames.get(i))
                    .append(current != 1 ? "s" : "")
                    .append(" ago");
            break;
        }

        // Below one second, including zero or negative input, no unit matches and this fixed text
        // is returned.
        if ("".equals(sb.toString())) {
            return "0 seconds ago";
        } else {
            return sb.toString();
        }
    }
}
