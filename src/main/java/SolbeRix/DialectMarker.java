package SolbeRix;

/** A Dialect setting value meaning "the default dialect": sys_sqlinfo reports no DIALECT row. */
class DialectMarker {
}
