package SolbeRix;

import java.util.concurrent.atomic.AtomicInteger;

/** Makes unique column aliases for generated select items. */
public class AliasGenerator {
    private static final AtomicInteger counter = new AtomicInteger();

    /**
     * A name that no other call returns: the base (or "expr") made a plain identifier, plus a
     * number.
     */
    public static String create(String base) {
        String b = base == null ? "expr" : base.replaceAll("[^A-Za-z0-9_]", "_");
        if (b.isEmpty() || !Character.isLetter(b.charAt(0))) b = "x" + b;
        return b + "_" + counter.incrementAndGet();
    }
}
