package SolbeRix;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * One item of a QueryNode's prefix tree: a local prefix, the remote prefix it stands for, and
 * mappings from remote to local prefixes. The remote prefix in effect (current remote) can be
 * set and restored; setRemote keeps the previous one until update() settles it.
 */
public class QueryNodeItem
{
    private final String localPrefix;
    private final String remotePrefix;
    private String currentRemote;
    private final Deque<String> previousRemotes = new ArrayDeque<String>();
    private boolean resolved;
    private final LinkedHashMap<String, String> mappings = new LinkedHashMap<String, String>();
    private QueryNodeItem parent;
    private Vector<QueryNodeItem> children;

    public QueryNodeItem(String localPrefix, String remotePrefix)
    {
        this.localPrefix = localPrefix;
        this.remotePrefix = remotePrefix;
        this.currentRemote = remotePrefix;
    }

    /** True if prefix lies under this item's local prefix ("ab" under "a"). */
    public boolean accepts(String prefix)
    {
        return prefix != null && prefix.startsWith(localPrefix);
    }

    public String getLocalPrefix()
    {
        return localPrefix;
    }

    public String getRemotePrefix()
    {
        return remotePrefix;
    }

    public String getCurrentRemote()
    {
        return currentRemote;
    }

    /**
     * Marks the item resolved by prefix. Strict: only its own local prefix resolves it, any other
     * throws; otherwise a prefix it does not accept leaves it unresolved.
     */
    public void resolve(String prefix, boolean strict) throws OlapException
    {
        if (localPrefix.equals(prefix) || (!strict && accepts(prefix)))
        {
            resolved = true;
        }
        else if (strict)
        {
            throw new OlapException("QueryNode", "The prefix [" + prefix + "] does not resolve the item [" + localPrefix + "].");
        }
    }

    public boolean isResolved()
    {
        return resolved;
    }

    public void setRemote(String remote)
    {
        previousRemotes.push(currentRemote);
        currentRemote = remote;
    }

    /**
     * Goes back to remote if it was in effect before (dropping what was set since); otherwise
     * back to the item's own remote prefix.
     */
    public void restoreRemote(String remote)
    {
        while (!sameRemote(currentRemote, remote) && !previousRemotes.isEmpty())
        {
            currentRemote = previousRemotes.pop();
        }
        if (!sameRemote(currentRemote, remote))
        {
            currentRemote = remotePrefix;
        }
    }

    private static boolean sameRemote(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /** Settles the current remote: what was set before can no longer be restored. */
    public void update()
    {
        previousRemotes.clear();
    }

    public boolean hasMappings()
    {
        return !mappings.isEmpty();
    }

    /** Remote prefixes, in the order added (the same order as getMappingValues). */
    public Collection<String> getMappingKeys()
    {
        return mappings.keySet();
    }

    /** Local prefixes, in the order added. */
    public Collection<String> getMappingValues()
    {
        return mappings.values();
    }

    public void clearMappings()
    {
        mappings.clear();
    }

    public void addMapping(String remote, String local)
    {
        mappings.put(remote, local);
    }

    public void addChild(QueryNodeItem child)
    {
        if (children == null)
        {
            children = new Vector<QueryNodeItem>();
        }
        children.add(child);
    }

    /** The children, or null when there are none. */
    public Vector<QueryNodeItem> getChildren()
    {
        return children;
    }

    public QueryNodeItem getParent()
    {
        return parent;
    }

    public void setParent(QueryNodeItem parent)
    {
        this.parent = parent;
    }

    /** Drops the subtree, mappings and remote history. */
    public void release()
    {
        if (children != null)
        {
            for (QueryNodeItem child : children)
            {
                child.release();
            }
            children = null;
        }
        mappings.clear();
        previousRemotes.clear();
        parent = null;
    }
}
