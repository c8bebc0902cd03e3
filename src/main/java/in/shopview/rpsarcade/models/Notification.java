/*
 * Stores received notifications in the local ActiveAndroid database: each instance maps to a row
 * of the Notification table, and every field maps to a column of the same name. Saving, loading
 * and the row's own id come from the inherited Model, which is separate from the notification_id
 * column kept here.
 */
package in.shopview.rpsarcade.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="Notification")
public class Notification extends Model {

	@Column(name="notification_id")
	String	notification_id;
	@Column(name="notification_title")
	String	notification_title;
	@Column(name="notification_text")
	String	notification_text;
	@Column(name="notification_time")
	String	notification_time;
	@Column(name="image_path")
	String	image_path;
	/**
	 * The read state is stored as a string rather than a boolean, so callers must agree on the
	 * text values they write and compare.
	 */
	@Column(name="read")
	String	read;

	/**
	 * ActiveAndroid builds instances through this no-argument constructor when loading rows, so it
	 * must stay.
	 */
	public Notification() {
		super();
	}

	public Notification(String notification_id, String notification_title, String notification_text,
					   String notification_time, String image_path, String read) {
		super();
		this.notification_id = notification_id;
		this.notification_title = notification_title;
		this.notification_text = notification_text;
		this.notification_time = notification_time;
		this.image_path = image_path;
		this.read = read;
	}

	public	String	getNotification_id() {
		return	notification_id;
	}
	public	void	setNotification_id(	String	notification_id) {
		this.notification_id = notification_id;
	}

	public	String	getNotification_title() {
		return	notification_title;
	}
	public	void	setNotification_title(	String	notification_title) {
		this.notification_title = notification_title;
	}

	public	String	getNotification_text() {
		return	notification_text;
	}
	public	void	setNotification_text(	String	notification_text) {
		this.notification_text = notification_text;
	}

	public	String	getNotification_time() {
		return	notification_time;
	}
	public	void	setNotification_time(	String	notification_time) {
		this.notification_time = notification_time;
	}

	public	String	getImage_path() {
		return	image_path;
	}
	public	void	setImage_path(	String	image_path) {
		this.image_path = image_path;
	}

	public	String	getRead() {
		return	read;
	}
	public	void	setRead(	String	read) {
		this.read = read;
	}
}
