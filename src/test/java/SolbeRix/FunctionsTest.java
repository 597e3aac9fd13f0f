/*
 * Calls each SQL function with its arguments as strings or objects and checks the result string or
 * number. It also checks the code and message of the exception raised on wrong arity or
 * unparseable input.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Jobs 25 and 26: the SQL functions and formatters, called as a query evaluator calls them. */
class FunctionsTest
{
    /**
     * The varargs become the String[] that evaluate takes, so a test can list the arguments
     * inline.
     */
    private static String call(Function f, String... args) throws OlapException
    {
        return f.evaluate(args);
    }

    @Test
    void endsWithGivesOneOrZeroAndNeedsTwoArguments() throws Exception
    {
        assertEquals("1", call(new EndsWithFunction(), "report.csv", ".csv"));
        // Matching is case-sensitive, so ".CSV" does not end "report.csv".
        assertEquals("0", call(new EndsWithFunction(), "report.csv", ".CSV"));
        FunctionException e = assertThrows(FunctionException.class, () -> call(new EndsWithFunction(), "report.csv"));
        assertEquals("Two parameters are required.", e.getMessage());
        // Here the error code is the function's class name, not a SQL name as POWER and ROUND use.
        assertEquals("EndsWithFunction", e.getCode());
    }

    @Test
    void powerRaisesAndRejectsBadArguments() throws Exception
    {
        assertEquals("1024.0", new PowerFunction().evaluate(new String[] { "2", "10" }));
        // An Object[] of integers gives the same double-formatted string as string arguments do.
        assertEquals("1024.0", new PowerFunction().evaluate(new Object[] { 2, 10 }));
        OlapException bad = assertThrows(OlapException.class, () -> call(new PowerFunction(), "x", "2"));
        assertEquals("POWER", bad.getCode());
        assertTrue(bad.getMessage().contains("[x]"));
        assertThrows(OlapException.class, () -> call(new PowerFunction(), "x", "y", "z"));
    }

    @Test
    void roundHalfAwayFromZeroToPlacesOrTruncates() throws Exception
    {
        RoundFunction round = new RoundFunction();
        assertEquals(1234.57, round.evaluate(new Object[] { 1234.5678, 2 }));
        assertEquals(1200.0, round.evaluate(new Object[] { 1234.5678, -2 }));
        assertEquals(-3.0, round.evaluate(new Object[] { -2.5 }));
        // The double nearest 1.005 lies just below it, so scaling by 100 in binary would give 1.0.
        // A result of 1.01 means rounding works from the decimal form.
        assertEquals(1.01, round.evaluate(new Object[] { 1.005, 2 }));
        assertEquals(0.000015, round.evaluate(new Object[] { "0.0000149", 6 }));
        assertEquals(1.0E-5, round.evaluate(new Object[] { "1.0E-5", 5 }));
        // A third argument turns rounding into truncation toward zero, so -2.78 to one place is
        // -2.7. 0.29 is stored just below 0.29 but must stay 0.29, not 0.28.
        assertEquals(-2.7, round.evaluate(new Object[] { "-2.78", 1, 1 }));
        assertEquals(0.29, round.evaluate(new Object[] { 0.29, 2, 1 }));
        assertNull(round.evaluate(new Object[] { null, 2 }));
        assertEquals("1234.57", call(round, "1234.5678", "2"));
        OlapException e = assertThrows(OlapException.class, () -> round.evaluate(new Object[] { 1, 2, 3, 4 }));
        assertEquals("ROUND", e.getCode());
    }

    @Test
    void isBetweenIsInclusiveWithOptionalResults() throws Exception
    {
        BetweenFunction between = new BetweenFunction();
        assertEquals("true", between.evaluate("5", new String[] { "5", "10" }));
        assertEquals("false", between.evaluate("11", new String[] { "5", "10" }));
        // With two extra arguments, the third is returned when the value lies in the inclusive
        // range and the fourth otherwise. 10 equals the upper bound, so the result is "in".
        assertEquals("in", call(between, "10", "5", "10", "in", "out"));
        assertEquals("out", between.format("11", new String[] { "5", "10", "in", "out" }));
        FunctionException e = assertThrows(FunctionException.class, () -> between.format("5", new String[] { "5" }));
        assertEquals("BetweenFunction", e.getCode());
    }

    @Test
    void dirnameCutsAtTheLastSeparator() throws Exception
    {
        DirNameFunction dirname = new DirNameFunction();
        // Both '/' and '\' count as separators. Input without one comes back unchanged, while
        // empty input and ".." give an empty string.
        assertEquals("a/b", dirname.format("a/b\\c.txt", new String[0]));
        assertEquals("", dirname.format("", new String[0]));
        assertEquals("c.txt", dirname.format("c.txt", new String[0]));
        assertEquals("", dirname.format("..", new String[0]));
    }
}
