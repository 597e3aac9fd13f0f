package SolbeRix;

/** A link in the chain of query processing nodes of a connection; getNext() is the next one. */
class Node {
	private final Node next;

	Node(Node next) {
		this.next = next;
	}

	Node getNext() {
		return next;
	}
}
