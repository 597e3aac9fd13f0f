package SolbeRix;

import java.io.OutputStream;

/**
 * Output given to progress events: each write goes to the processor (event kind 2);
 * close() sends an empty chunk, which marks the end.
 **/
public class ProgressOutputStream extends OutputStream
{
  private final PgpMessageProcessor processor;
  private boolean closed = false;

  public ProgressOutputStream(PgpMessageProcessor processor)
  {
    this.processor = processor;
  }

  @Override
  public void write(int b)
  {
    write(new byte[] { (byte)b }, 0, 1);
  }

  @Override
  public void write(byte[] buffer, int offset, int length)
  {
    if (length <= 0) {
      return;
    }
    ByteBuffer chunk = new ByteBuffer();
    chunk.appendBytes(java.util.Arrays.copyOfRange(buffer, offset, offset + length), length);
    this.processor.writeProgressData(chunk);
  }

  @Override
  public void close()
  {
    if (!this.closed) {
      this.closed = true;
      this.processor.writeProgressData(new ByteBuffer());
    }
  }
}
