package SolbeRix;

/** SQL LIKE matching ('%', '_'), ignoring case. */
class LikeMatcher {
	static boolean matches(String value, String pattern) {
		return StringUtil.matches(pattern, value);
	}
}
