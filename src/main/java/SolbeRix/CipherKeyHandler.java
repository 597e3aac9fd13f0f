/*
 * Marker type that adds no members to KeyHandler and only gives its implementers a separate type
 * that code can require or test for.
 */
package SolbeRix;

public interface CipherKeyHandler extends KeyHandler {

}
