/*
 * Relative date function NEXT_N_MONTHS that returns the range from the first day of next month up
 * to the first day count months after that. Both dates are at midnight and formatted by the query
 * context's formatter.
 */
package SolbeRix;

class NextNMonthsFunction extends RelativeDateFunction {
    public NextNMonthsFunction(QueryContext superCntxt) {
        super(superCntxt);
    }

    @Override
    public String getFunctionName() {
        return "NEXT_N_MONTHS";
    }

    @Override
    public Literal getStartDate() {
        DateTime start = new DateTime();
        // Only the year and month of the shifted date are kept, with the day set to 1. Run during
        // March, this yields April 1.
        start.addMonths(1);
        start = new DateTime(
            start.getYear(), start.getMonth(),
            1, 0, 0, 0);
        return new Literal(ValueType.DATETIME, ((QueryContext)context).getFormatter().format(start));
    }

    @Override
    public Literal getEndDate() {
        DateTime start = new DateTime();
        // Shifts by count + 1 months. In March with count 2, this yields June 1, two whole months
        // after the start of April 1.
        start.addMonths(1 + count);
        start = new DateTime(
            start.getYear(), start.getMonth(),
            1, 0, 0, 0);
        return new Literal(ValueType.DATETIME, ((QueryContext)context).getFormatter().format(start));
    }
}
