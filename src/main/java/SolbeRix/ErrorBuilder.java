package SolbeRix;

/** ErrorFactory under the name SsasMetadataProvider uses. */
public class ErrorBuilder extends ErrorFactory
{
    public static OlapException a(int code, String message) { return create(code, message); }
}
