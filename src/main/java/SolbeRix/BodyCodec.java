package SolbeRix;

/**
 * A part of a FrameCodec: one DER element of any tag, kept whole.
 **/
class BodyCodec extends BaseCodec
{
}
