package SolbeRix;

import java.util.HashMap;
import java.util.Map;

/** Result sets a connection keeps by name, e.g. LastResultInfo; b(name) opens one. */
class ResultInfoProvider {
	private final Map<String, ResultSet> results = new HashMap<String, ResultSet>();

	void put(String name, ResultSet result) {
		results.put(name, result);
	}

	ResultSet b(String name) throws OlapException {
		ResultSet result = results.get(name);
		if (result == null)
			throw new OlapException("", Messages.a("The result [{0}] does not exist.", new Object[]{name}));
		return result;
	}
}
