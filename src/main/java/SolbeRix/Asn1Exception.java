package SolbeRix;

/**
 * An unchecked error of the ASN.1 code, with a numeric code and a message.
 **/
public class Asn1Exception extends RuntimeException
{
    private final int code;

    public Asn1Exception(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
