// Stand-in of the form platform: JSON to and from objects, handed on to fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

	public static String toJsonString(Object obj) {
		return JSON.toJSONString(obj);
	}

	public static <T> T fromJsonString(String json, Class<T> cls) {
		return JSON.parseObject(json, cls);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> fromJsonStringToList(String json, Class<?> cls) {
		return (List<T>) JSON.parseArray(json, cls);
	}
}
