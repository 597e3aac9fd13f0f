/*
 * Builds XML signatures with the JDK's XML digital signature API and checks that ReferenceVerifier
 * recomputes each reference's digest and reports mismatches with code 603. Every document carries
 * two references, one to the data element by its Id and one to the whole document. That lets a
 * test change one part and see which reference fails. The signing key is generated and discarded
 * at once, so only the digests can be checked, not the signature value.
 */
package SolbeRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.List;
import javax.xml.crypto.dsig.*;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ReferenceVerifierTest {
    /** A document whose data element and whole content are signed, the signature enveloped. */
    static Element signed() throws Exception {
        return signed(DigestMethod.SHA256, SignatureMethod.RSA_SHA256);
    }

    /**
     * digest sets the digest of the "#d1" reference and method sets the signature algorithm; the
     * whole-document reference always uses SHA-512.
     */
    static Element signed(String digest, String method) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // The parse is namespace aware, which getElementsByTagNameNS needs to find the Signature
        // element. The Id attribute is then marked as an ID so that "#d1" resolves to the data
        // element.
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(
                "<root><data Id=\"d1\">hello <b>world</b></data><x/></root>".getBytes()));
        ((Element) doc.getDocumentElement().getFirstChild()).setIdAttribute("Id", true);
        XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
        Transform c14n = f.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null);
        Reference byId = f.newReference("#d1", f.newDigestMethod(digest, null), List.of(c14n), null, null);
        // The enveloped transform leaves out the Signature element placed inside the root, so the
        // whole-document digest does not cover the signature itself.
        Reference whole = f.newReference("", f.newDigestMethod(DigestMethod.SHA512, null),
                List.of(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
        SignedInfo si = f.newSignedInfo(
                f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                f.newSignatureMethod(method, null), List.of(byId, whole));
        // Signs with a fresh RSA private key; the Signature element is appended to the document
        // element.
        f.newXMLSignature(si, null).sign(new DOMSignContext(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(), doc.getDocumentElement()));
        return (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
    }

    @Test
    void referencesVerify() throws Exception {
        Element sig = signed();
        SignatureInfo info = new SignatureInfo(sig);
        // Kept to show that verifying leaves the stored digest value as it was.
        String stored = info.references.get(0).getDigestValue();
        new ReferenceVerifier().verifyReferences(info, false, false);
        assertEquals(stored, info.references.get(0).getDigestValue());
    }

    @Test
    void changedOrMissingElementFails603() throws Exception {
        Element sig = signed();
        Element data = (Element) sig.getOwnerDocument().getDocumentElement().getFirstChild();
        // "hello " becomes "hullo ". Both references now differ, and the message names "#d1", the
        // first one listed.
        data.getFirstChild().setNodeValue("hullo ");
        ComponentException e = assertThrows(ComponentException.class,
                () -> new ReferenceVerifier().verifyReferences(new SignatureInfo(sig), false, false));
        assertEquals(603, e.getCode());
        assertTrue(e.getMessage().startsWith("Failed to match digest value for the reference with URI \"#d1\""));

        // Without the Id the reference cannot be resolved, which gives a different message.
        data.removeAttribute("Id");
        e = assertThrows(ComponentException.class,
                () -> new ReferenceVerifier().verifyReferences(new SignatureInfo(sig), false, false));
        assertEquals("Cannot find XMLElement \"d1\" with URI \"#d1\".", e.getMessage());

        // with the element restored, a change elsewhere fails the whole-document reference
        Element x = (Element) data.getNextSibling();
        // Changing only x leaves "#d1" valid, so the failure names the empty URI of the
        // whole-document reference.
        x.setAttribute("y", "1");
        data.setAttribute("Id", "d1");
        data.getFirstChild().setNodeValue("hello ");
        e = assertThrows(ComponentException.class,
                () -> new ReferenceVerifier().verifyReferences(new SignatureInfo(sig), false, false));
        assertTrue(e.getMessage().contains("URI \"\""));
    }

    @Test
    void sha1ReferenceVerifiesAndFails603() throws Exception {
        // With SHA-1, the unchanged document still verifies and a change still fails with 603.
        Element sig = signed(DigestMethod.SHA1, SignatureMethod.RSA_SHA1);
        new ReferenceVerifier().verifyReferences(new SignatureInfo(sig), false, false);
        ((Element) sig.getOwnerDocument().getDocumentElement().getFirstChild()).getFirstChild().setNodeValue("hullo ");
        ComponentException e = assertThrows(ComponentException.class,
                () -> new ReferenceVerifier().verifyReferences(new SignatureInfo(sig), false, false));
        assertEquals(603, e.getCode());
        assertTrue(e.getMessage().contains("URI \"#d1\""));
    }
}
