// Stand-in of the form platform: the parameter of an import operation.
package kd.bos.metadata.entity.operation;

import java.util.ArrayList;
import java.util.List;

public class ImportParameter {
	private String plugins;
	private final List<ImportPreInsFile> preInsFiles = new ArrayList<>();

	/** The operation's plug-ins as a JSON array of maps (ClassName, ...). */
	public String getPlugins() {
		return plugins;
	}

	public void setPlugins(String plugins) {
		this.plugins = plugins;
	}

	public List<ImportPreInsFile> getPreInsFiles() {
		return preInsFiles;
	}
}
