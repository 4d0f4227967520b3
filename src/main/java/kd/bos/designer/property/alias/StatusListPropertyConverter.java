package kd.bos.designer.property.alias;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class StatusListPropertyConverter {

	/** The alias the designer shows for the status items: their names joined with ",". */
	public String convert(List<Map<String, Object>> statusList) {
		return statusList.stream().map(item -> Objects.toString(item.get("statusname"), "")).collect(Collectors.joining(","));
	}
}
