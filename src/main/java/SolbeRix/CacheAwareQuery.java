/*
 * Runs a query along one of several paths: an empty result that carries only column definitions, a
 * no-table query, a read through the cache, or the result set the subclass builds. prepare settles
 * the mode before execute reads it. The cached path first loads the referenced tables into the
 * cache with primeCache. It then gives every column a unique alias, runs the rewritten query
 * against the cache, and wraps the rows with the select list from prepareQuery. buildQuery and
 * prepareQuery supply the select list for the empty, cached and runWithSource paths.
 */
package SolbeRix;

import java.util.ArrayList;
import java.util.Hashtable;

/*
 * Base query that can answer from the cache when caching is enabled.
 */
abstract class CacheAwareQuery 
	extends BaseQuery
{

    /**
     * Modes read by execute: UNSET lets prepare choose, CACHED takes the cache path, and PLAIN
     * leaves the query to the other paths.
     */
    public static final int MODE_UNSET = 0;
    public static final int MODE_PLAIN = 1; 
    public static final int MODE_CACHED = 2; 

    /**
     * A value given through setMode before prepare is kept, because prepare only fills in UNSET.
     */
    protected int mode = MODE_UNSET;
    
    public void setMode(int m) {
    	mode = m;
    }
    
    /**
     * Checks that an open connection is available when the query requires one.
     */
    @Override
	protected void validate() throws Exception {
        // The connection is only checked when bit value 2 of the flags is set; otherwise a missing
        // connection passes validation.
        if ((getFlags() & 2) > 0) {
            // The null test must come first or isConnected would be called on null; separate error
            // codes tell a missing connection apart from one that is not connected.
            if (connection == null) {
                throw ErrorFactory.create(240);
            }
            if (!connection.isConnected()) {
                throw ErrorFactory.create(201);
            }
        }
    }

    /**
     * Processes the incoming query.
     **/
    @Override
	protected void prepare()
        throws Exception
    {
        // Example: with no cache directive and autocache true the mode becomes CACHED; with a
        // directive present, or autocache off or unset (default false), it becomes PLAIN.
        if (mode == MODE_UNSET) {
            if (query.getCacheDirective() == null &&
                    connection.getOption("autocache",false)) {
                mode = MODE_CACHED;
            } else {
                mode = MODE_PLAIN;
            }
        }
        // The source schema is checked before the base preparation, and only when both the source
        // and its schema are non-null.
        if (query.getSource()!= null && 
                query.getSource().getSchema() != null) {
            SchemaRegistry.check(query.getSource().getSchema());
        }
        // Passthrough connections skip the base class preparation entirely.
        if (!connection.isPassthrough()) super.prepare();
    }


    /**
     * Creates an appropriate ResultSet object for processing this query
     **/
    @Override
	protected ResultSet execute()
        throws Exception
    {
    	// Schema-only requests return no rows unless the schema-only feature is enabled; with the
    	// feature on they fall through, but the bx test below still keeps them off the cached
    	// path.
    	boolean bx = QueryHints.isSchemaOnly(request);
    	
        if (bx && !Features.current.isEnabled(Feature.SupportSchemaOnlyQuery,false)) {
        	QueryDefinition sq = buildQuery();
        	return new EmptyResultSet(new ArrayList<Object>(),sq.getSelect(),connection,this);
        }
        
        // Metadata-only queries also get an empty result that still carries the column list.
        if (metadataOnly) {
        	QueryDefinition sq = buildQuery();
        	return new EmptyResultSet(new ArrayList<Object>(),sq.getSelect(),connection,this);
        } 
        // Example: a source named "" on a connection that is not passthrough, with the no-table
        // feature off, is handed to NoTableQuery.
        if (!connection.isPassthrough() && 
        		!Features.current.isEnabled(Feature.SupportNoTableQuery,false) && 
        		query.getSource() != null && 
        		query.getSource().getName().equals("")) {

        	NoTableQuery qp = new NoTableQuery(connection,null);
        	return qp.execute(query);
        }
    	
        // Cached path: the tables the select touches are collected and loaded into the cache
        // before the cached query reads them.
        if (!bx && mode == MODE_CACHED) {
            ExpressionList flds =
                TableCollector.collect(query.getSelect());
            primeCache(flds);
            CachedQuery qp = 
                new CachedQuery();
            QueryDefinition sq = QueryDefinition.parse(query.toSql());
            // The dialect supplies the quote character and case sensitivity used to build each
            // alias.
            SqlDialect q = SqlDialect.create(connection.getDialectName(false), null, null);
            int sz = flds.size(); 
            // aliasLookup maps normalized "qualifiedName[column]" keys to aliases, so uniqueAlias
            // can see which aliases are taken; for example, column id of table db.t is stored
            // under the normalized form of "db.t[id]". soet records the same column-to-alias pairs
            // so they can be applied to the query.
            Hashtable aliasLookup = new Hashtable();
            ColumnAliasMap soet = new ColumnAliasMap();
            for (int i = 0; i < sz; i++) {
            	TableReference f = (TableReference)flds.get(i);
                ColumnCollection colInfo = OperandResolver.getColumns(
                		(MetadataSource)connection,
                		f.getCatalog(),
                		f.getSchema(),
                        f.getName());
                int sz2 = colInfo.getCount();
                for (int j = 0; j < sz2; j++) {
                	ColumnInfo fmd = colInfo.getColumn(j);
                	String uniqueAlias = AliasBuilder.uniqueAlias(
                			aliasLookup,
                			f, 
                			fmd.getName(), 
                			q.quote, 
                			!q.caseSensitive);
                    aliasLookup.put(
                        StringUtils.normalize(
                            f.getQualifiedName()+"["+
                            fmd.getName()+"]"),
                            uniqueAlias
                    );
                    soet.addColumn(
                    		f.getCatalog(),
                    		f.getSchema(),
                    		f.getName(),
                    		fmd.getName()
                    );
                    soet.addAlias(
                    		f.getCatalog(),
                    		f.getSchema(),
                    		f.getName(),
                    		fmd.getName(),
                    		uniqueAlias
                    );
                    
                }
                
            }
            // The collected aliases are applied to sq before sq is given to the cache statement
            // and the cached query.
            soet.applyTo(sq);
            CacheStatement s = new CacheStatement();
            s.setLevel(1);
            s.setQuery(sq);
            qp.setConnection(connection);
            qp.setQuery(sq);
            qp.setLevel(1);
            // Setup order: connection, query and level are set before init, options after it, and
            // open then runs the query against the cache.
            qp.init();
            qp.setOptions(connection.getQueryOptions(false));
            ResultSet rs_ = qp.open(context);
            
            // The rows come from the cached query, while the columns come from the query expanded
            // with the FullFunction path.
            sq = prepareQuery("FullFunction");
                                    
            return new QueryResultSet(rs_,sq.getSelect(),connection);
        } 

        // Every remaining case is left to the subclass.
        return createResultSet();
    }

    @Override
	public void setQuery(QueryDefinition aQueryDefinition) throws Exception {
        super.setQuery(aQueryDefinition);
    }
    protected abstract ResultSet createResultSet() throws Exception;
    /**
     * Builds a single SELECT over all collected tables and runs it through a CacheLoader. The
     * loader uses the connection's CacheTolerance option, default 600. An empty target user or
     * password is first filled in from the cache connection's credentials.
     */
    private void primeCache(
        ExpressionList<TableReference> flds)
        throws Exception
    {
        SqlBatch sql = SqlBatch.create();
        SelectStatement fSQL = new SelectStatement(null);
        fSQL.setTables(flds);
        sql.add((Statement)fSQL);
        CacheLoader pcx = 
            new CacheLoader(false);
        pcx.setConnection(connection);
        pcx.setQuery(QueryDefinition.parse(sql.toSql()));
        pcx.setLevel(1);
        pcx.init();
        pcx.tolerance = connection.getOption("CacheTolerance",600);
        if (pcx.target != null &&
                StringUtils.isEmpty(pcx.target.user)) {
            pcx.target.user = connection.getCacheConnection().getUser();
        }
        if (pcx.target != null &&
                StringUtils.isEmpty(pcx.target.password)) {
            pcx.target.password = connection.getCacheConnection().getPassword();
        }
        pcx.run(new ExecutionOptions());
    }
    protected ResultSet runWithSource(
        QuerySource src,
        QueryOperation oe,
        ExecutionOptions rl)
        throws Exception
    {
        // Opens the source at offset 0, then wraps the rows with the built select list. If
        // building the list fails, the opened result set is closed, any close error is dropped,
        // and the original exception is rethrown.
        ResultSet rs = src.open(
            oe,
            rl,
            0                
        );
        try {
            QueryDefinition sq = buildQuery();
                        
            return new QueryResultSet(rs,sq.getSelect(),connection);
        } catch (Exception ex) {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ignoreEx) {
                    // nothing to do
                }
            }
            throw ex;
        }
    }
    protected QueryDefinition buildQuery()
        throws Exception
    {
        // Same as prepareQuery with no function path.
        return prepareQuery(null);
    }
    /**
     * Returns the query definition, adding the function field for the
     * given path when the first field has no table.
     *
     * @param fxPath The function path, which may be null
     */
    protected QueryDefinition prepareQuery(
        String fxPath)
        throws Exception
    {
        // checkState runs before anything reads query.
        checkState();
        
        QueryDefinition sq = query;
        ExpressionList flds = 
            query.getSelect().getFields();
        if (query.getSource() != null && 
                query.getSource().hasFunctions()) {
            // When the source has functions, sq becomes the expanded query; otherwise sq is query
            // itself, so the field added below changes query.
            sq = FunctionExpander.expand(query,this);
        }
                    
        // flds comes from the unexpanded query, so this tests its first field before expansion.
        if (flds.size() > 0 && 
                ((Expression)flds.get(0)).getTable() == null) {
            TableReference fld = table;
            
            // A missing table falls back to an empty-named reference, so the null test always
            // passes and only a null name skips the function field.
            if (fld == null) fld = new TableReference("");
            if (fld != null &&
                    fld.getName() != null) {
                FunctionSet fn = new FunctionSet(connection);
                fn.setPath(fxPath);
                fn.load(query,scope);
                FunctionField field = 
                    new FunctionField(connection,fn,
                    fld.getCatalog(),
                    fld.getSchema(),
                    fld.getName(),
                    scope
                );
                // The function field is tied to the table's catalog, schema and name and is added
                // to the select list of the returned definition.
                sq.getSelect().addField(field);
            }
        }
        return sq;
    }
}
