/*
 * Declares a DER element subtype with no members of its own.
 */
package SolbeRix;

class PlaceholderPacket2 extends DerElement
{
}
