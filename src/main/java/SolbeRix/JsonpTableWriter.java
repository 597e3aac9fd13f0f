/*
 * Writes rows as a JSONP call. start opens callback({"data":[, each writeRow appends one array of
 * quoted, escaped values, and end appends the column names and types and closes the call. Columns
 * come from the column settings loaded in start. A "*" setting makes each row add source columns
 * not seen before, so later rows can carry more values than earlier ones. Rows, names and types
 * all apply the column filter in the same way, so they stay aligned. error wraps the base error
 * output in the same sanitized callback.
 */
package SolbeRix;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JsonpTableWriter extends JsonpWriterBase implements RowHandler
{
    public static final String MIME_TYPE = "application/javascript";
    
    public RowSource rowSource = null;
    
    private boolean includeAll = false;
    
    
    /**
     * Ordered column names; the order fixes each value's place in a row and each name's and type's
     * place at the end.
     */
    private Vector columns = new Vector();
    /**
     * Declared types by column name; a column without one is reported as "string".
     */
    private Hashtable columnTypes = new Hashtable();
    
    /**
     * Lets writeRow put a comma before every row except the first.
     */
    private boolean firstRow = true;
    
    @Override
	public void writeRow(WriterContext oe, 
            RowSource rowSource) 
        throws OlapException
    {
        
        if (!firstRow) {
            output.append(",");
        }
        output.append("[");
        
        if (includeAll) {
            // get the columns in the row source
            // add any not yet defined 
            Vector srcCols = rowSource.getColumnNames(null, false);
            // New names are only appended, so existing columns keep their positions.
            for (int i = 0; i < srcCols.size();i++) {
                if (!columns.contains(srcCols.get(i))) {
                    columns.add(srcCols.get(i));
                }
            }
        }
        boolean first = true;
        // A column is written when no filter is set, when the filter names it, or when the filter
        // holds "*".
        for (int i = 0; i < columns.size();i++) {
            // only columns accepted by the filter are written
            if (columnFilter.size() <= 0 || 
                    columnFilter.containsKey(columns.get(i))||
                    columnFilter.containsKey("*")){
                if (!first) {
                    output.append(",");
                } else {
                    first = false;
                }
                output.append("\"");
                output.append(
                    escape(
                        rowSource.getValue((String)columns.get(i))));
                output.append("\"");
            }
        }
        output.append("]");
        firstRow = false;
        
        // Output is flushed after every row.
        flush(oe);
    }


    @Override
	public void start(WriterContext oe) throws OlapException {
        // The jsonp property is set before the base start runs.
        oe.getProperties().set("jsonp","true");
        super.start(oe);
        // Columns must be loaded before the first row is written.
        loadColumns();
        output.append(callbackName(oe.options.callback));
        output.append("({\"data\":[");
    }

    @Override
	public void end(WriterContext oe) throws OlapException {
        output.append("],");
        output.append("\"columnnames\":[");
        boolean first = true;
        String colName;
        for (int i = 0; i < columns.size();i++) {
            if (columnFilter.size() <= 0 || 
                    columnFilter.containsKey(columns.get(i))||        
                    columnFilter.containsKey("*")){
                if (!first) {
                    output.append(",");
                } else {
                    first = false;
                }
                output.append("\"");
                // Uses the alias when it is not empty, otherwise the raw column name.
                colName = StringUtils.ifEmpty(
                        getAlias(columns.get(i).toString()).toString(), 
                        columns.get(i).toString()
                        );
                output.append(escape(colName));
                output.append("\"");
            }
        }
        output.append("],");
        output.append("\"columntypes\":[");
        first = true;
        for (int i = 0; i < columns.size();i++) {            
            if (columnFilter.size() <= 0 || 
                    columnFilter.containsKey(columns.get(i))||
                    columnFilter.containsKey("*")){
                if (!first) {
                    output.append(",");
                } else {
                    first = false;
                }
                String type = "string";
                String columnName = (String)columns.get(i);
                if (columnTypes.containsKey(columnName)) {
                    type = (String)columnTypes.get(columnName);
                }
                output.append("\"");
                output.append(escape(type));
                output.append("\"");
            }
        }
        output.append("]}");
        output.append(")");
        flush(oe);
    }
    
    @Override
	public void error(WriterContext oe,
            OlapException error) 
        throws OlapException 
    {
        output.append(callbackName(oe.options.callback));
        output.append("(");
        super.error(oe,error);
        output.append(")");
        flush(oe);
    }

    /**
     * Keeps only letters, digits, '_', '$' and '.' and drops every other character, so "cb(1);x"
     * becomes "cb1x"; null stays null.
     */
    private static String callbackName(String callback) {
        if (callback == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(callback.length());
        for (int i = 0; i < callback.length(); i++) {
            char c = callback.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

	/**
	 * Reads settings in the order keys() returns them; "*" only turns on includeAll and is not
	 * added as a column. Null settings load nothing.
	 */
	private void loadColumns() {
        if (columnSettings == null) {
            return;
        }        
        Enumeration keys = columnSettings.keys();
        String s;
        while (keys.hasMoreElements()) {
            s = keys.nextElement().toString();
            if (s.equals("*")) {
                includeAll = true;
            } else {
                columns.add(s);
                ColumnSpec.Column ci = (ColumnSpec.Column)columnSettings.get(s);
                if (!StringUtils.isEmpty(ci.type)) {
                    columnTypes.put(s, ci.type);
                }
            }
        }
    }

}
