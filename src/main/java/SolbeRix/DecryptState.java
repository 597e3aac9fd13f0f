package SolbeRix;

import java.util.Vector;

/**
 * What a streaming decode carries from packet to packet: open one-pass signatures and their digests.
 **/
class DecryptState
{
  int onePassCount = 0;
  Vector digests = new Vector();
  ByteBuffer hashAlgorithms = new ByteBuffer();
}
