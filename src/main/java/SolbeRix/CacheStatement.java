package SolbeRix;

/**
 * A statement on the cache database.
 */
public class CacheStatement extends BaseQuery {
}
