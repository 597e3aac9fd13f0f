package SolbeRix;

/** Legal sizes in bits: min to max in steps of skip (a skip of 0 allows min only). */
class KeySizes
{
    final int min;
    final int max;
    final int skip;

    KeySizes(int min, int max, int skip)
    {
        this.min = min;
        this.max = max;
        this.skip = skip;
    }

    boolean allows(int bits)
    {
        if (bits < min || bits > max)
        {
            return false;
        }
        return skip == 0 ? bits == min : (bits - min) % skip == 0;
    }

    static boolean allows(KeySizes[] sizes, int bits)
    {
        for (KeySizes s : sizes)
        {
            if (s.allows(bits))
            {
                return true;
            }
        }
        return false;
    }
}
