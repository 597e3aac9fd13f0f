package SolbeRix;

/**
 * The user ID packet under the name PgpUserIdentity uses; the logic is in UserIdPacket.
 */
class UserId extends UserIdPacket
{
}
