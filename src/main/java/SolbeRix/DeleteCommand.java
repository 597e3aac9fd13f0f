/*
 * Adapts the base DML command to DELETE statements. It adds a provider capability check to the
 * permission check and builds the DELETE SQL text for the target table. It also builds a DELETE
 * whose source is a SELECT from a companion temporary table, and decides whether bulk deletion is
 * used.
 */
package SolbeRix;

class DeleteCommand extends DmlCommand
{
	@Override
	protected void checkDeletePermission()
			throws Exception {
		super.checkDeletePermission();
		// Fails only when capability enforcement is on, the provider does not support DELETE, and
		// metadata is present; with no metadata, only the base check applies.
		if ((this.enforceCapabilities) && (!this.provider.supports(OperationType.DELETE))
				&& (this.context.getMetadata() != null)) {
			throw SqlErrors.create("DeleteStatement",
					"The provider does not allow the {0} operation.",
					new Object[] { "DELETE" });
		}
	}

	@Override
	protected int deleteRows(RowSource rowView, SqlStatement statement)
			throws Exception {
		// A statement with no WHERE clause returns 0 without deleting when the global
		// SupportDeleteAll setting is true; otherwise the base implementation runs.
		if ((this.context.getStatement().getWhereClause() == null)
				&& (Settings.global.getBoolean(
						SettingKey.SupportDeleteAll, false))) {
			return 0;
		}

		return super.deleteRows(rowView, statement);
	}

	@Override
	protected boolean hasMetadataSource() {
		return (this.context != null) && (this.context.getMetadata() != null)
				&& (this.context.getMetadata().getSource() != null);
	}

	@Override
	protected TableName getTableIdentifier() {
		if ((this.context != null) && (this.context.getMetadata() != null)
				&& (this.context.getMetadata().getSource() != null)) {
			return this.context.getMetadata().getSource().getTableName();
		}

		return null;
	}

	@Override
	protected String buildSelectIntoSql(
			ExpressionList<Expression> parameters, ColumnInfo[] columns)
			throws Exception {
		ExpressionList selectItems = new ExpressionList();

		for (ColumnInfo column : columns) {
			selectItems.add(new ColumnReference(
					column.getColumnName()));
		}

		SelectStatement fromExpression = new SelectStatement(null);
		// The temporary table keeps the target's catalog and schema; for a target named Orders it
		// is Orders#Temp.
		TableName selectTable = new TableName(
				this.targetTable.getCatalog(), this.targetTable.getSchema(),
				this.targetTable.getName() + "#Temp");
		fromExpression.setFrom(selectTable);
		fromExpression.setColumns(selectItems);

		DeleteStatement executeStatement = new DeleteStatement(null);
		executeStatement.setTable(this.targetTable);
		executeStatement.setSource(fromExpression);

		SqlWriter deleteQueryString = SqlWriter.create();
		deleteQueryString.write((SqlStatement) executeStatement);
		return deleteQueryString.toSql();
	}

	@Override
	protected String buildDeleteSql(
			ExpressionList<Expression> predicates)
			throws Exception {
		// The table name is quoted through SqlWriter before it is placed after DELETE FROM.
		String table = SqlWriter.create().quoteTable(this.targetTable);
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(table);

		return sql.toString();
	}

	@Override
	protected boolean useBulkDelete() {
		// Bulk delete needs the BULK_DELETE token among the provider's capabilities for this
		// statement, and a BatchOperationMode setting other than General.
		boolean supportsBulkDelete = TextUtil.containsToken(
				this.provider.getCapabilities(this.context.getStatement()),
				"BULK_DELETE");

		return (supportsBulkDelete) && (!TextUtil.sameText(
				"General",
				this.provider.getSetting(SettingKey.BatchOperationMode)));
	}
}
