package SolbeRix;

/**
 * Carries an error raised while a condition or select item is computed on a row, out of the
 * evaluation, which allows no checked exception; the runner throws its cause again.
 */
public class RowEvaluationException extends RuntimeException {
    public RowEvaluationException(OlapException cause) {
        super(cause.getMessage(), cause);
    }

    public OlapException getError() {
        return (OlapException) getCause();
    }
}
