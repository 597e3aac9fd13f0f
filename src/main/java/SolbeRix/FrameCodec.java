/*
 * Encodes and decodes a frame of header, body and trailer parts, each through its own codec;
 * encoding gathers the parts in order and applies the frame tag before copying them out.
 */
package SolbeRix;

class FrameCodec extends BaseCodec {

    HeaderCodec headerCodec;
    BodyCodec bodyCodec;
    TrailerCodec trailerCodec;

    public FrameCodec() {
        headerCodec = new HeaderCodec();
        bodyCodec = new BodyCodec();
        trailerCodec = new TrailerCodec();
        tag = 48;
    }

    @Override
    public void encode(CodecBuffer out)
            throws CodecException {
        // A separate buffer lets wrap act on just the three parts, not on what out already holds.
        CodecBuffer inner = new CodecBuffer();
        headerCodec.encode(inner);
        bodyCodec.encode(inner);
        trailerCodec.encode(inner);
        inner.wrap(tag);
        out.write(inner.toByteArray());
    }

    // Decodes the parts in order and stops at the first one that is not fully decoded.
    @Override
    protected int decode(byte[] data, int offset) {
        int headerEnd = headerCodec.read(data, offset);
        if (!headerCodec.decoded)
        {
            return headerEnd;
        }
        // Each read returns where its part stopped, which is the start offset for the next part.
        int bodyEnd = bodyCodec.read(data, headerEnd);
        if (!bodyCodec.decoded)
        {
            return bodyEnd;
        }
        int trailerEnd = trailerCodec.read(data, bodyEnd);
        if (!trailerCodec.decoded)
        {
            return trailerEnd;
        } else
        {
            return finishDecode(data, trailerEnd);
        }
    }
}
