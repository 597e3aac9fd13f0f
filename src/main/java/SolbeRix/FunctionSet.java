package SolbeRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The SQL functions a query calls that the driver computes on the rows itself, by name
 * (ENDSWITH, POWER, ROUND). Functions it does not know (SUM, COUNT ...) are left to the server.
 */
public class FunctionSet {
    private final DataConnection connection;
    private final Hashtable<String, SqlFunction> functions = new Hashtable<String, SqlFunction>();
    private String path;

    public FunctionSet(DataConnection connection) {
        this.connection = connection;
    }

    /** "FullFunction" loads every function the driver knows; null only those the query calls. */
    public void setPath(String path) {
        this.path = path;
    }

    static SqlFunction create(String name) {
        switch (name.toUpperCase()) {
            case "ENDSWITH": return new EndsWithFunction();
            case "POWER": return new PowerFunction();
            case "ROUND": return new RoundFunction();
            default: return null;
        }
    }

    public void load(QueryDefinition query, Object scope) {
        if ("FullFunction".equalsIgnoreCase(path)) {
            for (String n : new String[] {"ENDSWITH", "POWER", "ROUND"}) functions.put(n, create(n));
            return;
        }
        SelectStatement s = query == null ? null : query.getSelect();
        if (s == null) return;
        for (Object e : s.getColumns()) add((Criteria) e);
        add(s.getWhere());
        add(s.getHaving());
        for (Object e : s.getOrderBy()) add((Criteria) e);
    }

    private void add(Criteria c) {
        if (c instanceof FunctionExpression) {
            SqlFunction f = create(((FunctionExpression) c).getName());
            if (f != null) functions.put(((FunctionExpression) c).getName().toUpperCase(), f);
        }
        for (Criteria part : parts(c)) add(part);
    }

    /** The direct parts of a condition or expression. */
    static List<Criteria> parts(Criteria c) {
        List<Criteria> out = new ArrayList<Criteria>();
        if (c instanceof FunctionExpression) out.addAll(((FunctionExpression) c).getArguments());
        else if (c instanceof OrderItem) out.add(((OrderItem) c).getExpression());
        else if (c instanceof ComparisonCriteria) {
            out.add(((ComparisonCriteria) c).getLeft());
            out.addAll(((ComparisonCriteria) c).getValues());
        } else if (c instanceof LogicalCriteria) {
            for (Criteria p : ((LogicalCriteria) c).getParts()) out.add(p);
        }
        return out;
    }

    /** The loaded function of that name, or null. */
    public SqlFunction get(String name) {
        return name == null ? null : functions.get(name.toUpperCase());
    }

    /** True when the condition calls a function of this set. */
    public boolean calls(Criteria c) {
        if (c instanceof FunctionExpression && get(((FunctionExpression) c).getName()) != null) return true;
        for (Criteria p : parts(c)) if (calls(p)) return true;
        return false;
    }
}
