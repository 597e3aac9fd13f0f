package SolbeRix;

import java.util.ArrayList;
import java.util.List;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import org.w3c.dom.Element;

/** The SignedInfo of an XML signature: its references with their stored digest values. */
class SignatureInfo
{
    List<SignatureReference> references = new ArrayList<>();

    /** Reads the references of a ds:Signature element. */
    public SignatureInfo(Element signature)
    {
        XMLSignature sig = SignatureReference.unmarshal(signature);
        List<?> refs = sig.getSignedInfo().getReferences();
        for (int i = 0; i < refs.size(); i++)
        {
            references.add(new SignatureReference(signature, i, (Reference) refs.get(i)));
        }
    }
}
