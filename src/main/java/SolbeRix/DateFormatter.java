package SolbeRix;

import java.time.format.DateTimeFormatter;

/**
 * Writes a DateTime as text with a java.time pattern.
 */
public class DateFormatter
{
    private final DateTimeFormatter format;

    public DateFormatter(String pattern)
    {
        this.format = DateTimeFormatter.ofPattern(pattern);
    }

    public String format(DateTime dt)
    {
        return format.format(dt.toLocalDateTime());
    }
}
