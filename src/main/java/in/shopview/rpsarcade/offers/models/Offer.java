package in.shopview.rpsarcade.offers.models;

import org.json.JSONObject;

/**
 * An offer as the offers list (OffersViewModel) reads it from Solr: the fields of models.Offer under the
 * names this list uses, plus the whole Solr document.
 */
public class Offer extends in.shopview.rpsarcade.models.Offer {
    private JSONObject rawData;

    public void setOfferId(String offerId) {
        setOffer_id(offerId);
    }

    public String getOfferImage() {
        return getOffer_image_url();
    }

    public void setOfferImage(String offerImage) {
        setOffer_image_url(offerImage);
    }

    public void setOfferTitle(String offerTitle) {
        setStore_name(offerTitle);
    }

    public String getOfferDate() {
        return getExpires_on();
    }

    public void setOfferDate(String offerDate) {
        setExpires_on(offerDate);
    }

    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }
}
