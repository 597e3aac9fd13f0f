/*
 * Subclass of PlanNode that adds no fields or behaviour.
 */
package SolbeRix;

class PlaceholderNode extends PlanNode
{
    
}
