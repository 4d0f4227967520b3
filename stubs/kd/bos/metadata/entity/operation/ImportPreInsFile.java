// Stand-in of the form platform: a preset import template file of an import operation.
package kd.bos.metadata.entity.operation;

import kd.bos.metadata.Element;

public class ImportPreInsFile extends Element {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
