/*
 * Holds one chat message: id, content and its content type, sender name, date, message type and an
 * optional image URL, all as strings. Equality and hashing both use the message id only, so
 * collections treat two copies with the same id as one message.
 */
package in.shopview.rpsarcade.models;

import in.shopview.rpsarcade.utilities.GlobalMethods;

public class Message {

	private String message_id;
	private String message_content_type;
	private String message_content;
	private String message_sender_name;
	private String message_date;
	private String message_type;
	private String image_url;

	public Message() {
		super();
	}

	/**
	 * Argument order matters, since all seven are strings: id, content type, content, sender name,
	 * date, message type, image URL.
	 */
	public Message(String message_id, String message_content_type, String message_content, String message_sender_name, String message_date, String message_type, String image_url) {
		super();
		this.message_id = message_id;
		this.message_content_type = message_content_type;
		this.message_content = message_content;
		this.message_sender_name = message_sender_name;
		this.message_date = message_date;
		this.message_type = message_type;
		this.image_url = image_url;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getMessage_content_type() {
		return message_content_type;
	}

	public void setMessage_content_type(String message_content_type) {
		this.message_content_type = message_content_type;
	}

	public String getMessage_content() {
		return message_content;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	public String getMessage_sender_name() {
		return message_sender_name;
	}

	public void setMessage_sender_name(String message_sender_name) {
		this.message_sender_name = message_sender_name;
	}

	public String getMessage_date() {
		return message_date;
	}

	public void setMessage_date(String message_date) {
		this.message_date = message_date;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	/**
	 * Returns false for null or other types. The other message's id must be non-null, because
	 * equalsIgnoreCase is called on it; "m5" and "M5" compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Message))
			return false;
		Message message = (Message) obj;
		if (message.getMessage_id().equalsIgnoreCase(getMessage_id()))
			return true;
		else
			return false;
	}

	/**
	 * The hash comes from GlobalMethods.ignoreCaseHash on the same id that equals compares. For
	 * hashed collections to work, that helper must give the same result for ids that differ only
	 * in case.
	 */
	@Override
	public int hashCode() {
		return GlobalMethods.ignoreCaseHash(getMessage_id());
	}
}
