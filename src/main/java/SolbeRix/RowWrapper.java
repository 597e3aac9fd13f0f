package SolbeRix;

/** A Row read from a RowSource by column name (positional values with a column map). */
class RowWrapper extends Row {
	private final RowSource source;

	public RowWrapper(RowSource source, boolean readOnly) {
		this.source = source;
	}

	@Override
	public String get(String name) {
		try {
			return source.getValue(name);
		} catch (OlapException e) {
			return null;
		}
	}
}
