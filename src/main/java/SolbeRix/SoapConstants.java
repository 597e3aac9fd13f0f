/*
 * Collects request parameter names, XPath expressions for reading fault, message and row elements
 * from SOAP response envelopes, and a template for a Discover request body.
 */
package SolbeRix;

public class SoapConstants
{
	public static final String AZURE_SERVER_PARAM = "azureserver";

	public static final String CATALOG_PARAM = "catalog";

	public static final String COMMAND_STATEMENT_PARAM = "command_statement";

	public static final String CUBE_PARAM = "cube";

	public static final String SESSION_ID_PARAM = "_sessionid";

	public static final String PAGE_SIZE_PARAM = "_pagesize";

	public static final String USE_JSON_PARAM = "usejson";

	public static final String FAULT_STRING_XPATH = "/Envelope/Body/Fault/faultstring";

	public static final String FAULT_CODE_XPATH = "/Envelope/Body/Fault/faultcode";

	public static final String EXECUTE_MESSAGES_XPATH = "/Envelope/Body/ExecuteResponse/return/root/Messages";

	/**
	 * Single-element arrays that hold the same paths as the matching string constants.
	 */
	public static final String[] FAULT_CODE_XPATHS = { "/Envelope/Body/Fault/faultcode" };

	public static final String[] FAULT_STRING_XPATHS = { "/Envelope/Body/Fault/faultstring" };

	public static final String DISCOVER_ROW_XPATH = "/Envelope/Body/DiscoverResponse/return/root/row";

	public static final String EXECUTE_ROW_XPATH = "/Envelope/Body/ExecuteResponse/return/root/row";

	/**
	 * Placeholders: {0} is the request type, {1} is text inserted before the Properties element,
	 * and {2} is the catalog; each line ends with CRLF.
	 */
	public static final String DISCOVER_TEMPLATE = "    <Discover xmlns=\"urn:schemas-microsoft-com:xml-analysis\">\r\n      <RequestType>{0}</RequestType>\r\n{1}      <Properties>\r\n        <PropertyList>\r\n          <Catalog>{2}</Catalog>\r\n          <Format>Tabular</Format>\r\n        </PropertyList>\r\n      </Properties>\r\n    </Discover>\r\n";

	private void initialize() {
	}
}
