/*
 * Splits the whole text into tokens up front in the constructor, then lets a parser walk them with
 * peek, next, expect and accept through one shared position. Past the last token every read yields
 * a fresh END token, and the position stops moving.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits SQL text into tokens: names (plain, "quoted", [bracketed] or `quoted`), 'strings' with
 * doubled quotes, numbers, parameters (@name, ?) and symbols. Past the end it gives an END token
 * with empty text.
 */
public class TokenStream {
	private final List<Token> tokens = new ArrayList<Token>();
	private int position;

	public TokenStream(String text) {
		int i = 0;
		int n = text == null ? 0 : text.length();
		// Each pass reads one token or skips whitespace; a -- comment is skipped up to the
		// newline, which the next pass then skips as whitespace.
		while (i < n) {
			char ch = text.charAt(i);
			if (Character.isWhitespace(ch)) {
				i++;
			} else if (ch == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
				while (i < n && text.charAt(i) != '\n') i++;
			} else if (ch == '\'' || ch == '"' || ch == '`' || ch == '[') {
				// Inside quotes a doubled closing character stands for one, so 'it''s' reads as
				// it's; single quotes give a STRING, and the other three quote forms give a quoted
				// NAME.
				char close = ch == '[' ? ']' : ch;
				StringBuilder sb = new StringBuilder();
				i++;
				while (true) {
					// Reaching the end of the text before the closing character throws
					// ParseException 1.
					if (i >= n)
						throw new ParseException(1, "Unterminated quoted text: " + text);
					char c = text.charAt(i++);
					if (c == close) {
						if (i < n && text.charAt(i) == close) {
							sb.append(c);
							i++;
							continue;
						}
						break;
					}
					sb.append(c);
				}
				tokens.add(new Token(ch == '\'' ? Token.STRING : Token.NAME, sb.toString(), true));
			} else if (Character.isDigit(ch) || (ch == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
				// Digits and dots are taken together. An exponent is taken only when a digit
				// follows the e and its optional sign, so "1.5e-3" is one NUMBER, while in "2e"
				// the e starts a separate NAME.
				int start = i;
				while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) i++;
				if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
					int j = i + 1;
					if (j < n && (text.charAt(j) == '+' || text.charAt(j) == '-')) j++;
					if (j < n && Character.isDigit(text.charAt(j))) {
						i = j;
						while (i < n && Character.isDigit(text.charAt(i))) i++;
					}
				}
				tokens.add(new Token(Token.NUMBER, text.substring(start, i), false));
			} else if (Character.isLetter(ch) || ch == '_' || ch == '#' || ch == '$') {
				int start = i;
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || "_#$".indexOf(text.charAt(i)) >= 0)) i++;
				tokens.add(new Token(Token.NAME, text.substring(start, i), false));
			} else if (ch == '@' || ch == ':') {
				int start = i++;
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) i++;
				tokens.add(new Token(Token.PARAMETER, text.substring(start, i), false));
			} else if (ch == '?') {
				i++;
				tokens.add(new Token(Token.PARAMETER, "?", false));
			} else {
				// Only <=, >=, <> and != are read as two-character symbols; anything else, such as
				// ( or =, is a single character.
				String two = i + 1 < n ? text.substring(i, i + 2) : "";
				if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")) {
					tokens.add(new Token(Token.SYMBOL, two, false));
					i += 2;
				} else {
					tokens.add(new Token(Token.SYMBOL, String.valueOf(ch), false));
					i++;
				}
			}
		}
	}

	public Token peek() {
		return position < tokens.size() ? tokens.get(position) : new Token(Token.END, "", false);
	}

	public Token next() {
		Token token = peek();
		if (position < tokens.size())
			position++;
		return token;
	}

	/** Reads the next token, which must be the given keyword or symbol. */
	public Token expect(String keyword) {
		Token token = next();
		// Token.equals ignores case but rejects quoted and string tokens, so a bracketed or quoted
		// name never matches a keyword.
		if (!token.equals(keyword))
			throw new ParseException(2, "Expected " + keyword + " but found '" + token.text + "'.");
		return token;
	}

	/** Reads the next token if it is the given keyword or symbol. */
	public boolean accept(String keyword) {
		if (peek().equals(keyword)) {
			next();
			return true;
		}
		return false;
	}

	public boolean atEnd() {
		return position >= tokens.size();
	}
}
