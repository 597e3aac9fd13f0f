package SolbeRix;

import java.text.MessageFormat;

/** The driver's message texts: format(pattern, args) fills {0}, {1}, ... */
class Messages {
	static String get(String message) {
		return message;
	}

	static String format(String pattern, Object[] args) {
		return MessageFormat.format(pattern, args);
	}
}
