/*
 * Error raised when rsb:continue appears outside an enum or call, tied to the offending script
 * element.
 */
package SolbeRix;

public class ContinueOutsideLoopException extends QueryException {
  public ContinueOutsideLoopException(ScriptElement astEl) {
      super(
          "rsb:continue", 
          "rsb:continue can only be used within a enum or call", 
          astEl);
  }
}
