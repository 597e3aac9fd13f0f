package SolbeRix;

/**
 * The DER writer under the name FrameCodec uses.
 **/
class CodecBuffer extends DerWriter
{
}
