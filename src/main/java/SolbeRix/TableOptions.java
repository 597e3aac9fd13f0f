package SolbeRix;

/** Options of a table lookup: a expand catalogs/schemas, b (unused here), c sort. */
public class TableOptions {
	public boolean a;
	public boolean b;
	public boolean c;
}
