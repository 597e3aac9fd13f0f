package SolbeRix;

/**
 * A SEQUENCE (tag 48) with optional context fields [0], [1] and [2] (tags 160, 161 and 162). The
 * algorithm defaults to the SHA-1 OID.
 */
class DigestAlgorithm extends Asn1Structure
{
	AlgorithmId algorithm = new AlgorithmId();

	MaskGenAlgorithm parameters = new MaskGenAlgorithm();
	AlgorithmId optionalData = new AlgorithmId();

	public DigestAlgorithm() {
		this.tag = 48;
		this.algorithm.oid.value = "1.3.14.3.2.26";
	}

	@Override
	protected void reset()
	{
	}

	@Override
	protected int decodeContents(byte[] param, int offset) {
		// Each field is decoded only when its tag comes next, in fixed order. Absent fields keep
		// their current objects.
		if (peekTag(param, offset) == 160) {
			Asn1Object local = new Asn1Object();
			local.setTag(160);
			offset = local.decode(param, offset);

			this.algorithm = new AlgorithmId();
			this.algorithm.decode(local.content);
		}
		if (peekTag(param, offset) == 161) {
			Asn1Object local = new Asn1Object();
			local.setTag(161);
			offset = local.decode(param, offset);

			this.parameters = new MaskGenAlgorithm();
			this.parameters.decode(local.content);
		}
		if (peekTag(param, offset) == 162) {
			Asn1Object local = new Asn1Object();
			local.setTag(162);
			offset = local.decode(param, offset);
			this.optionalData = new AlgorithmId();
			this.optionalData.decode(local.content);
		}

		this.decoded = true;
		return offset;
	}

	@Override
	public void encodeContents(DerWriter2 param) throws Asn1Exception {
		DerWriter2 local = new DerWriter2();
		DerWriter2 local2;
		// SHA-1 is the default and is left out of the encoding
		if (!this.algorithm.oid.value.equals("1.3.14.3.2.26")) {
			local2 = new DerWriter2();
			this.algorithm.encode(local2);
			local2.wrap(160);
			local.write(local2.toByteArray());
		}
		// The mask generation parameters are omitted when their hash is the SHA-1 default.
		if (!this.parameters.hashAlgorithm.oid.value.equals("1.3.14.3.2.26")) {
			local2 = new DerWriter2();
			this.parameters.encode(local2);
			local2.wrap(161);
			local.write(local2.toByteArray());
		}
		// Unlike [0] and [1], the [2] field is always written.
		local2 = new DerWriter2();
		this.optionalData.encode(local2);
		local2.wrap(162);
		local.write(local2.toByteArray());

		local.wrap(this.tag);
		param.write(local.toByteArray());
	}
}
