package SolbeRix;

/** The text an error is reported with. */
class ExceptionText {
	static String a(Throwable e) {
		return StringUtil.messageOf(e);
	}
}
