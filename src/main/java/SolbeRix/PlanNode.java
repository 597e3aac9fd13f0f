package SolbeRix;

/**
 * A node of a query plan. Subclasses say by their type what the node stands for.
 */
public class PlanNode
{
}
