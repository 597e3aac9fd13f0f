package SolbeRix;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A point in time; format(pattern) formats it with SimpleDateFormat. */
class DateValue {
	private final Date date;

	DateValue(Date date) {
		this.date = date;
	}

	String format(String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
