package SolbeRix;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One Reference of an XML signature. Between begin and the last update it digests the text
 * written while it is the context's current reference; the last update sets the digest value
 * (base64), which stays empty when nothing was digested. The JDK's javax.xml.crypto dereferences
 * the URI and applies the transforms (canonicalization, enveloped signature).
 */
class SignatureReference
{
    private final Element signature;
    private final int index;
    private final String uri;
    private final String digestMethod;
    private String digestValue;
    private SignatureContext context;
    private boolean skipped;
    private Digest digest;
    private boolean digested;

    SignatureReference(Element signature, int index, Reference ref)
    {
        this.signature = signature;
        this.index = index;
        this.uri = ref.getURI() == null ? "" : ref.getURI();
        this.digestMethod = ref.getDigestMethod().getAlgorithm();
        this.digestValue = Base64.getEncoder().encodeToString(ref.getDigestValue());
    }

    public String getDigestValue()
    {
        return digestValue;
    }

    public void setDigestValue(String value)
    {
        digestValue = value;
    }

    public String getUri()
    {
        return uri;
    }

    /** The Id the URI points at, or the document for an empty URI. */
    public String getElementName()
    {
        return uri.startsWith("#") ? uri.substring(1) : uri.isEmpty() ? "#document" : uri;
    }

    public boolean isSkipped()
    {
        return skipped;
    }

    /**
     * Joins ctx for a run. restart starts a new digest; skipExternal skips a reference outside the
     * document; the last flag is not used here.
     */
    public void begin(SignatureContext ctx, boolean restart, boolean skipExternal, boolean unused)
    {
        context = ctx;
        ctx.references.add(this);
        skipped = skipExternal && !uri.isEmpty() && !uri.startsWith("#");
        if (restart || digest == null)
        {
            String name = digestMethod.substring(digestMethod.lastIndexOf('#') + 1);
            digest = Digests.create(name);
            digested = false;
        }
    }

    /** Digests text when this is the current reference; last sets the digest value. */
    public void update(String text, boolean last)
    {
        if (context != null && context.current == this && !text.isEmpty())
        {
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            digest.update(b, 0, b.length);
            digested = true;
        }
        if (last)
        {
            digestValue = digested ? Base64.getEncoder().encodeToString(Digests.finish(digest)) : "";
        }
    }

    /** The referenced data after its transforms, or null when the URI does not resolve. */
    String canonicalText()
    {
        try
        {
            DOMValidateContext vc = validateContext(signature);
            vc.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
            XMLSignature sig = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(vc);
            Reference ref = sig.getSignedInfo().getReferences().get(index);
            ref.validate(vc);
            return new String(ref.getDigestInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    static XMLSignature unmarshal(Element signature)
    {
        try
        {
            return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(validateContext(signature));
        }
        catch (Exception e)
        {
            throw new ComponentException(0, "Cannot read the signature: " + e.getMessage(), e);
        }
    }

    /**
     * A context that marks Id attributes as IDs; no key is needed for references. Secure
     * validation is off, so SHA-1 references (and an RSA-SHA1 signature method) can be read.
     */
    private static DOMValidateContext validateContext(Element signature)
    {
        DOMValidateContext vc = new DOMValidateContext(new KeySelector() {
            @Override
            public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
                    XMLCryptoContext context) throws KeySelectorException
            {
                throw new KeySelectorException("No key for reference checks.");
            }
        }, signature);
        vc.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        markIds(signature.getOwnerDocument().getDocumentElement(), vc);
        return vc;
    }

    private static void markIds(Node node, DOMValidateContext vc)
    {
        if (node instanceof Element)
        {
            NamedNodeMap attrs = node.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++)
            {
                String name = attrs.item(i).getNodeName();
                if (name.equals("Id") || name.equals("ID") || name.equals("id"))
                {
                    vc.setIdAttributeNS((Element) node, null, name);
                }
            }
        }
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
        {
            markIds(c, vc);
        }
    }
}
