/*
 * PostgreSQL dialect that parses ALTER TABLE sub-clauses (ADD, ALTER, DROP and RENAME) into action
 * objects and writes those actions back as SQL text. It also formats column definitions, mapping
 * auto-increment to serial or bigserial, and primary key clauses. Generated names are normalized
 * with SqlNames and quoted by one shared quoter. The typeNames list feeds both data type and
 * column definition parsing. Anything unmatched is passed to SqlDialect.
 */
package SolbeRix;

/**
 * SQL dialect for PostgreSQL.
 */
public class PostgreSqlDialect extends SqlDialect {

   /**
    * Quotes every identifier this dialect writes, each after normalization with SqlNames.normalize
    * against the same quoter.
    */
   private static final IdentifierQuoter quoter = IdentifierQuoter.POSTGRES;
   /**
    * Type names handed to SqlParsing when parsing data types and column definitions, including
    * multiword names such as "double precision".
    */
   private static final String [] typeNames = {
       "bigint" ,"int8" ,"bigserial" ,"serial8" ,"bit" ,"bit varying" ,"varbit",
       "boolean" ,"bool" ,"box" ,"bytea", "character varying", "varchar", "character",
       "char", "cidr", "circle", "date", "double precision", "float8", "inet", "integer",
       "int", "int4", "interval", "line", "lseg", "macaddr", "money", "numeric", "decimal",
       "path", "point", "polygon", "real", "float4", "smallint", "int2", "serial", "serial4",
       "text", "time", "timetz", "timestamp", "timestamptz", "tsquery", "tsvector", "txid_snapshot",
       "uuid", "xml"
    };

    /**
     * Returns the token text unchanged when it is quoted, otherwise escaped.
     * @param name The token holding the name.
     * @return string
     */
    @Override
    public String formatName(Token name) throws Exception {
        // Quoted names keep the token text exactly as written.
        if (name.quoted) {
            return name.text;
        } else {
            return StringUtil.escapeName(name.text);
        }
    }

