/*
 * Static helpers that pull a video id or thumbnail URL from a video link and turn timestamps into
 * short relative-time text. parseDate takes seconds as text and measures the absolute gap to now,
 * while getTimeAgo takes seconds or milliseconds and handles only past times.
 */
package online.ixdenex.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Millisecond units used to split a time gap into days, hours, minutes and seconds.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getYoutubeThumbnailUrlFromVideoUrl(String videoUrl) {
        // A URL with no recognised id gives null.
        final String videoId = getYoutubeVideoIdFromUrl(videoUrl);
        return videoId == null ? null : "http://img.youtube.com/vi/" + videoId + "/0.jpg";
    }

    public static String getYoutubeVideoIdFromUrl(String videoUrl) {

        // A null URL throws here. Short youtu.be links are handled before the regex.
        if (videoUrl.toLowerCase().contains("youtu.be")) {

            // The id is everything after the last slash, up to any query or fragment. For
            // example, "youtu.be/abc?t=5" gives "abc".
            return videoUrl.substring(videoUrl.lastIndexOf("/") + 1).split("[?#&]")[0];

        }
        // The lookbehind starts the id after watch?v=, /videos/ or embed/, and the id runs to the
        // next #, & or ?. For example, "youtube.com/watch?v=abc&t=1" gives "abc".
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(videoUrl);
        if (matcher.find()) {
            return matcher.group();
        }

        return null;
    }

    public static String parseDate(String unixtime) {

        // An empty string gives empty text. Any other non-numeric text throws a
        // NumberFormatException, which is outside the try and reaches the caller.
        if (unixtime.equalsIgnoreCase(""))
            return "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        Calendar calendar = Calendar.getInstance();
        long timestamp = (Long.valueOf(unixtime) * 1000L);
        calendar.setTimeInMillis(timestamp);
        String dateStr = sdf.format(calendar.getTime());
        // Both times go through the same format and back, so sub-second parts are dropped before
        // the gap is taken. Math.abs counts future times like past ones.
        try {
            Date currentdate = sdf.parse(currentDateandTime);
            Date oldDate = sdf.parse(dateStr);
            long diff = Math.abs(currentdate.getTime() - oldDate.getTime());


            // The gap is split into whole units. For example, 90061000 ms gives 1 day, 1 hour, 1
            // minute and 1 second, which returns "1 days ago".
            long diffDays = diff / DAY_MILLIS;
            diff -= diffDays * DAY_MILLIS;
            long diffHours = diff / HOUR_MILLIS;
            diff -= diffHours * HOUR_MILLIS;
            long diffMinutes = diff / MINUTE_MILLIS;
            diff -= diffMinutes * MINUTE_MILLIS;
            long diffSeconds = diff / SECOND_MILLIS;
            diff -= diffSeconds * SECOND_MILLIS;

            // Under one day, hours win over minutes, and a gap under a minute falls through to the
            // final "now".
            if (diffDays == 0) {

                if (diffHours != 0) {
                    return String.valueOf(diffHours) + " hours ago";
                } else if (diffMinutes != 0) {
                    return String.valueOf(diffMinutes) + " minutes ago";
                } else if (diffSeconds < 0) {
                    return "0 s";
                } else if (diffDays > 0 && diffSeconds < 59) {
                    return "now";
                }

            } else if (diffDays <= 29) {
                return String.valueOf(diffDays) + " days ago";
            } else if (diffDays > 29 && diffDays <= 58) {
                // Months are 29-day blocks: 30 to 58 days gives one month, 59 to 87 gives two, and
                // so on.
                return "1 month ago";
            } else if (diffDays > 58 && diffDays <= 87) {
                return "2 months ago";
            } else if (diffDays > 87 && diffDays <= 116) {
                return "3 months ago";
            } else if (diffDays > 116 && diffDays <= 145) {
                return "4 months ago";
            } else if (diffDays > 145 && diffDays <= 174) {
                return "5 months ago";
            } else if (diffDays > 174 && diffDays <= 203) {
                return "6 months ago";
            } else if (diffDays > 203 && diffDays <= 232) {
                return "7 months ago";
            } else if (diffDays > 232 && diffDays <= 261) {
                return "8 months ago";
            } else if (diffDays > 261 && diffDays <= 290) {
                return "9 months ago";
            } else if (diffDays > 290 && diffDays <= 319) {
                return "10 months ago";
            } else if (diffDays > 319 && diffDays <= 348) {
                return "11 months ago";
            } else if (diffDays > 348 && diffDays <= 360) {
                return "12 months ago";
            } else if (diffDays > 360 && diffDays <= 720) {
                return "1 year ago";
            } else if (diffDays > 720) {
                // Past 720 days, the timestamp's own date is shown instead of a relative phrase.
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
                return formatter.format(calendar.getTime());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when parsing fails, through the catch above.
        return "now";
    }


    public static String getTimeAgo(long time) {
        // Values below 10^12 are taken as seconds. For example, 1500000000 becomes 1500000000000
        // ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // A time later than now, or a zero or negative time, gives null.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            // From 50 to 89 minutes the text is fixed. From 90 minutes, hours come from integer
            // division, so 100 minutes gives "1 hours ago".
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }

}
