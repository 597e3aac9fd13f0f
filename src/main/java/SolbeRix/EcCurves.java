/*
 * Turns a curve name or OID into full curve parameters through the JDK's EC AlgorithmParameters.
 */
package SolbeRix;

import java.security.AlgorithmParameters;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/** Named EC curves by name or OID, from the JDK. */
final class EcCurves
{
    private EcCurves()
    {
    }

    static ECParameterSpec forName(String nameOrOid) throws KeyFormatException
    {
        try
        {
            AlgorithmParameters ap = AlgorithmParameters.getInstance("EC");
            ap.init(new ECGenParameterSpec(nameOrOid));
            return ap.getParameterSpec(ECParameterSpec.class);
        }
        catch (Exception e)
        {
            // Any failure, including a name the JDK does not know, becomes KeyFormatException code
            // 0 with the cause kept.
            throw new KeyFormatException(0, "Unknown curve " + nameOrOid, e);
        }
    }
}
