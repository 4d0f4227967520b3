// Stand-in of the form platform: the common part of a stored metadata (id, ISV, app, model type).
package kd.bos.metadata;

public abstract class AbstractMetadata extends Element {
	private String bizappId;
	private String modelType;

	public String getBizappId() {
		return bizappId;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}
}
