package SolbeRix;

/**
 * A layer of an OpenPGP message being written: armour, encryption, compression or literal data.
 **/
public interface PacketWriter
{
  void writeBytes(byte[] data, int length);

  void finish(boolean propagate);
}
