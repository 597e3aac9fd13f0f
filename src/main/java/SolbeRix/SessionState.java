/*
 * Holds a query's completion status together with items, per-clause index lists and extras that
 * the caller sets. The owner is always null, and setStatus limits how the status may climb.
 */
package SolbeRix;

import java.util.Hashtable;
import java.util.List;

class SessionState implements SessionInfo {
	private CompletionStatus _status;
	private Hashtable<ClauseType, List<Object>> _indexes;
	private List<Object> _items;
	private Hashtable<Object,Object> _extras;

	public SessionState(CompletionStatus status) {
		this._status = status;
	}

	public void setStatus(CompletionStatus status) {
		// Statuses other than the two blocked cases are stored as given, so Complete may drop to
		// Partial or None.
		if (status == CompletionStatus.Partial) {
			if (this._status == CompletionStatus.None)
				return;
		} else if (status == CompletionStatus.Complete && (this._status == CompletionStatus.None || this._status == CompletionStatus.Partial))
			return; // None is never raised to Partial, and None or Partial never to Complete.

		this._status = status;
	}
	/**
	 * The setters store the caller's references as given.
	 */
	public void setItems(List<Object> value) {
		this._items = value;
	}
	public void setIndexes(Hashtable<ClauseType, List<Object>> value) {
		this._indexes = value;
	}
	public void setExtras(Hashtable<Object,Object> value) {
		this._extras = value;
	}

	@Override
	public CompletionStatus getStatus() {
		return this._status;
	}

	@Override
	public Command getOwner() {
		return null;
	}

	@Override
	public List<Object> getItems() {
		return this._items;
	}
	@Override
	public Hashtable<ClauseType, List<Object>> getIndexes() {
		return this._indexes;
	}
	@Override
	public Hashtable<Object,Object> getExtras() {
		return this._extras;
	}
}
