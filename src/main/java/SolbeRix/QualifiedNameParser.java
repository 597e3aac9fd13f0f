/*
 * Reads an identifier, then up to two more that each follow a "." keyword, and returns one to
 * three names.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a dotted name of one to three parts.
 */
public class QualifiedNameParser {
    public static String[] parse(TokenStream stk, SqlDialect dialect) throws Exception {
        List<String> parts = new ArrayList<String>();
        parts.add(SqlParsing.identifierName(stk.next(), dialect));
        // The size check leaves a fourth dotted part on the stream, unread.
        while (parts.size() < 3 && SqlParsing.isKeyword(stk.peek(), ".")) {
            stk.next();
            parts.add(SqlParsing.identifierName(stk.next(), dialect));
        }
        return parts.toArray(new String[0]);
    }
}
