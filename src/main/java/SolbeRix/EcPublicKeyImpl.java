/*
 * Elliptic-curve public key built from a curve name looked up in EcCurves, the point's affine X
 * and Y, the group order and an algorithm name.
 */
package SolbeRix;

import java.math.BigInteger;
import java.security.spec.ECPoint;

class EcPublicKeyImpl extends EcKeyBase {
	public EcPublicKeyImpl(String curve, ECPoint point, BigInteger order, String algorithm) {
		super();

		this.curve = EcCurves.forName(curve);
		affineX = point.getAffineX();
		affineY = point.getAffineY();
		this.order = order;

		setAlgorithm(algorithm);
	}
}
