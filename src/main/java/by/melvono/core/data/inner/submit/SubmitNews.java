/*
 * Mutable news submission built up through setters and addAttachment, with Lombok generating the
 * getters.
 */
package by.melvono.core.data.inner.submit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Getter;

public class SubmitNews {

	public int id;

	@Getter
	private Collection<Attachment> attachments;

	@Getter
	private String message;

	@Getter
	private String phoneNumber;

	@Getter
	private long timestamp;

	@Getter
	private String userName;

	/**
	 * Starts with an empty ArrayList, so addAttachment works before any setAttachments call.
	 */
	public SubmitNews() {
		this.setAttachments(new ArrayList<Attachment>());
	}

	public void addAttachment(Attachment attachment) {
		this.attachments.add(attachment);
	}

	/**
	 * Replaces the whole collection, and the list passed in must accept add, or later
	 * addAttachment calls will fail.
	 */
	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