    /**
     * Writes the ADD COLUMN, ALTER COLUMN, DROP COLUMN, RENAME TO and RENAME COLUMN
     * parts of an ALTER TABLE statement; everything else is left to the base dialect.
     * 
     * @param clause the clause to write
     */
    @Override
    public String alterTableClause(AlterClause clause) throws Exception {
        String sql = null;
        // Clauses that are not AlterTableAction objects go straight to the base dialect.
        if (!(clause instanceof AlterTableAction)) {
            sql = super.alterTableClause(clause);
        } else {
            
        	AlterTableAction attachClause = (AlterTableAction) clause;
            
            ExpressionList columns = attachClause.getColumns();
            AlterActionType action = attachClause.getAction();

            if (action == AlterActionType.ADD_COLUMN) {
                
        		// Exactly one column definition is required; zero or several throw.
        		if (columns.size() != 1) {
        			throw new OlapException("PostgreSqlDialect", "Add column action must have one column definition.");
        		}
            	StringBuffer sb = new StringBuffer();
            	
                sb.append(" ADD COLUMN");
                // Reuses columnDefinition, so an auto-increment integer column comes out as " ADD
                // COLUMN <name> serial".
                sb.append(" ").append(columnDefinition((ColumnDefinition) columns.get(0)));
                sql = sb.toString();
            } else if (action == AlterActionType.ALTER_COLUMN) {
                
            	if (columns.size() != 1) {
        			throw new OlapException("PostgreSqlDialect", "Drop column action must have one column definition.");
	    		}

                StringBuffer sb = new StringBuffer();
                
                sb.append(" ALTER COLUMN");
                ColumnDefinition column = (ColumnDefinition) columns.get(0);
                sb.append(" ").append(quoter.quote(SqlNames.normalize(column.name, quoter))) ;
                
                // Only the type and an optional size are written. Type varchar with size 50 gives
                // " SET DATA TYPE varchar(50)"; scale, defaults and nullability are not emitted.
                sb.append(" SET DATA TYPE ").append(column.dataType);
                if (!StringUtil.isNullOrEmpty(column.size))
                	sb.append("(").append(column.size).append(")");
                sql = sb.toString();
            } else if (action == AlterActionType.DROP_COLUMN) {

            	if (columns.size() != 1) {
        		    throw new OlapException("PostgreSqlDialect", "Drop column action must have one column definition.");
           		}

            	StringBuffer sb = new StringBuffer();
                
                sb.append(" DROP COLUMN");
                
                // IF EXISTS appears only when the parsed clause carried it.
                if (attachClause.isIfExists())
                	sb.append(" IF EXISTS");

                ColumnDefinition column = (ColumnDefinition) columns.get(0);
                sb.append(" ").append(quoter.quote(SqlNames.normalize(column.name, quoter)));
                sql = sb.toString();
            }
            else if (action == AlterActionType.RENAME_TABLE) {

                // RENAME_TABLE actions must be RenameTableAction objects for this cast to succeed.
                RenameTableAction rta = (RenameTableAction)attachClause;
                StringBuffer sb = new StringBuffer();
                
                sb.append(" RENAME TO");
                sb.append(" ").append(quoter.quote(SqlNames.normalize(rta.getTable().getName(),quoter)));
                
                sql = sb.toString();
            }
            else if (action == AlterActionType.RENAME_COLUMN) {

                RenameColumnAction rca = (RenameColumnAction)attachClause;
                StringBuffer sb = new StringBuffer();
                
                sb.append(" RENAME COLUMN");
                sb.append(" ").append(quoter.quote(SqlNames.normalize(rca.getOldColumn().getName(),quoter)));
                sb.append(" TO ").append(quoter.quote(SqlNames.normalize(rca.getNewColumn().getName(),quoter)));

                sql = sb.toString();
            }
            else {
                // Other action types fall back to the base dialect.
                sql = super.alterTableClause(clause);
            }
        }
        return sql;
    }
    
    
    /**
     * Parses the ADD, ALTER, DROP and RENAME parts of an ALTER TABLE statement.
     * Returns null for an ALTER COLUMN that does not change the data type.
     * 
     * @param stk the token stream
     * @throws OlapException 
     */
    @Override
    public AlterClause parseAlterClause(TokenStream stk) throws Exception {
        
        // Peeked rather than consumed, so the base parser at the end still sees the full clause
        // when no keyword here matches.
        Token token = stk.peek();

        if (token.equals("ADD")) {
        	ExpressionList al = new ExpressionList();
            
            // Consumes ADD; COLUMN after it is optional.
            stk.next();
            token = stk.peek();
            
            if (token.equals("COLUMN")) {
            	token = stk.next();
            }
            
            al.add(parseColumnDefinition(stk));

            // Every ADD parses as a column addition with both flags false.
            return new AddColumnAction(al, false,false); 

        } else if (token.equals("ALTER")) {

           // Consumes ALTER. The following token is either COLUMN or the column name.
           stk.next();  
           token = stk.next();

            if (token.equals("COLUMN")) {
            	token = stk.next();
            }

            ExpressionList al = new ExpressionList();
            ColumnDefinition col = new ColumnDefinition();
            col.name = SqlParsing.identifierName(token, this);

           token = stk.peek();

            // Accepts both "ALTER COLUMN c TYPE int" and "ALTER COLUMN c SET DATA TYPE int". For
            // SET followed by anything but DATA, such as SET DEFAULT, null is returned with SET
            // already consumed.
            if (token.equals("SET")) {
               stk.next();  
                if (!stk.peek().equals("DATA"))
                    return null;
                stk.next();  
               token = stk.peek();
            } 

            if (token.equals("TYPE")) {
               stk.next();  
               DataType dt = SqlParsing.parseDataType(stk, typeNames);
                col.dataType = dt.getName();
                // Only the first type parameter is kept as size, so numeric(10,2) stores size "10"
                // and drops the 2.
                if (dt.getParameters().length >= 1) {
                    col.size = dt.getParameters()[0];
                }              
                al.add(col);
            } else {
                // Any other ALTER form, such as DROP DEFAULT, yields null.
                return null;
            }

            return new AlterColumnAction(al);

        } else if (token.equals("DROP")) {

            stk.next();  
            // Consumes DROP and reads the next token; COLUMN and then IF EXISTS are optional
            // before the name.
            token = stk.next();
            
            if (token.equals("COLUMN")) {
            	token = stk.next();
            }
            
            boolean exists = false;
            
            if (token.equals("IF")) {
            	stk.expect("EXISTS");
            	token = stk.next();
            	exists = true;
            }

            ExpressionList al = new ExpressionList();

        	ColumnDefinition col = new ColumnDefinition();
        	col.name = SqlParsing.identifierName(token, this);
            al.add(col);

        	return new DropColumnAction(al, exists); 
        	
        } else if (token.equals("RENAME")) {
                
            stk.next();  
            token = stk.peek();

            // RENAME TO renames the table; any other RENAME is treated as a column rename.
            if (token.equals("TO")) {
                stk.next();
                
                String tn1 = SqlParsing.identifierName(stk.next(), this);
                
                return new RenameTableAction( new TableName(tn1) ) ;
            }
            else {
                
        		String database = null, schema = null, table = null;
                
                String[] nameParts = null;
                String cn1, cn2 = null;

                token = stk.peek();
                
                if (token.equals("COLUMN")) {
                	token = stk.next();
                }
                
        		// Up to three name parts are accepted: "public.t.c" gives schema public, table t
        		// and column c; "t.c" gives table and column; "c" gives the column alone. The
        		// database part always stays null.
        		nameParts = QualifiedNameParser.parse(stk, this);
                
                if (nameParts.length == 3) {
                	schema = nameParts[0];
                	table = nameParts[1];
                	cn1 = nameParts[2];
                } else if (nameParts.length == 2) {
                	table = nameParts[0];
                	cn1 = nameParts[1];
                } else if (nameParts.length == 1) {
                	cn1 = nameParts[0];
                } else {
                	throw new OlapException("PostgreSQLDialect",
                			"Invalid column name : " + StringUtil.join(",", nameParts));
                }
                
                // TO must follow the old name, and the new name is read as one identifier.
                stk.expect("TO");  
    	
                cn2 = SqlParsing.identifierName( stk.next(), this);
                
                // The new column reference carries only its name, with no table.
                return new RenameColumnAction((new ColumnReference(new TableName(database, schema, table), cn1)), 
                				new ColumnReference(cn2));
            }
        } 

        return super.parseAlterClause(stk);
    }
    
