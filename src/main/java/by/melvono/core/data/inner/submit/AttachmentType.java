/*
 * Same attachment kinds as the inner package enum, each with a string name; AT_NONE's name is
 * empty.
 */
package by.melvono.core.data.inner.submit;

import lombok.Getter;

public enum AttachmentType {
	AT_NONE, AT_VIDEO("video"), AT_AUDIO("audio"), AT_IMAGE("image");
	
	@Getter
	private String name = "";

	private AttachmentType() {
	}
	
	private AttachmentType(String name) {
		this.name = name;
	}
}
