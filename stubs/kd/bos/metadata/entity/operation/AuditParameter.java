// Stand-in of the form platform: the parameter of an audit operation.
package kd.bos.metadata.entity.operation;

public class AuditParameter {
	private String commentFieldId;

	public String getCommentFieldId() {
		return commentFieldId;
	}

	public void setCommentFieldId(String commentFieldId) {
		this.commentFieldId = commentFieldId;
	}
}
