package SolbeRix;

import java.security.AlgorithmParameters;
import java.security.spec.ECGenParameterSpec;

/** EC point and curve helpers. */
final class EcUtil
{
    private EcUtil()
    {
    }

    /** Splits an uncompressed point 04 || X || Y into x and y, which have the coordinate size. */
    static void splitPoint(byte[] enc, byte[] x, byte[] y)
    {
        System.arraycopy(enc, 1, x, 0, x.length);
        System.arraycopy(enc, 1 + x.length, y, 0, y.length);
    }

    /** The name (OID) of the known curve with these explicit ECParameters, or null. */
    static String curveName(byte[] explicitParamsDer)
    {
        try
        {
            AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
            ap.init(EcKeyDecoder.parseCurveParams(new DerReader(explicitParamsDer).readContent()));
            return ap.getParameterSpec(ECGenParameterSpec.class).getName();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
