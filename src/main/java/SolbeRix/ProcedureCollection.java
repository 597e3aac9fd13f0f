/*
 * Resolves SchemaName, ProcedureName and ProcedureType, in any letter case, to a procedure's
 * schema, name and type; any other name gives null.
 */
package SolbeRix;

/** Stored procedures. */
public class ProcedureCollection extends InfoCollection<ProcedureInfo> {
	@Override
	protected String field(ProcedureInfo item, String name) {
		if (name.equalsIgnoreCase("SchemaName"))
			return item.getSchema();
		if (name.equalsIgnoreCase("ProcedureName"))
			return item.getName();
		return name.equalsIgnoreCase("ProcedureType") ? item.getType() : null;
	}
}
