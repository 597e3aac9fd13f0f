package SolbeRix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that rolls the output onto a new file
 * when the byte limit has been reached.
 **/
class RollingFileOutputStream extends OutputStream
{
    /**
     * A run of '?' in the file name is replaced by the file index, zero-padded to the run length.
     * For example, "log???.txt" gives log000.txt, then log001.txt.
     */
    OutputStream out = null;
    private boolean overwrite = false;
    private String baseName = "";
    private long byteLimit = 0;
    private long written = 0;
    
    /** the file number counter component of a sequenced filename **/
    private int fileIndex = 0;
    
    /**
     * Constructor for the RollingFileOutputStream class.
     *
     * @param filename the name of the file.
     * @param byteLimit The maximum number of bytes that can be stored in a
     * file before the output rolls over. A value of zero or less disables
     * rolling.
     * @param aOverwrite that indicates whether or not the created file can
     * overwrite another of the same name that already exists.
     * @exception ParseException indicates the specified file cannot be created.
     **/
    public RollingFileOutputStream(String filename, long byteLimit,
        boolean aOverwrite) throws ParseException
    {
        this.byteLimit = byteLimit;
        baseName = filename;
        overwrite = aOverwrite;
        openFile(filename);
    }

    /**
     * Opens the specified file
     *
     * @param fileName The name of the file that is being opened;
     * @exception ParseException if the file exists and overwriting is not
     * allowed, or the file cannot be created
     */
    private void openFile(String fileName)
        throws ParseException
    {
        try
        {
            // The previous file is closed before the next one is opened.
            if (out != null)
            {
                out.close();
            }
        }
        catch (IOException ex)
        {
            throw new ParseException(304, "Error closing file \"" + fileName + "\".");
        }
        written = 0;
        // The index is substituted only when rolling is on and the first '?' is not at position 0.
        // Otherwise every roll reopens the same name, which either truncates that file or throws
        // when overwrite is false.
        if (byteLimit> 0 && fileName.indexOf("?")>0)
        {
            int position = fileName.indexOf("?");
            int count = 0;
            for (int i = position; i < fileName.length(); i++)
            {
                if (fileName.charAt(i) != '?')
                {
                    break;
                }
                count++;
            }
            // An index wider than the run is not cut: "??" with index 123 gives "123".
            String fileIndexText = fileIndex+"";
            while (count> fileIndexText.length()) fileIndexText = "0" + fileIndexText;
            // The filename can be re-written according to the counter.
            fileName = fileName.substring(0, position) + fileIndexText + fileName.substring(position + count);
            // Incremented after use, so getFileIndex() returns the index of the next file.
            fileIndex++;
        }
        // Checked on every roll, so without overwrite, rolling onto an existing file throws.
        boolean fileExists = (new File(fileName)).exists();
        if (!overwrite && fileExists)
        {
            throw new ParseException(8, "File \"" + fileName + "\" exists " +
                "and Overwrite is set to false.");
        }
        try
        {
            out = new BufferedOutputStream(new FileOutputStream(fileName));
        }
        catch (IOException ex)
        {
            throw new ParseException(3, "Cannot create file \"" + fileName + "\".");
        }
    }

    /**
     * Writes the specified byte array to the file output stream.
     *
     * @param b the data.
     * @exception IOException if an I/O error has occurred.
     **/
    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }
    
    /**
     * Provides the ability to write an array of bytes to the underlying OutputStream.
     * @param b The array of bytes to write.
     * @param off The offset into the byte array.
     * @param len The number of bytes to write.
     * @exception IOException if an I/O error has occurred.
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        if (b == null)
        {
            throw new NullPointerException();
        }
        else if ((off < 0) || (off > b.length) || (len < 0) ||
            ((off + len) > b.length) || ((off + len) < 0))
        {
            throw new IndexOutOfBoundsException();
        }
        else if (len == 0) {
            return;
        }

        // Break the bytes into chunks and write to the file
        while (len > 0)
        {
            int noBytesWritten = len;
            if (byteLimit > 0)
            {
                 // Each chunk is capped at the room left in the current file. With limit 100,
                 // written 90 and len 25, it writes 10, rolls, then writes 15.
                 noBytesWritten = (int)Math.min(len, byteLimit - written);
            }
            out.write(b, off, noBytesWritten);
            off += noBytesWritten;
            len -= noBytesWritten;
            written += noBytesWritten;
            // Rolls as soon as the limit is reached, so an exactly full file opens the next one
            // even if no more data arrives.
            if (byteLimit > 0 && written>= byteLimit)
            {
                // a new file is needed
                openFile(baseName);
            }
        }
    }
    
    /**
     * Flushes this output stream and forces any buffered output bytes
     * to be written out.
     * @exception IOException if an I/O error has occurred.
     */
    public void flush() throws IOException
    {
        out.flush();
    }
    
    /**
     * Closes this output stream and releases any system resources
     * associated with the stream.
     * @exception IOException if an I/O error has occurred.
     */
    public void close() throws IOException
    {
         out.close();
    }

    /**
     * Writes the specified byte to the file output stream
     *
     * @param b the byte value
     * @exception ParseException when an I/O error occurs.
     **/
    public void write(int b) throws ParseException
    {
        // Unlike the array write, this write rolls only when the next byte arrives after the
        // limit.
        if (!(byteLimit> 0) || written< byteLimit)
        {
            try
            {
                out.write(b);
            }
            catch (IOException ex)
            {
                // Write failures are reported with the same "Cannot create file" code and message
                // as open failures.
                throw new ParseException(3, "Cannot create file \"" +
                        baseName + "\".");
            }
            written++;
        }
        else
        {
            openFile(baseName);
            try
            {
                out.write(b);
            }
            catch (IOException ex)
            {
                throw new ParseException(3, "Cannot create file \"" +
                        baseName + "\".");
            }
            written++;
        }
    }
    
    public int getFileIndex()
    {
        return fileIndex;
    }
}