    /**
     * Override for the column definition.  PostgreSQL uses the serial
     * and bigserial datatype for autoincrement.
     * 
     * @param column the column to write
     * @throws OlapException 
     */
    @Override
    public String columnDefinition(ColumnDefinition column) throws Exception {
    	
		final StringBuilder b = new StringBuilder();
		
		b.append(quoter.quote(SqlNames.normalize(column.name, quoter)));
		
		// Without auto-increment, the type is formatted with size and scale. With it, only integer
		// and bigint are accepted (case-insensitive), so an auto-increment "int4" column throws.
		if (StringUtil.isNullOrEmpty(column.autoIncrement)) {
			b.append(" ").append(SqlParsing.formatDataType(column.dataType, column.size, column.scale));
		} else {
			if (StringUtil.equalsIgnoreCase(column.dataType, "integer")) {
				b.append(" serial"); 
			} else if (StringUtil.equalsIgnoreCase(column.dataType, "bigint")) {
				b.append(" bigserial");
			} else {
				
				throw new OlapException("PostgreSQLDialect", "The datatype \"" +
						column.dataType + "\" does not support auto increment.");
			}
		}
		
		return b.toString();
	}
   
    /**
     * Override to put the table primary keys in ().
     * 
     * @param columns the table columns
     */
   @Override
    public String primaryKeyClause(ExpressionList<ColumnDefinition> columns) throws Exception {

	final StringBuilder b = new StringBuilder();

	// Primary key columns are joined in column order: id and code give "PRIMARY KEY(<id>,
	// <code>)". When no column is marked, the base dialect decides.
	for (ColumnDefinition column : columns) {
		if (column.primaryKey) {
			if (b.length() > 0) {
				b.append(", ");
			}
			
			b.append(quoter.quote(SqlNames.normalize(column.name, quoter)));
		}
	}

	if (b.length() > 0) {
		b.insert(0, "PRIMARY KEY(");
		b.append(")");
		return b.toString();
	}
	
	return super.primaryKeyClause(columns);
    }
    
	/**
	 * Parse a column definition.
	 * 
	 * @param stk the token stream
	 * @throws OlapException
	 */
	@Override
	public ColumnDefinition parseColumnDefinition(TokenStream stk) throws Exception {
		// Uses the same typeNames list as ALTER COLUMN type parsing.
		return SqlParsing.parseColumnDefinition(stk, typeNames, this);
	}

}
