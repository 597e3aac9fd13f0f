package SolbeRix;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a statement. @name markers are found by name (with or without the '@',
 * ignoring case); the n-th '?' marker, named ?n by the parser, is the n-th parameter.
 */
public class ParameterCollection {
	private final List<Parameter> parameters = new ArrayList<Parameter>();

	public void add(String name, String value) {
		parameters.add(new Parameter(name, value));
	}

	public int size() {
		return parameters.size();
	}

	public Parameter find(String marker) {
		if (marker == null)
			return null;
		if (marker.startsWith("?")) {
			int index = Integer.parseInt(marker.substring(1)) - 1;
			return index >= 0 && index < parameters.size() ? parameters.get(index) : null;
		}
		String name = strip(marker);
		for (Parameter p : parameters) {
			if (strip(p.getName()).equalsIgnoreCase(name))
				return p;
		}
		return null;
	}

	private static String strip(String name) {
		return name.startsWith("@") || name.startsWith(":") ? name.substring(1) : name;
	}
}
