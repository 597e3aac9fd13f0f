/*
 * Reads an XML SOAP response as a stream of start and end events, remembering the first error from
 * a Messages/Error element or a faultstring. In schemaMode it takes a session id from the SOAP
 * header. It turns xsd:element entries directly under xsd:schema/xsd:complexType/xsd:sequence into
 * optional schema rows and column aliases, and turns each row element's child texts into fields
 * handed to rowHandler. schemaPath tracks the element path inside xsd:schema. Outside schemaMode,
 * events go to the base handler.
 */
package SolbeRix;

import java.util.HashMap;
import java.util.Hashtable;

public class SoapResultHandler extends XmlResultHandler
  implements ResultHandler
{
  public static final String schemaWithResultsParam = "schemawithresults";
  private static final String schemaSequencePath = "/xsd:schema/xsd:complexType/xsd:sequence";
  public OlapException error = null;
  public boolean schemaMode = false;
  boolean inRow = false;
  public boolean withResults = false;
  /**
   * Maps each lowercased name attribute to the lowercased field name when the two differ.
   */
  public Hashtable<String, String> columnAliases = new Hashtable();
  private ResultWriter writer;
  private boolean inSchemaElement;
  private boolean inMessages;
  private boolean inSoapHeader;
  private StringBuilder schemaPath = new StringBuilder();
  private String sessionId = null;
  private HashMap currentRow;

  public SoapResultHandler(ResultWriter writer)
    throws OlapException
  {
    super(writer);

    this.writer = null;
    this.inSchemaElement = false;
    this.inMessages = false;
    this.inSoapHeader = false;
    this.currentRow = null;

    this.writer = writer;
    // withResults comes from the writer's schemawithresults parameter, defaulting to false.
    this.withResults = StringUtil.parseBoolean(writer.getParameter("schemawithresults"), false);
  }

  @Override
  public void startElement(String uri, String name, String qname, boolean isEmpty)
  {
    // Only the first error is kept, and only Error elements inside Messages count.
    if ((this.error == null) && (name.equals("Error")) && (this.inMessages)) {
      this.error = new OlapException("500", attributes.getValue("Description"));
    }

    if (name.equals("Messages")) {
      this.inMessages = true;
    }
    else if ((this.schemaMode) && (name.equals("soap:Header"))) {
      this.inSoapHeader = true;
    }
    else if ((this.inSoapHeader) && (name.equals("Session"))) {
      this.sessionId = attributes.getValue("SessionId");
    }
    else if ((this.schemaMode) && (name.equals("xsd:schema"))) {
      this.inSchemaElement = true;
    }
    else if ((this.inSchemaElement) && (name.equals("xsd:element")) && (this.schemaPath.length() == "/xsd:schema/xsd:complexType/xsd:sequence".length()) && (this.schemaPath.indexOf("/xsd:schema/xsd:complexType/xsd:sequence") == 0))
    {
      String fieldName = StringUtil.decodeName(attributes.getValue("field"));
      // "[Dim].[Level].[MEMBER_CAPTION]" becomes "[Dim].[Level]".
      if (fieldName.endsWith(".[MEMBER_CAPTION]")) {
        fieldName = fieldName.substring(0, fieldName.indexOf(".[MEMBER_CAPTION]"));
      }
      if ((this.error == null) && (this.withResults)) {
        try {
          String type = attributes.getValue("type");
          // A prefixed type such as "xsd:string" becomes "string"; a missing type is written as
          // "double" below.
          if ((!StringUtil.isNullOrEmpty(type)) && (type.indexOf(':') > -1)) {
            type = type.substring(type.indexOf(':') + 1);
          }

          // Data mode is switched off so this row is written as a schema row. The next row element
          // switches it back on.
          this.writer.getState().setDataMode(false);

          this.writer.put("@isschema", "true");
          this.writer.put("columnname", fieldName);
          this.writer.put("datatype", StringUtil.isNullOrEmpty(type) ? "double" : type);

          this.writer.writeRow();
        }
        catch (OlapException ex) {
          this.error = ex;
        }
      }

      String lowername = fieldName.toLowerCase();

      String fieldName2 = attributes.getValue("name").toLowerCase();
      if (!fieldName2.equals(lowername)) {
        this.columnAliases.put(fieldName2, lowername);
      }

    }
    else if ((this.schemaMode) && (!this.inRow) && (name.equals("row"))) {
      // The row map is created only when switching into data mode, and then reused for later rows.
      if (!this.writer.getState().isDataMode()) {
        this.writer.getState().setDataMode(true);
        this.currentRow = new HashMap();
      }
      try
      {
        this.writer.getState().beginRow(this.currentRow);

        // The session id goes into the first data row only and is then cleared.
        if (this.sessionId != null) {
          this.writer.put("sessionid", this.sessionId);

          this.sessionId = null;
        }
      }
      catch (OlapException ex) {
        this.error = ex;
      }

      this.inRow = true;
    }

    // The current name is appended after the checks above, so those checks see the parent's path.
    if (this.inSchemaElement) {
      this.schemaPath.append("/").append(name);
    }

    if (!this.schemaMode)
      super.startElement(uri, name, qname, isEmpty);
  }

  @Override
  public void endElement(String uri, String name, String qname, boolean isEmpty)
  {
    // Once an error is recorded, end events are ignored entirely: text is not cleared and the base
    // handler is not called.
    if (this.error == null)
      try {
        if (name.equals("faultstring")) {
          this.error = new OlapException("500", this.text.toString());
        }
        else if ((this.inSoapHeader) && (name.equals("soap:Header"))) {
          this.inSoapHeader = false;
        }
        else if ((this.schemaMode) && (this.inRow) && (name.equals("row"))) {
          this.inRow = false;
          this.rowHandler.handleRow(this.writer);
        }
        else if ((this.schemaMode) && (this.inRow) && (this.text.length() > 0)) {
          // Inside a row, each element with non-empty text becomes a field named after the
          // element; empty elements add nothing.
          this.writer.put(name, this.text.toString());
        }
        else if ((this.schemaMode) && (this.inSchemaElement) && (name.equals("xsd:schema"))) {
          this.inSchemaElement = false;
        }
        else if (this.inSchemaElement) {
          // Drops the last path segment, undoing the append made at the matching start.
          this.schemaPath.setLength(this.schemaPath.lastIndexOf("/"));
        }
        else if ((this.inMessages) && (name.equals("Messages"))) {
          this.inMessages = false;
        }

        if (!this.schemaMode)
          super.endElement(uri, name, qname, isEmpty);
        // Cleared after every end event so the next element's text starts empty.
        this.text.setLength(0);
      } catch (OlapException ex) {
        this.error = ex;
      }
  }
}
