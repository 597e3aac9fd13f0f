package SolbeRix;

/** The metadata of a DML statement's target table. */
public class DmlMetadata {
    private final DmlSource source;

    public DmlMetadata(DmlSource source) {
        this.source = source;
    }

    public DmlSource getSource() {
        return source;
    }
}
