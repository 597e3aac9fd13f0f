package SolbeRix;

/** ErrorFactory under the name SsasMetadataProvider uses. */
public class ErrorBuilder extends ErrorFactory
{
}
