package SolbeRix;

import java.util.Map;

/** A catalog (an SSAS database): getName() its name, getAttribute(attr) one of its other attributes. */
public class CatalogInfo {
	private final String name;
	private final Map<String, String> attributes;

	public CatalogInfo(String name, Map<String, String> attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public String getName() {
		return name;
	}

	public String getAttribute(String attribute) {
		return attributes == null ? null : attributes.get(attribute);
	}
}
