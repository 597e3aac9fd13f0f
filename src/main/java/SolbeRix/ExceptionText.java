package SolbeRix;

/** The text an error is reported with. */
class ExceptionText {
	static String messageOf(Throwable e) {
		return StringUtil.messageOf(e);
	}
}
