// Stand-in of the form platform: whether script plug-ins may be registered and run
// (settings bos.kingscript.registerModelTypes, a comma list, and bos.kingscript.run).
package kd.bos.entity.plugin;

import java.util.Arrays;

public class Plugin {

	public static boolean enableRegisterKingScript(String modelType) {
		String types = System.getProperty("bos.kingscript.registerModelTypes", "");
		return Arrays.stream(types.split(",")).map(String::trim).anyMatch(t -> !t.isEmpty() && t.equals(modelType));
	}

	public static boolean enableRunKingScript() {
		return Boolean.getBoolean("bos.kingscript.run");
	}
}
