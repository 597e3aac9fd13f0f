package SolbeRix;

/** SQL LIKE matching ('%', '_'), ignoring case. */
class LikeMatcher {
	static boolean a(String value, String pattern) {
		return StringUtil.matches(pattern, value);
	}
}
