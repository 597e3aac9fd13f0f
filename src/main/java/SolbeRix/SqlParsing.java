/*
 * Reads a DDL column definition from a TokenStream as a name, a possibly multi-word type with up
 * to two parameters and then constraint words, and writes a type back with its size and scale.
 * Column names pass through the dialect's formatName.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared pieces of DDL parsing and writing.
 */
public class SqlParsing {

    static boolean isKeyword(Token token, String keyword) {
        // A null token counts as no match.
        return token != null && token.equals(keyword);
    }

    public static String identifierName(Token token, SqlDialect dialect) throws Exception {
        if (token == null) {
            throw new OlapException("SqlParsing", "A name is expected.");
        }
        return dialect.formatName(token);
    }

    /**
     * Reads a type name, taking the longest of the given names that the next words spell
     * ("double precision"), then an optional "(p1[, p2])".
     */
    public static DataType parseDataType(TokenStream stk, String[] names) throws Exception {
        Token token = stk.next();
        if (token == null) {
            throw new OlapException("SqlParsing", "A data type is expected.");
        }
        String name = token.text;
        // Extends the name one word at a time while the words so far equal a listed name or begin
        // a longer one; with names {"double precision"}, "double precision(10)" reads as "double
        // precision" and then the parameter. With null names only one word is taken.
        while (names != null && stk.peek() != null && startsName(names, name + " " + stk.peek().text)) {
            name = name + " " + stk.next().text;
        }
        List<String> parameters = new ArrayList<String>();
        if (isKeyword(stk.peek(), "(")) {
            stk.next();
            // At most two parameters are read; "(1,2,3)" fails at expect(")").
            parameters.add(stk.next().text);
            if (isKeyword(stk.peek(), ",")) {
                stk.next();
                parameters.add(stk.next().text);
            }
            stk.expect(")");
        }
        return new DataType(name, parameters.toArray(new String[0]));
    }

    private static boolean startsName(String[] names, String words) {
        for (String n : names) {
            if (n.equalsIgnoreCase(words) || n.toLowerCase().startsWith(words.toLowerCase() + " ")) return true;
        }
        return false;
    }

    /**
     * "type", "type(size)" or "type(size,scale)".
     */
    public static String formatDataType(String type, String size, String scale) {
        StringBuilder b = new StringBuilder(type);
        if (size != null && size.length() > 0) {
            b.append("(").append(size);
            // Scale is written only with a non-empty size: ("numeric","10","2") gives
            // "numeric(10,2)", while ("numeric",null,"2") gives "numeric".
            if (scale != null && scale.length() > 0) b.append(",").append(scale);
            b.append(")");
        }
        return b.toString();
    }

    /**
     * name type [PRIMARY KEY] [AUTO_INCREMENT | AUTOINCREMENT | IDENTITY]; other words up to the
     * next comma or closing parenthesis are skipped.
     */
    public static ColumnDefinition parseColumnDefinition(TokenStream stk, String[] names, SqlDialect dialect) throws Exception {
        ColumnDefinition col = new ColumnDefinition();
        col.name = identifierName(stk.next(), dialect);
        DataType dt = parseDataType(stk, names);
        col.dataType = dt.getName();
        if (dt.getParameters().length >= 1) col.size = dt.getParameters()[0];
        if (dt.getParameters().length >= 2) col.scale = dt.getParameters()[1];
        Token token = stk.peek();
        // Stops at a comma, a closing parenthesis, no token or a token with empty text, leaving
        // that token for the caller.
        while (token != null && !token.equals(",") && !token.equals(")") && token.text.length() > 0) {
            stk.next();
            // PRIMARY must be followed by KEY or expect throws; any word not listed here is
            // consumed and ignored.
            if (token.equals("PRIMARY")) {
                stk.expect("KEY");
                col.primaryKey = true;
            } else if (token.equals("AUTO_INCREMENT") || token.equals("AUTOINCREMENT") || token.equals("IDENTITY")) {
                col.autoIncrement = "true";
            }
            token = stk.peek();
        }
        return col;
    }
}
