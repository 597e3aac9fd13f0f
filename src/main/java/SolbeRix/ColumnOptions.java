package SolbeRix;

/** Options of a column lookup: a, b, c as set by the metadata provider; showApiCallColumn show the API call column. */
public class ColumnOptions {
	public boolean a;
	public boolean b;
	public boolean c;
	public boolean showApiCallColumn;
}
