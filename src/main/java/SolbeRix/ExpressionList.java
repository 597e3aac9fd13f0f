package SolbeRix;

import java.util.ArrayList;

/** A list of select items, tables, group or order items. */
public class ExpressionList<T> extends ArrayList<T> {
	public ExpressionList() {
	}
}
