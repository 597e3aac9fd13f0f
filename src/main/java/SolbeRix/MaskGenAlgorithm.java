/*
 * Decoding parses the parameters into hashAlgorithm; encoding reverses this, deriving parameters
 * from hashAlgorithm before the outer identifier is written.
 */
package SolbeRix;

/** MGF1 AlgorithmIdentifier: { id-mgf1, hashAlgorithm }, the hash defaulting to SHA-1 with NULL. */
class MaskGenAlgorithm extends AlgorithmId
{
    AlgorithmId hashAlgorithm = new AlgorithmId();

    public MaskGenAlgorithm()
    {
        oid.value = "1.2.840.113549.1.1.8";
        hashAlgorithm.oid.value = "1.3.14.3.2.26";
        // The bytes 05 00 are a DER NULL, the parameters of the default hash.
        hashAlgorithm.parameters = new byte[] {5, 0};
    }

    @Override
    protected int decodeContent(byte[] buf, int pos)
    {
        int end = super.decodeContent(buf, pos);
        if (parameters != null)
        {
            hashAlgorithm = new AlgorithmId();
            hashAlgorithm.decode(parameters);
        }
        return end;
    }

    @Override
    public void encode(DerWriter2 out)
    {
        DerWriter2 w = new DerWriter2();
        hashAlgorithm.encode(w);
        // Overwrites any parameters kept from decoding, so a change to hashAlgorithm reaches the
        // output.
        parameters = w.toByteArray();
        super.encode(out);
    }
}
