package SolbeRix;

import java.util.Hashtable;
import java.util.List;

/**
 * The state of a session: its completion status, the command that owns it (null when none), and
 * the items, per-clause indexes and extras it holds. SessionState is the value the connection
 * gives.
 */
public interface SessionInfo
{
    CompletionStatus getStatus();

    Command getOwner();

    List<Object> getItems();

    Hashtable<ClauseType, List<Object>> getIndexes();

    Hashtable<Object, Object> getExtras();
}
