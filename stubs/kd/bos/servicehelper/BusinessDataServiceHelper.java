// Stand-in of the form platform: business data rows per entity name, held in memory.
// Loads give whole rows (the selected fields are not narrowed).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	private static final Map<String, List<DynamicObject>> ROWS = new ConcurrentHashMap<>();

	/** Stand-in only: adds rows (field name to value) to the entity's data. */
	@SafeVarargs
	public static void save(String entityName, Map<String, ?>... rows) {
		List<DynamicObject> data = ROWS.computeIfAbsent(entityName, n -> new CopyOnWriteArrayList<>());
		for (Map<String, ?> row : rows) {
			data.add(new DynamicObject(row));
		}
	}

	/** Stand-in only: removes all rows of all entities. */
	public static void clear() {
		ROWS.clear();
	}

	/** The rows passing every filter, ordered by the orderBy field ascending (nulls first). */
	public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
		Stream<DynamicObject> rows = find(entityName, filters);
		if (StringUtils.isNotBlank(orderBy)) {
			String field = orderBy.trim();
			rows = rows.sorted(Comparator.comparing(r -> r.get(field), Comparator.nullsFirst(BusinessDataServiceHelper::compare)));
		}
		return rows.toArray(DynamicObject[]::new);
	}

	/** The rows passing every filter by their "id", in the order they were saved. */
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		find(entityName, filters).forEach(r -> result.put(r.get("id"), r));
		return result;
	}

	/** The row whose id equals pk (compared as text), or null. */
	public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) {
		if (pk == null) {
			return null;
		}
		return find(entityName, null).filter(r -> Objects.equals(pk.toString(), r.getString("id"))).findFirst().orElse(null);
	}

	private static Stream<DynamicObject> find(String entityName, QFilter[] filters) {
		List<DynamicObject> rows = ROWS.getOrDefault(entityName, new ArrayList<>());
		return rows.stream().filter(r -> filters == null || Stream.of(filters).allMatch(f -> f == null || f.test(r)));
	}

	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return a.toString().compareTo(b.toString());
	}
}
