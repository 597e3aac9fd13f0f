/*
 * Builds a tree of query nodes, each holding a chain of items appended one prefix at a time.
 * Per-prefix counts and states decide when an item is resolved. Children made by addChild share
 * their parent's counts table, while each node keeps its own states. appendItem links each new
 * item under the previous last item and pushes the remote prefix up the chain. updateLast adds
 * mappings up that chain, and removeLast restores it and steps back one item.
 */
package SolbeRix;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class represents a node in a query.
 */
public class QueryNode {

	/**
	 * The numbers 0, 1 and 2 stored in counts and states below match these constants.
	 */
	public static final int STATE_NEW = 0;
	public static final int STATE_USED = 1;
	public static final int STATE_SHARED = 2;
	
	// name label for this query node
	private String name = "";
	private QueryNode parent = null;
	private Vector<QueryNode> children = null;
	
	// key is the prefix, value is its state;
	// the table is shared with the child nodes
	
	private Hashtable<String,Integer> counts = new Hashtable<String,Integer>();
	
	// the state table tracks the status of updates to a query node
	private Hashtable<String, Integer> states = new Hashtable<String, Integer>();
	
	// the items contained in this node
	private Vector<QueryNodeItem> items = null;
	private QueryNodeItem firstItem = null;
	private QueryNodeItem lastItem = null;
	
	/**
	 * Passed to every resolve call and handed to children created later.
	 */
	private boolean strict = true;
	
	public QueryNode (boolean aStrict) {
		this(aStrict, null);
	}
	
	/**
	 * A non-null table replaces the node's own counts; this is how children share their parent's
	 * counts.
	 */
	private QueryNode (boolean aStrict, Hashtable<String,Integer> aCounts) {
		strict = aStrict;
		if (aCounts != null) {
			counts = aCounts;
		}
	}

	public void setStrict (boolean aStrict) {
		strict = aStrict;
	}
	
	public QueryNode getParent () {
		return parent;
	}

	public void setParent (QueryNode aParent) {
		this.parent = aParent;
	}

	public boolean hasChildren () {
		return children != null;
	}
	public QueryNode addChild (String aName, String aPrefix) {
		QueryNode child = new QueryNode(strict, counts);
		// The child's first item is not placed in its items list; updateLast adds mappings to it
		// while the child has no last item.
		child.firstItem = new QueryNodeItem(aName, aPrefix);
		child.setName(aName);
		child.setParent(this);
		if (children == null) {
			children = new Vector<QueryNode>();
		}
		children.add(child);
		return child;
	}

	public Vector<QueryNode> getChildren () {
		return children;
	}

	public String getName () {
		return name;
	}

	public void setName (String aName) {
		this.name = aName;
	}

	public Hashtable<String,Integer> getCounts () {
		return counts;
	}

	/**
	 * -1 means the prefix was never appended in any node sharing this table.
	 */
	public int getCount (String aPrefix) {
		if (counts.containsKey(aPrefix)) {
			return counts.get(aPrefix).intValue();
		}
		return -1;
	}

	public int itemCount () {
		return (items == null ? 0 : items.size());
	}

	public QueryNodeItem getFirstItem () {
		return firstItem;
	}

	public Vector<QueryNodeItem> getItems () {
		return items;
	}

	public QueryNodeItem getItem (int anIndex) throws OlapException {
		return items.get(anIndex);
	}

	public void appendItem (String aLocalPrefix, String aRemotePrefix) throws OlapException {
		int partIndex = -1;
		
		int count = 0;
		
		// On first sight a prefix is recorded with count 0; a known prefix keeps its shared count.
		if (!counts.containsKey(aLocalPrefix)) {
			counts.put(aLocalPrefix, 0);
		} else {
			count = counts.get(aLocalPrefix).intValue();
		}
		
		// The prefix is a repeat in this node. If its state is 0, the earlier item is resolved in
		// place, and in the parent's items too; count and state become 2 only if a matching item
		// is found. Otherwise both become 2 only when the last item accepts the prefix.
		if (states.containsKey(aLocalPrefix) &&
				count <= states.get(aLocalPrefix).intValue()) {
			if (states.get(aLocalPrefix).intValue() == 0) {
				if (updateItem(items, aLocalPrefix)) {
					QueryNode pNode = getParent();
					// if the parent has been re-used then this will be null;
					if (pNode != null) {
						updateItem(pNode.getItems(), aLocalPrefix);
					}
					count = 2;
					counts.put(aLocalPrefix, Integer.valueOf(2));
					states.put(aLocalPrefix, Integer.valueOf(2));
				}
			} else if (lastItem == null || lastItem.accepts(aLocalPrefix)) {
				count=2;
				counts.put(aLocalPrefix, Integer.valueOf(2));
				states.put(aLocalPrefix, Integer.valueOf(2));
			}
		} else {
			// Otherwise this node starts tracking the prefix at its shared count, which may be
			// nonzero if another node already used it.
			states.put(aLocalPrefix, Integer.valueOf(count));
		}
		// An item still at state 0 moves to 1 once another prefix follows it. Example: appending
		// "a" then "b" leaves a at 1 and b at 0. Appending "a" again finds count 1 <= state 1; if
		// the last item accepts "a", a becomes 2 and the new item is resolved, while b moves to 1.
		if (lastItem != null &&
				states.containsKey(lastItem.getLocalPrefix()) &&
				states.get(lastItem.getLocalPrefix()).intValue() == 0) {
			counts.put(lastItem.getLocalPrefix(),Integer.valueOf(1));
			states.put(lastItem.getLocalPrefix(),Integer.valueOf(1));
		}
		QueryNodeItem newItem = new QueryNodeItem(aLocalPrefix, aRemotePrefix);
		// Only an item whose count reached 2 is resolved and given its remote prefix when it is
		// created.
		if (count == 2) {
			newItem.resolve(aLocalPrefix, strict);
			newItem.setRemote(aRemotePrefix);
		}
		// Only items appended while there is no last item go into items; every other item hangs
		// under the previous last item.
		if (lastItem == null) {
			if (items == null) {
				items = new Vector<QueryNodeItem>();
			}
			items.add(newItem);
			lastItem = newItem;
			return;
		}
		
		lastItem.addChild(newItem);
		newItem.setParent(lastItem);
		// An unresolved parent is resolved now that it has a child. Its mappings are copied out,
		// cleared and re-added, so each one passes through addMapping again after resolution.
		if (!lastItem.isResolved()) {
			// fix up the last item 
			lastItem.resolve(lastItem.getLocalPrefix(),strict);
			lastItem.setRemote(lastItem.getRemotePrefix());
			if (lastItem.hasMappings()) {
				String[] lfn = lastItem.getMappingKeys().toArray(new String[0]);
				lfn = lfn.clone();
				String[] fn = lastItem.getMappingValues().toArray(new String[0]);
				fn = fn.clone();
				lastItem.clearMappings();
				for (int i = 0; i < lfn.length;i++) {
					lastItem.addMapping(lfn[i],fn[i]);
				}
			}
		}
		// The new remote prefix goes to the previous last item and every ancestor up the chain.
		lastItem.setRemote(aRemotePrefix);
		QueryNodeItem stackItem = lastItem.getParent();
		while (stackItem != null) {
			stackItem.setRemote(aRemotePrefix);
			stackItem = stackItem.getParent();
		}
		
		lastItem = newItem;
	}

