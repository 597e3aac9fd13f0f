/*
 * Keeps a subpacket body as a plain list of octets. decodeBody copies the whole body into values
 * and encodeBody writes it back; the getters call ensureDecoded before reading, and setValues
 * calls setModified after storing.
 */
package SolbeRix;

/**
 * A signature subpacket whose body is a list of octets (preferences, flags, features).
 */
class ValuesSubpacket extends Packet
{
    private ByteBuffer values = new ByteBuffer();

    public byte[] getValues()
    {
        ensureDecoded();
        return values.getData();
    }

    public int getValuesLength()
    {
        ensureDecoded();
        return values.length();
    }

    public void setValues(byte[] data, int length)
    {
        values.set(data, length);
        setModified();
    }

    @Override
    protected void decodeBody()
    {
        values.clear();
        readBytes(values, getBody().length);
    }

    @Override
    protected void encodeBody(ByteBuffer out)
    {
        out.append(values.getData(), values.length());
    }
}
