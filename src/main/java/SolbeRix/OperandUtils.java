package SolbeRix;

/** isParameterMarker(c): true when the operand is a parameter marker. */
class OperandUtils {
	static boolean isParameterMarker(Criteria criteria) {
		return criteria instanceof Literal && ((Literal)criteria).getType() == ValueType.PARAMETER;
	}
}