	public void updateLast (String aRemotePrefix, String aLocalPrefix) throws OlapException {
		// With no last item the mapping goes only to the first item, if there is one; otherwise it
		// goes to the last item and every ancestor.
		if (lastItem == null) {
			if (firstItem != null) {
				firstItem.addMapping(aRemotePrefix, aLocalPrefix);
			}
			return;
		}	
		lastItem.addMapping(aRemotePrefix, aLocalPrefix);
		QueryNodeItem stackItem = lastItem.getParent();
		while (stackItem != null) {
			stackItem.addMapping(aRemotePrefix, aLocalPrefix);
			stackItem = stackItem.getParent();
		}
	}

	public void removeLast (String aRemotePrefix, String aLocalPrefix) throws OlapException {
		// With no last item nothing happens; otherwise the local prefix is restored on the last
		// item and its ancestors, each ancestor is updated, and the parent becomes the last item.
		if (lastItem == null) {
			return;
		}
		lastItem.restoreRemote(aLocalPrefix);
		QueryNodeItem stackItem = lastItem.getParent();
		while (stackItem != null) {
			stackItem.restoreRemote(aLocalPrefix);
			stackItem.update();
			stackItem = stackItem.getParent();
		}
		
		lastItem = lastItem.getParent();
	}
	
	// clears the runtime state but keeps the counts
	public void reset() throws OlapException {
		parent = null;
		// states belongs to this node and is cleared; counts may be shared with other nodes and is
		// kept.
		states.clear();
		lastItem = null;
		// Children are reset recursively and dropped, and items are released before the list is
		// dropped.
		if (children != null) {
			Iterator childItor = children.iterator();
			while (childItor.hasNext()) {
				((QueryNode)childItor.next()).reset();
			}
			children.clear();
			children = null;
		}
		if (items != null) {
			Iterator itemItor = items.iterator();
			while (itemItor.hasNext()) {
				((QueryNodeItem)itemItor.next()).release();
			}
			items.clear();
			items = null;
		}
	}
	
	public void clearAll() throws OlapException {
		reset();
		// Clearing counts also clears it for every node that shares the same table.
		counts.clear();
	}
	
	private boolean updateItem (Vector<QueryNodeItem> avItems, 
			String aPrefix) 
		throws OlapException {
		QueryNodeItem item;
		
		
		// Searches from the newest item back. The first item with exactly this prefix is
		// re-resolved, keeps its current remote, has its mappings re-added and is updated. An item
		// whose prefix starts the target sends the search into its children and ends the scan.
		// Example: seeking "ab" among "a" then "x" checks "x" first, then descends into the
		// children of "a".
		if (avItems == null) {
			return false;
		}
		for (int i = avItems.size() - 1; i >= 0; i--) {
			item = avItems.get(i);
			if (item.getLocalPrefix().equals(aPrefix)) {
				String oldRemote = item.getCurrentRemote();
				item.resolve(aPrefix, strict);
				item.setRemote(item.getRemotePrefix());
				item.restoreRemote(oldRemote);
				if (item.hasMappings()) {
					String[] lfn = item.getMappingKeys().toArray(new String[0]);
					lfn = lfn.clone();
					String[] fn = item.getMappingValues().toArray(new String[0]);
					fn = fn.clone();
					item.clearMappings();
					for (int i2 = 0; i2 < lfn.length;i2++) {
						item.addMapping(lfn[i2],fn[i2]);
					}
				}
				
				item.update();
				return true;
			}
			
			if (aPrefix.startsWith(item.getLocalPrefix())) {
				return  updateItem(item.getChildren(), aPrefix);
			}
		}
		return false;
	}
}
