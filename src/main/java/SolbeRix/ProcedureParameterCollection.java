/*
 * Resolves SchemaName, ProcedureName and ColumnName, in any letter case, to a parameter's schema,
 * procedure name and own name; any other name gives null.
 */
package SolbeRix;

/** Stored procedure parameters. */
public class ProcedureParameterCollection extends InfoCollection<ProcedureParameterInfo> {
	@Override
	protected String field(ProcedureParameterInfo item, String name) {
		if (name.equalsIgnoreCase("SchemaName"))
			return item.getSchema();
		if (name.equalsIgnoreCase("ProcedureName"))
			return item.getProcedureName();
		return name.equalsIgnoreCase("ColumnName") ? item.getName() : null;
	}
}
