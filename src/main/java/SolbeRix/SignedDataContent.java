package SolbeRix;

/** CMS SignedData content of a ContentInfo; its encapsulated content goes to the stream. */
class SignedDataContent extends SectionedPacket
{
    public SignedDataContent(ContentStream input)
    {
        super(input);
    }
}
