package SolbeRix;

/**
 * Receives the events of an XML response: start and end tags, named as written (prefix
 * included), and the text between them.
 **/
public interface ResultHandler
{
    void startElement(String uri, String name, String qname, boolean isEmpty);

    void endElement(String uri, String name, String qname, boolean isEmpty) throws OlapException;

    void characters(char[] ch, int start, int length);
}
