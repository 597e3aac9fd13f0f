package SolbeRix;

import java.io.InputStream;

/**
 * Input taken from progress events: when empty, asks the processor for the next chunk (event kind 1);
 * an empty chunk, or the end flag that the listener sets, ends the input.
 **/
public class ProgressInputStream extends InputStream
{
  private final PgpMessageProcessor processor;
  private final ByteBuffer chunk = new ByteBuffer();
  private byte[] data = new byte[0];
  private int position = 0;
  private boolean ended = false;

  public ProgressInputStream(PgpMessageProcessor processor)
  {
    this.processor = processor;
  }

  private boolean fill()
  {
    while (!this.ended && this.position >= this.data.length) {
      this.chunk.clear();
      this.processor.readProgressData(this.chunk);
      this.data = this.chunk.getBytes();
      this.position = 0;
      if (this.data.length == 0) {
        this.ended = true;
      }
    }
    return !this.ended;
  }

  @Override
  public int read()
  {
    return fill() ? (this.data[this.position++] & 0xFF) : -1;
  }

  @Override
  public int read(byte[] buffer, int offset, int length)
  {
    if (length == 0) {
      return 0;
    }
    if (!fill()) {
      return -1;
    }
    int count = Math.min(length, this.data.length - this.position);
    System.arraycopy(this.data, this.position, buffer, offset, count);
    this.position += count;
    return count;
  }
}
