/*
 * Callback receiving a success flag and detail text for a status.
 */
package SolbeRix;

interface StatusListener {
    void onStatus(boolean isSuccess, String details);
}
