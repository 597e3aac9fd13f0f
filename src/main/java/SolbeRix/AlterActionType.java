/*
 * The kinds of ALTER TABLE action that an AlterTableAction records.
 */
package SolbeRix;

public enum AlterActionType {
    ADD_COLUMN, ALTER_COLUMN, DROP_COLUMN, RENAME_TABLE, RENAME_COLUMN
}
