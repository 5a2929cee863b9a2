/* Stand-in for the host runtime's Value: the value types of VS fields, their conversions and their mapping from JDBC types. */
package com.galvedor;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalDate;

public final class Value {
	private Value() {
	}

	/**
	 * A value type. Values are held as the Java class of the same name ({@code KString}, a
	 * translatable string, as a String; {@code Date}, {@code Time} and {@code Timestamp} as the
	 * java.sql classes).
	 */
	public enum Type {
		Integer, Long, Float, Double, BigDecimal, Boolean, String, KString, Date, Time, Timestamp;

		private boolean isNumber() {
			return ordinal() <= BigDecimal.ordinal();
		}

		private boolean isText() {
			return this == String || this == KString;
		}

		private boolean isTemporal() {
			return this == Date || this == Time || this == Timestamp;
		}

		/**
		 * True if every value of this type can be converted to the target type: anything to text,
		 * numbers among themselves, a timestamp to a date or a time and either of these to a
		 * timestamp.
		 */
		public boolean canConvertTo(Type target) {
			return this == target || target.isText() || (isNumber() && target.isNumber()) || (isTemporal() && target.isTemporal() && (this == Timestamp || target == Timestamp));
		}

		/** The initial value of a field: null when nullable, else zero, false, "" or 1970-01-01. */
		public Object getDefaultValue(boolean nullable) {
			if (nullable)
				return null;
			return switch (this) {
				case Integer -> java.lang.Integer.valueOf(0);
				case Long -> java.lang.Long.valueOf(0);
				case Float -> java.lang.Float.valueOf(0);
				case Double -> java.lang.Double.valueOf(0);
				case BigDecimal -> java.math.BigDecimal.ZERO;
				case Boolean -> java.lang.Boolean.FALSE;
				case String, KString -> "";
				case Date -> java.sql.Date.valueOf(LocalDate.EPOCH);
				case Time -> java.sql.Time.valueOf("00:00:00");
				case Timestamp -> java.sql.Timestamp.valueOf("1970-01-01 00:00:00");
			};
		}

		/**
		 * Converts a value (a Number, Boolean, java.util.Date or any object by its text) to this type.
		 *
		 * @throws IllegalArgumentException if it cannot be converted
		 */
		public Object convert(Object v) {
			if (v == null)
				return null;
			java.lang.String s = v.toString().trim();
			switch (this) {
				case String, KString:
					return v.toString();
				case Boolean:
					if (v instanceof java.lang.Boolean)
						return v;
					if (v instanceof Number n)
						return n.doubleValue() != 0;
					if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
						return java.lang.Boolean.valueOf(s);
					throw new IllegalArgumentException("Not a boolean: " + s);
				case Date:
					return v instanceof java.util.Date d ? new java.sql.Date(d.getTime()) : java.sql.Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s);
				case Time:
					return v instanceof java.util.Date d ? new java.sql.Time(d.getTime()) : java.sql.Time.valueOf(s);
				case Timestamp:
					return v instanceof java.util.Date d ? new java.sql.Timestamp(d.getTime()) : java.sql.Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
				default:
					break;
			}
			BigDecimal n = v instanceof java.lang.Boolean b ? (b ? java.math.BigDecimal.ONE : java.math.BigDecimal.ZERO) : new BigDecimal(s);
			return switch (this) {
				case Integer -> java.lang.Integer.valueOf(n.intValueExact());
				case Long -> java.lang.Long.valueOf(n.longValueExact());
				case Float -> java.lang.Float.valueOf(n.floatValue());
				case Double -> java.lang.Double.valueOf(n.doubleValue());
				default -> n;
			};
		}
	}

	/** The value type for a {@link java.sql.Types} value, or null if there is none. */
	public static Type typeFromSQLType(int sqlType) {
		return switch (sqlType) {
			case Types.TINYINT, Types.SMALLINT, Types.INTEGER -> Type.Integer;
			case Types.BIGINT -> Type.Long;
			case Types.REAL -> Type.Float;
			case Types.FLOAT, Types.DOUBLE -> Type.Double;
			case Types.DECIMAL, Types.NUMERIC -> Type.BigDecimal;
			case Types.BIT, Types.BOOLEAN -> Type.Boolean;
			case Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR, Types.CLOB, Types.NCLOB -> Type.String;
			case Types.DATE -> Type.Date;
			case Types.TIME, Types.TIME_WITH_TIMEZONE -> Type.Time;
			case Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE -> Type.Timestamp;
			default -> null;
		};
	}

	/** The name of a {@link java.sql.Types} value, or null for 0 or an unknown value. */
	public static java.lang.String sqlTypeName(int sqlType) {
		try {
			return sqlType == 0 ? null : java.sql.JDBCType.valueOf(sqlType).getName();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

}
