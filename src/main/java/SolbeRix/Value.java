package SolbeRix;

import java.math.BigDecimal;

/**
 * The value of a Criteria. UNKNOWN is what a column has when no row is at hand: it is neither
 * null nor false, so a WHERE over columns still lets rows through.
 */
public class Value {
	public static final Value NULL = new Value(ValueType.NULL, null);
	public static final Value UNKNOWN = new Value(ValueType.NULL, null);
	public static final Value TRUE = new Value(Boolean.TRUE);
	public static final Value FALSE = new Value(Boolean.FALSE);

	private final ValueType type;
	private final Object value;

	public Value(ValueType type, Object value) {
		this.type = type;
		this.value = value;
	}

	private Value(Boolean value) {
		this(ValueType.BOOLEAN, value);
	}

	public static Value of(boolean b) {
		return b ? TRUE : FALSE;
	}

	/** A value read from a row: null stays NULL, numbers and booleans keep their type. */
	public static Value of(Object o) {
		if (o == null)
			return NULL;
		if (o instanceof Value)
			return (Value)o;
		if (o instanceof Boolean)
			return of(((Boolean)o).booleanValue());
		if (o instanceof Number)
			return new Value(ValueType.NUMBER, o);
		return new Value(ValueType.STRING, o.toString());
	}

	public ValueType getType() {
		return type;
	}

	public Object getObject() {
		return value;
	}

	public boolean isUnknown() {
		return this == UNKNOWN;
	}

	public boolean isNull() {
		return value == null;
	}

	/** The value as text; null for NULL. A number is written in plain decimals. */
	public String toText(String format) {
		if (value == null)
			return null;
		if (value instanceof Double || value instanceof Float) {
			BigDecimal d = new BigDecimal(value.toString()).stripTrailingZeros();
			return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
		}
		return value.toString();
	}

	public Double toNumber() {
		if (value instanceof Number)
			return ((Number)value).doubleValue();
		try {
			return value == null ? null : Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Compares with the other value: numbers by number when both read as numbers, else text. */
	public int compareTo(Value other) {
		Double x = toNumber(), y = other.toNumber();
		if (x != null && y != null)
			return x.compareTo(y);
		return toText(null).compareToIgnoreCase(other.toText(null));
	}

	/** Equal to a Boolean only for that boolean value; to a Value with the same content. */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Boolean)
			return type == ValueType.BOOLEAN && o.equals(value);
		if (o instanceof Value) {
			Value v = (Value)o;
			if (v == this)
				return true;
			if (isUnknown() || v.isUnknown() || value == null || v.value == null)
				return false;
			return compareTo(v) == 0;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString() {
		return isUnknown() ? "UNKNOWN" : toText(null);
	}
}
