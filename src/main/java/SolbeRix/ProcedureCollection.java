package SolbeRix;

/** Stored procedures. */
public class ProcedureCollection extends InfoCollection<ProcedureInfo> {
	@Override
	protected String field(ProcedureInfo item, String name) {
		if (name.equalsIgnoreCase("SchemaName"))
			return item.b();
		if (name.equalsIgnoreCase("ProcedureName"))
			return item.d();
		return name.equalsIgnoreCase("ProcedureType") ? item.e() : null;
	}
}
