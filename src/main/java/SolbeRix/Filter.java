package SolbeRix;

/**
 * A condition tree node (comparison, AND, OR, NOT). SsasMetadataProvider names it Filter, the
 * query pipeline CriteriaTree, which is the thin subclass every node extends.
 */
public abstract class Filter implements Criteria {
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		SqlWriter.writeCriteria(this, sb);
		return sb.toString();
	}
}
