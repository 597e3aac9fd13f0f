package SolbeRix;

/** The WHERE/HAVING tree under the pipeline's name; Filter holds the logic. */
public abstract class CriteriaTree extends Filter {
}
