// Stand-in of the form platform: the metadata of a print template, its root element with plug-ins.
package kd.bos.metadata.form;

import kd.bos.metadata.AbstractMetadata;

public class PrintMetadata extends AbstractMetadata {
	private final FormAp rootAp = new FormAp();

	public FormAp getRootAp() {
		return rootAp;
	}
}
