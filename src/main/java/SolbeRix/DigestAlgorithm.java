/*
 * Holds an ASN.1 SEQUENCE (tag 48) of three fields, each wrapped in a context tag [0], [1] or [2],
 * and converts it to and from DER. decodeContents reads whichever tagged fields are present, in
 * order. encodeContents writes them back and leaves out the first two when they hold their default
 * OID.
 */
package SolbeRix;

class DigestAlgorithm extends Asn1Structure
{
	AlgorithmId algorithm = new AlgorithmId();

	MaskGenAlgorithm parameters = new MaskGenAlgorithm();
	AlgorithmId optionalData = new AlgorithmId();

	public DigestAlgorithm() {
		this.tag = 48;
		this.algorithm.oid.value = "1.3.14.3.2.26";
	}

	/**
	 * Nothing is cleared here; decoding replaces each field that is present with a new object.
	 */
	@Override
	protected void reset()
	{
	}

	@Override
	protected int decodeContents(byte[] buf, int offset) {
		// Tags 160, 161 and 162 are the constructed context tags [0], [1] and [2]; a field whose
		// tag is absent keeps the default set when the object was built.
		if (peekTag(buf, offset) == 160) {
			Asn1Object wrapper = new Asn1Object();
			wrapper.setTag(160);
			offset = wrapper.decode(buf, offset);

			this.algorithm = new AlgorithmId();
			this.algorithm.decode(wrapper.content);
		}
		if (peekTag(buf, offset) == 161) {
			Asn1Object wrapper = new Asn1Object();
			wrapper.setTag(161);
			offset = wrapper.decode(buf, offset);

			this.parameters = new MaskGenAlgorithm();
			this.parameters.decode(wrapper.content);
		}
		if (peekTag(buf, offset) == 162) {
			Asn1Object wrapper = new Asn1Object();
			wrapper.setTag(162);
			offset = wrapper.decode(buf, offset);
			this.optionalData = new AlgorithmId();
			this.optionalData.decode(wrapper.content);
		}

		this.decoded = true;
		return offset;
	}

	@Override
	public void encodeContents(DerWriter2 out) throws Asn1Exception {
		DerWriter2 w = new DerWriter2();
		DerWriter2 field;
		// SHA-1 is the default and is left out of the encoding
		if (!this.algorithm.oid.value.equals("1.3.14.3.2.26")) {
			field = new DerWriter2();
			this.algorithm.encode(field);
			field.wrap(160);
			w.write(field.toByteArray());
		}
		if (!this.parameters.hashAlgorithm.oid.value.equals("1.3.14.3.2.26")) {
			field = new DerWriter2();
			this.parameters.encode(field);
			field.wrap(161);
			w.write(field.toByteArray());
		}
		// The [2] field is written every time, without a default check.
		field = new DerWriter2();
		this.optionalData.encode(field);
		field.wrap(162);
		w.write(field.toByteArray());

		// The tagged fields are gathered in w and wrapped in the SEQUENCE tag before going to out.
		w.wrap(this.tag);
		out.write(w.toByteArray());
	}
}
