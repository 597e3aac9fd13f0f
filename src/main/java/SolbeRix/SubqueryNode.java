package SolbeRix;

/** A processing node that runs subqueries on the rows (the driver's enhanced SQL). */
class SubqueryNode extends Node {
	SubqueryNode(Node next) {
		super(next);
	}
}
