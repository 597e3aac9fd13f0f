/*
 * Keeps bytes in an array that grows by at least doubling, with count marking the used part; the
 * set, write and append variants all end in append(data, n), and the text methods decode the used
 * bytes as UTF-8 on each call.
 */
package SolbeRix;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The project's growable byte array (not java.nio.ByteBuffer). Text goes in and out as UTF-8.
 * getData() and getBytes() return exact-length copies.
 */
public class ByteBuffer
{
    /**
     * Bytes past count are leftovers and never read; the starting room is 16.
     */
    private byte[] buf = new byte[16];
    private int count;

    public int length()
    {
        return count;
    }

    public int size()
    {
        return length();
    }

    public byte[] getBytes()
    {
        return Arrays.copyOf(buf, count);
    }

    public byte[] getData()
    {
        return getBytes();
    }

    public byte byteAt(int index)
    {
        if (index < 0 || index >= count)
        {
            throw new IndexOutOfBoundsException("index " + index + ", length " + count);
        }
        return buf[index];
    }

    public byte[] bytesFrom(int offset)
    {
        // An offset past the end gives an empty array; a negative one still throws.
        return Arrays.copyOfRange(buf, Math.min(offset, count), count);
    }

    public void clear()
    {
        // The array and its capacity stay; only the count is reset.
        count = 0;
    }

    public void set(byte[] data, int n)
    {
        clear();
        append(data, n);
    }

    public void setData(byte[] data, int n)
    {
        set(data, n);
    }

    public void setBytes(byte[] data, int n)
    {
        set(data, n);
    }

    public void setBytes(byte[] data)
    {
        set(data, data == null ? 0 : data.length);
    }

    public void assign(ByteBuffer other)
    {
        set(other.buf, other.count);
    }

    public void append(byte[] data, int n)
    {
        // Null data or n of zero or less appends nothing, and n is cut to data.length.
        if (data == null || n <= 0)
        {
            return;
        }
        n = Math.min(n, data.length);
        if (count + n > buf.length)
        {
            // For example, 10 bytes held in 16 plus 20 more grows to max(32, 30) = 32.
            buf = Arrays.copyOf(buf, Math.max(buf.length * 2, count + n));
        }
        System.arraycopy(data, 0, buf, count, n);
        count += n;
    }

    public void appendBytes(byte[] data, int n)
    {
        append(data, n);
    }

    public void write(byte[] data, int n)
    {
        append(data, n);
    }

    public void appendAll(byte[] data)
    {
        append(data, data == null ? 0 : data.length);
    }

    public void appendByte(byte b)
    {
        append(new byte[] { b }, 1);
    }

    public void setString(String s)
    {
        clear();
        appendString(s);
    }

    public void appendString(String s)
    {
        if (s != null)
        {
            appendAll(s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Appends the decimal text of the number. */
    public void appendInt(int value)
    {
        appendString(Integer.toString(value));
    }

    /** Appends the first n characters of s (n is clamped to the string). */
    public void appendChars(String s, int n)
    {
        if (s != null)
        {
            // For example, "abcd" with n 2 appends "ab", and a negative n appends nothing.
            appendString(s.substring(0, Math.max(0, Math.min(n, s.length()))));
        }
    }

    public void setChars(String s, int n)
    {
        clear();
        appendChars(s, n);
    }

    public String getString()
    {
        return new String(buf, 0, count, StandardCharsets.UTF_8);
    }

    public String asString()
    {
        return getString();
    }

    public int find(String s)
    {
        return indexOf(s, 0);
    }

    public int indexOf(String s, int from)
    {
        // Indexes count characters of the decoded text, so they differ from byte positions once
        // multi-byte UTF-8 is stored.
        return getString().indexOf(s, from);
    }

    public String substring(int from)
    {
        return getString().substring(from);
    }

    public void trim()
    {
        // Trims the decoded text and re-encodes it.
        setString(getString().trim());
    }

    public boolean equalsString(String s)
    {
        return getString().equals(s);
    }

    @Override
    public String toString()
    {
        return getString();
    }
}
