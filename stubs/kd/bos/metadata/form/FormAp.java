// Stand-in of the form platform: the root layout element of a form, with its plug-ins.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.Plugin;

public class FormAp {
	private List<Plugin> plugins = new ArrayList<>();

	public List<Plugin> getPlugins() {
		return plugins;
	}

	public void setPlugins(List<Plugin> plugins) {
		this.plugins = plugins;
	}
}
