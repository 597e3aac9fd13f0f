package SolbeRix;

import java.util.Base64;

/**
 * A one-shot text encoder: mode 1 is base64, wrapped at the line length. Set the input, call
 * process, then read the output.
 **/
public class Encoder extends CodecComponent
{
    public int mode = 1;
    private int lineLength = 76;
    private byte[] input = new byte[0];
    private byte[] output = new byte[0];

    public Encoder(Object listener, Object owner)
    {
        super(owner);
    }

    public void setLineLength(int value)
    {
        this.lineLength = value;
    }

    public void setInput(byte[] value)
    {
        this.input = value != null ? value : new byte[0];
    }

    /** Encodes the whole input; the step argument is not used by base64. */
    public void process(int step)
    {
        if (mode != 1) {
            throw new ParseException(702, "Encoding mode " + mode + " is not supported.");
        }
        output = Base64.getMimeEncoder(lineLength / 4 * 4, new byte[] {'\r', '\n'}).encode(input);
    }

    public byte[] getOutput()
    {
        return output;
    }
}
