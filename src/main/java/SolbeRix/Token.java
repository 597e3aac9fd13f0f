package SolbeRix;

/**
 * One token of SQL text. text is the token without its quotes.
 */
public class Token {
	public static final int END = 0;
	public static final int NAME = 1;
	public static final int STRING = 2;
	public static final int NUMBER = 3;
	public static final int SYMBOL = 4;
	public static final int PARAMETER = 5;

	public String text;
	public boolean quoted;
	public int type;

	public Token(int type, String text, boolean quoted) {
		this.type = type;
		this.text = text;
		this.quoted = quoted;
	}

	/** True when this unquoted name or symbol is the keyword, ignoring case. */
	public boolean equals(String keyword) {
		return !quoted && type != STRING && text.equalsIgnoreCase(keyword);
	}

	public boolean isEnd() {
		return type == END;
	}

	@Override
	public String toString() {
		return text;
	}
}
