/*
 * Holds one store offer: its id, image URL, store id and name, and expiry, all as strings.
 * Equality and hashing use the offer id alone, ignoring case.
 */
package in.shopview.rpsarcade.models;

import in.shopview.rpsarcade.utilities.GlobalMethods;

public class Offer {
	private	String	offer_id;
	private	String	offer_image_url;
	private	String	store_id;
	private	String	store_name;
	private	String	expires_on;

	public	String	getOffer_id() {
		return	offer_id;
	}
	public	void	setOffer_id(	String	offer_id) {
		this.offer_id = offer_id;
	}

	public	String	getOffer_image_url() {
		return	offer_image_url;
	}
	public	void	setOffer_image_url(	String	offer_image_url) {
		this.offer_image_url = offer_image_url;
	}

	public	String	getStore_id() {
		return	store_id;
	}
	public	void	setStore_id(	String	store_id) {
		this.store_id = store_id;
	}

	public	String	getStore_name() {
		return	store_name;
	}
	public	void	setStore_name(	String	store_name) {
		this.store_name = store_name;
	}

	public	String	getExpires_on() {
		return	expires_on;
	}
	public	void	setExpires_on(	String	expires_on) {
		this.expires_on = expires_on;
	}

	/**
	 * Returns false for null or non-Offer arguments. It reads the other offer's id field directly,
	 * so that id must be non-null; "O1" equals "o1".
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Offer))
			return false;
		Offer offer = (Offer) obj;
		if (offer.offer_id.equalsIgnoreCase(offer_id))
			return true;
		else
			return false;
	}

	/**
	 * Uses the same case-insensitive helper as Message, so offers with ids differing only in case
	 * should land in the same hash bucket.
	 */
	@Override
	public int hashCode() {
		return GlobalMethods.ignoreCaseHash(offer_id);
	}
}
