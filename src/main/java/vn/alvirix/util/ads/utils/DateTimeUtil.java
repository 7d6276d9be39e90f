/*
 * Turns a colon-separated clock text into whole milliseconds, treating each field as base 60 over
 * the field after it.
 */
package vn.alvirix.util.ads.utils;

public class DateTimeUtil {

	/** "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds; 0 for an empty text. */
	public static int timeToMiliSecs(String time) {
		if (time == null || time.trim().equals(""))
			return 0;
		String[] parts = time.trim().split(":");
		double seconds = 0;
		for (String part : parts) {
			// "01:02:03.5" runs 0*60+1 = 1, 1*60+2 = 62, 62*60+3.5 = 3723.5 seconds, which rounds
			// to 3723500; a single field such as "90" gives 90000.
			seconds = seconds * 60 + Double.parseDouble(part);
		}
		return (int) Math.round(seconds * 1000);
	}
}
