/*
 * Decodes a DER elliptic-curve private key into privateValue, curve parameters and publicPoint,
 * then passes the algorithm name to initialize. decodeKey reads the outer SEQUENCE, the version
 * and the private value, then an optional [0] parameters field and an optional [1] public key.
 * Explicit parameters go through parseCurveParams, which turns them into an ECParameterSpec.
 */
package SolbeRix;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

class EcKeyDecoder extends EcKeyBase
{
	protected EcKeyDecoder()
	{
	}

	public EcKeyDecoder(byte[] data, String algorithm) {
		decodeKey(data, algorithm, null);
	}

	protected static ECParameterSpec parseCurveParams(byte[] tag) {

		DerReader seq1 = new DerReader(tag);
		// The version integer is read and discarded; the fields after it are the field ID, curve,
		// base point, order and an optional cofactor.
		seq1.readInteger();

		byte[] buf = seq1.readContent();
		DerReader fieldReader = new DerReader(buf);
		// The field type OID is skipped, so the field is always built as a prime field; p is read
		// as an unsigned integer.
		fieldReader.skip();
		BigInteger p = new BigInteger(1, fieldReader.readContent());
		ECFieldFp field = new ECFieldFp(p);

		buf = seq1.readContent();
		DerReader curveReader = new DerReader(buf);
		BigInteger a = new BigInteger(1, curveReader.readContent());
		BigInteger b = new BigInteger(1, curveReader.readContent());
		byte[] seed = null;
		if (!curveReader.atEnd()) {
			seed = curveReader.readBitString();
		}

		EllipticCurve curve = new EllipticCurve(field, a, b, seed);

		byte[] coordinate = seq1.readContent();

		// The base point is a leading format byte followed by x and y of equal length; a 65-byte
		// encoding gives 32 bytes each.
		int offset = (coordinate.length - 1) / 2;
		byte[] x = new byte[offset];
		byte[] y = new byte[offset];

		EcUtil.splitPoint(coordinate, x, y);

		ECPoint g = new ECPoint(new BigInteger(1, x),
				new BigInteger(1, y));

		BigInteger n = new BigInteger(1, seq1.readContent());

		// The cofactor is 1 when absent.
		int h = 1;

		if (!seq1.atEnd()) {
			h = seq1.readInteger();
		}

		return new ECParameterSpec(curve, g, n, h);
	}

	protected void decodeKey(byte[] data, String algorithm, String curveName) {
		DerReader seq = new DerReader(data);
		try {
			seq.readSequence();
			seq.readInteger();
		} catch (Exception ex) {
			throw new KeyFormatException(
					280,
					"Error decoding key: password was incorrect.");
		}
		try {
			this.privateValue = new BigInteger(1, seq.readContent());
		} catch (Exception ex) {
			throw new KeyFormatException(
					280,
					"Error decoding key: password was incorrect.");
		}

		byte[] buf = null;
		if (!seq.atEnd()) {
			buf = seq.readContent();
		}

		// optional [0]: explicit curve parameters or a named curve
		if ((buf != null) && ((seq.getTag() & 0x20) == 32)
				&& ((seq.getTag() & 0xF) == 0)) {
			DerReader sub = new DerReader(buf);
			// A SEQUENCE holds explicit parameters, otherwise an OID names the curve. Either way
			// curveName ends up as the curve name used for the public point.
			if ((sub.peekTag() & 0x10) == 16) {
				this.parameters = parseCurveParams(sub.readContent());
				curveName = EcUtil.curveName(EcKeyBase.encodeParameters(this.parameters));
			} else {
				curveName = sub.readOid();
				this.parameters = parametersForCurve(curveName);
			}

			// When [0] is absent, curveName stays as passed in, and it is then used to decode the
			// public point.
			if (!seq.atEnd()) {
				buf = seq.readContent();
			}
		}

		// optional [1]: public key
		if ((buf != null) && ((seq.getTag() & 0x20) == 32)
				&& ((seq.getTag() & 0xF) == 1)) {
			this.publicPoint = decodePublicPoint(new DerReader(buf).readBitString(),
					curveName);
		}

		initialize(algorithm);
	}
}
