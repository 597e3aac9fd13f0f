/*
 * Parses an XML response with SAX and forwards each start tag, end tag and text chunk to methods
 * that subclasses override; the base startElement and endElement do nothing. Before each start tag
 * is forwarded, attributes is refilled and text is emptied, so handlers read those two fields as
 * shared state rather than from arguments.
 */
package SolbeRix;

import java.io.InputStream;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the XML response handlers, and the pump that feeds them: parse reads a response with
 * SAX and passes each tag by its name as written, with the current attributes in attributes and
 * the element's text in text (emptied at every start tag).
 **/
public class XmlResultHandler implements ResultHandler
{
    protected XmlAttributes attributes = new XmlAttributes();
    protected StringBuilder text = new StringBuilder();
    protected XmlRowHandler rowHandler;

    public XmlResultHandler(ResultWriter writer) throws OlapException
    {
    }

    public void setRowHandler(XmlRowHandler handler)
    {
        this.rowHandler = handler;
    }

    @Override
    public void startElement(String uri, String name, String qname, boolean isEmpty)
    {
    }

    @Override
    public void endElement(String uri, String name, String qname, boolean isEmpty) throws OlapException
    {
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // SAX may split one run of text over several calls, so the chunks are appended rather than
        // replaced.
        text.append(ch, start, length);
    }

    public void parse(InputStream in) throws OlapException
    {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attrs)
                {
                    attributes.fill(attrs);
                    // Text is emptied only at start tags, so at an end tag it holds everything
                    // since the last start tag, including the text of a nested child.
                    text.setLength(0);
                    // The qualified name is passed as both name and qname, and isEmpty is always
                    // false.
                    XmlResultHandler.this.startElement(uri, qName, qName, false);
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException
                {
                    try {
                        XmlResultHandler.this.endElement(uri, qName, qName, false);
                    } catch (OlapException e) {
                        // The SAX callback cannot throw OlapException, so the exception travels
                        // wrapped in a SAXException and is unwrapped by the catch in parse.
                        throw new SAXException(e);
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length)
                {
                    XmlResultHandler.this.characters(ch, start, length);
                }
            });
        } catch (SAXException e) {
            if (e.getException() instanceof OlapException) throw (OlapException) e.getException();
            throw new OlapException("500", "The response is not valid XML: " + e.getMessage(), e);
        } catch (Exception e) {
            // Other failures, such as parser setup or reading the stream, become an OlapException
            // with code "500".
            throw new OlapException("500", "The response could not be read: " + e.getMessage(), e);
        }
    }
}
