// Stand-in of the form platform: the designer's shared values; ISV_LIST reads the setting
// bos.isvList (a comma list) each time it is used.
package kd.bos.devportal.common.util;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class DesignerUtils {

	public static final List<String> ISV_LIST = new AbstractList<String>() {
		@Override
		public String get(int index) {
			return current().get(index);
		}

		@Override
		public int size() {
			return current().size();
		}
	};

	private static List<String> current() {
		return Arrays.stream(System.getProperty("bos.isvList", "").split(",")).map(String::trim)
				.filter(s -> !s.isEmpty()).collect(Collectors.toList());
	}
}
