// Stand-in of the form platform: the data model of an open form, built from its layout's
// fields and entries. A setValue that changes a value reports the change.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormDataModel implements IDataModel {
	private final Map<String, String> types = new HashMap<>();
	private final Map<String, String> entryOfField = new HashMap<>();
	private final Map<String, IDataEntityProperty> properties = new HashMap<>();
	private final Map<String, DynamicObjectCollection> entries = new HashMap<>();
	private final Map<String, Integer> currentRows = new HashMap<>();
	private final DynamicObject head;
	private final Consumer<PropertyChangedArgs> changeListener;

	/** Fields and entry fields by name, each with its type (text, combo, boolean, integer...). */
	public FormDataModel(Map<String, String> fields, Map<String, Map<String, String>> entryFields,
			Consumer<PropertyChangedArgs> changeListener) {
		this.changeListener = changeListener;
		head = newRow(define(null, fields));
		entryFields.forEach((entry, entryTypes) -> entries.put(lower(entry),
				new DynamicObjectCollection(define(entry, entryTypes))));
	}

	private DynamicObjectType define(String entry, Map<String, String> fieldTypes) {
		DynamicObjectType type = new DynamicObjectType(entry, fieldTypes.keySet());
		for (IDataEntityProperty property : type.getProperties()) {
			String name = lower(property.getName());
			types.put(name, fieldTypes.get(property.getName()));
			properties.put(name, property);
			if (entry != null) {
				entryOfField.put(name, lower(entry));
			}
		}
		return type;
	}

	private static String lower(String name) {
		return name.toLowerCase(Locale.ENGLISH);
	}

	private DynamicObject newRow(DynamicObjectType type) {
		DynamicObject row = new DynamicObject(type);
		type.getProperties().forEach(p -> row.set(p.getName(), convert(p.getName(), null)));
		return row;
	}

	private Object convert(String name, Object value) {
		switch (types.get(lower(name))) {
		case "boolean":
			return value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value));
		case "integer":
			return value == null || value.toString().trim().isEmpty() ? null
					: value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
		default:
			return value == null ? null : value.toString();
		}
	}

	private String entryOf(String name) {
		if (!types.containsKey(lower(name))) {
			throw new IllegalArgumentException("The form has no field " + name);
		}
		return entryOfField.get(lower(name));
	}

	private DynamicObject rowOf(String name, int row) {
		String entry = entryOf(name);
		if (entry == null) {
			return head;
		}
		DynamicObjectCollection rows = entries.get(entry);
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	public Object getValue(String name) {
		return getValue(name, currentRow(entryOf(name)));
	}

	public Object getValue(String name, int row) {
		DynamicObject data = rowOf(name, row);
		return data == null ? null : data.get(name);
	}

	public void setValue(String name, Object value) {
		setValue(name, value, currentRow(entryOf(name)));
	}

	public void setValue(String name, Object value, int row) {
		DynamicObject data = rowOf(name, row);
		Object newValue = convert(name, value);
		Object oldValue = data == null ? null : data.get(name);
		if (data != null && !Objects.equals(oldValue, newValue)) {
			data.set(name, newValue);
			changeListener.accept(new PropertyChangedArgs(properties.get(lower(name)), new ChangeData(row, newValue)));
		}
	}

	private int currentRow(String entry) {
		return entry == null ? -1 : currentRows.getOrDefault(entry, 0);
	}

	public int createNewEntryRow(String entryKey) {
		DynamicObjectCollection rows = getEntryEntity(entryKey);
		rows.add(newRow(rows.getDynamicObjectType()));
		return rows.size() - 1;
	}

	public int[] batchCreateNewEntryRow(String entryKey, int count) {
		int[] rows = new int[count];
		for (int i = 0; i < count; i++) {
			rows[i] = createNewEntryRow(entryKey);
		}
		return rows;
	}

	public void deleteEntryRow(String entryKey, int row) {
		DynamicObjectCollection rows = getEntryEntity(entryKey);
		if (row >= 0 && row < rows.size()) {
			rows.remove(row);
		}
	}

	public int getEntryRowCount(String entryKey) {
		return getEntryEntity(entryKey).size();
	}

	public int getEntryCurrentRowIndex(String entryKey) {
		return currentRow(lower(entryKey));
	}

	public void setEntryCurrentRowIndex(String entryKey, int row) {
		currentRows.put(lower(entryKey), row);
	}

	public DynamicObjectCollection getEntryEntity(String entryKey) {
		return entries.get(lower(entryKey));
	}
}
