package SolbeRix;

/** Stored procedure parameters. */
public class ProcedureParameterCollection extends InfoCollection<ProcedureParameterInfo> {
	@Override
	protected String field(ProcedureParameterInfo item, String name) {
		if (name.equalsIgnoreCase("SchemaName"))
			return item.e();
		if (name.equalsIgnoreCase("ProcedureName"))
			return item.f();
		return name.equalsIgnoreCase("ColumnName") ? item.g() : null;
	}
}
