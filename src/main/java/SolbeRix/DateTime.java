package SolbeRix;

import java.time.LocalDateTime;

/**
 * A date and time (months 1 to 12). addMonths changes this object.
 */
public class DateTime
{
    private LocalDateTime value;

    /** Now. */
    public DateTime()
    {
        this.value = LocalDateTime.now();
    }

    public DateTime(int year, int month, int day, int hour, int minute, int second)
    {
        this.value = LocalDateTime.of(year, month, day, hour, minute, second);
    }

    /** Moves by count months; a day past the month's end becomes its last day. */
    public void addMonths(int count)
    {
        value = value.plusMonths(count);
    }

    public int getYear()
    {
        return value.getYear();
    }

    public int getMonth()
    {
        return value.getMonthValue();
    }

    public LocalDateTime toLocalDateTime()
    {
        return value;
    }
}
