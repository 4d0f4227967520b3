// Stand-in of the form platform: a filter on business data ("=" and "in"), with the filters and-ed to it.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ands = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp.trim().toLowerCase();
		this.value = value;
	}

	/** Adds the filter to this one, which then also requires it; returns this filter. */
	public QFilter and(QFilter filter) {
		ands.add(filter);
		return this;
	}

	/** Stand-in only: whether the row passes this filter and those and-ed to it (values compared as text). */
	public boolean test(DynamicObject row) {
		String actual = text(row.get(property));
		boolean pass;
		switch (cp) {
		case "=":
			pass = Objects.equals(actual, text(value));
			break;
		case "in":
			pass = false;
			if (value instanceof Collection) {
				for (Object v : (Collection<?>) value) {
					pass |= Objects.equals(actual, text(v));
				}
			} else if (value != null && value.getClass().isArray()) {
				for (int i = 0; i < Array.getLength(value); i++) {
					pass |= Objects.equals(actual, text(Array.get(value, i)));
				}
			}
			break;
		default:
			throw new UnsupportedOperationException("compare type " + cp);
		}
		return pass && ands.stream().allMatch(f -> f.test(row));
	}

	private static String text(Object value) {
		return value == null ? null : value.toString();
	}
}
