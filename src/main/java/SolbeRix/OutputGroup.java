package SolbeRix;

import java.util.Objects;

/**
 * One output group of an aggregate (the values of its GROUP BY columns); groups with equal keys
 * are the same group.
 */
public class OutputGroup
{
    private final Object key;

    public OutputGroup(Object key)
    {
        this.key = key;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof OutputGroup && Objects.equals(key, ((OutputGroup) o).key);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(key);
    }
}
