/*
 * Holds one submitted attachment: the file string and type come from the two-argument constructor,
 * while id and url only have Lombok getters.
 */
package by.melvono.core.data.inner.submit;

import lombok.Getter;

public class Attachment {

	@Getter
	private String file;

	@Getter
	private int id;

	@Getter
	private String url;

	@Getter
	private AttachmentType type;

	public Attachment() {
	}

	public Attachment(String file, AttachmentType type) {
		this.file = file;
		this.type = type;
	}

}
