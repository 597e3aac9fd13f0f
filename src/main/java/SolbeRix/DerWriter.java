package SolbeRix;

import java.io.ByteArrayOutputStream;

/** Collects DER bytes; wrap puts a tag and length around what was written so far. */
class DerWriter {

    protected ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    protected boolean definiteLength = true;

    public void write(byte[] b) {
        buffer.write(b, 0, b.length);
    }

    public void writeBytes(byte[] b) {
        write(b);
    }

    public void writeRaw(byte[] b) {
        write(b);
    }

    public void setDefiniteLength(boolean definite) {
        this.definiteLength = definite;
    }

    /** Replaces the buffer by tag, length and the buffer; indefinite form ends with 00 00. */
    public void wrap(int tag) {
        byte[] body = buffer.toByteArray();
        buffer.reset();
        buffer.write(tag);
        if (definiteLength) {
            buffer.writeBytes(encodeLength(body.length));
            buffer.writeBytes(body);
        } else {
            buffer.write(0x80);
            buffer.writeBytes(body);
            buffer.write(0);
            buffer.write(0);
        }
    }

    public void wrapWithTag(int tag) {
        wrap(tag);
    }

    /** Writes one element: tag, length and data. */
    public void writeTagged(byte[] data, int tag) {
        DerWriter w = new DerWriter();
        w.write(data);
        w.wrap(tag);
        write(w.toByteArray());
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }

    static byte[] encodeLength(int len) {
        if (len < 0x80) {
            return new byte[] {(byte) len};
        }
        int n = 0;
        for (int v = len; v != 0; v >>>= 8) {
            n++;
        }
        byte[] out = new byte[n + 1];
        out[0] = (byte) (0x80 | n);
        for (int i = n; i > 0; i--, len >>>= 8) {
            out[i] = (byte) len;
        }
        return out;
    }
}
