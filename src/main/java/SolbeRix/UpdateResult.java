package SolbeRix;

/**
 * What an aggregate's update step produces; a windowed aggregate produces none (null).
 */
public class UpdateResult
{
}
