/*
 * Binds a list of business entries to cards in a RecyclerView, where the store id picks one of
 * four layouts inside the same item view: a register prompt for "-100", an auto-cycling image
 * slider for "-200", a lead prompt for "-300", and a full store card for any other id.
 * onBindViewHolder does all the work: for a store card it reads the cart table through
 * getCountInCart, gets a distance from getDistance, and builds an open or closed label from the
 * current hour. Its click handlers save the chosen store's id and hours through GlobalMethods,
 * then open store, cart, chat, map or lead screens.
 */
package in.shopview.rpsarcade.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import in.shopview.rpsarcade.CartScreen;
import in.shopview.rpsarcade.CategoryListingScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.activities.AboutBusinessScreen;
import in.shopview.rpsarcade.activities.LeadInsertScreen;
import in.shopview.rpsarcade.activities.StoreChatActivity;
import in.shopview.rpsarcade.activities.StoreHomeScreen;
import in.shopview.rpsarcade.models.BusinessModel;
import in.shopview.rpsarcade.models.CartProduct;
import in.shopview.rpsarcade.utilities.BadgeDrawable;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import pl.droidsonroids.gif.GifImageView;

/**
 * Keeps the list reference it was given rather than a copy, so changes the caller makes to that
 * list reach the cards only after the adapter is notified and rebinds.
 */
public class BusinessAdapter extends RecyclerView.Adapter<BusinessAdapter.ViewHolder> {

    /**
     * Used to inflate rows, resolve colors, build dialogs and start every screen this adapter
     * opens.
     */
    private Context mContext;
    private ArrayList<BusinessModel> businessModels;
    private int lastPosition = -1;

    public BusinessAdapter(Context mContext, ArrayList<BusinessModel> businessModels) {
        this.mContext = mContext;
        this.businessModels = businessModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates against the parent for its layout params but does not attach, since
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_business, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Store ids "-100", "-200" and "-300" mark placeholder rows rather than real stores, and
        // every other id is drawn as a store card.
        if (businessModels.get(position).getStore_id().equalsIgnoreCase("-100")) {
            // All four containers get an explicit visibility in every branch, because a recycled
            // holder may still show the layout of whichever row kind it last displayed.
            viewHolder.actualHolder.setVisibility(View.GONE);
            viewHolder.sliderView.setVisibility(View.GONE);
            viewHolder.dummyHolder.setVisibility(View.VISIBLE);
            viewHolder.storeLeadView.setVisibility(View.GONE);
            viewHolder.dummyHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRegisterBusinessClick();
                }
            });
            viewHolder.registerNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRegisterBusinessClick();
                }
            });
        } else if (businessModels.get(position).getStore_id().equalsIgnoreCase("-200")) {
            viewHolder.actualHolder.setVisibility(View.GONE);
            viewHolder.dummyHolder.setVisibility(View.GONE);
            viewHolder.sliderView.setVisibility(View.VISIBLE);
            viewHolder.storeLeadView.setVisibility(View.GONE);


            // For a slider row the business location field is handed to SliderAdapter as the
            // slider's content, and a new adapter is built on each bind.
            SliderAdapter adapter = new SliderAdapter(mContext, businessModels.get(position).getBusinessLocation());

            viewHolder.imageSlider.setSliderAdapter(adapter);

            viewHolder.imageSlider.setIndicatorAnimation(IndicatorAnimations.WORM); //set indicator animation
            viewHolder.imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
            viewHolder.imageSlider.setAutoCycleDirection(2);
            viewHolder.imageSlider.setIndicatorSelectedColor(Color.WHITE);
            viewHolder.imageSlider.setIndicatorUnselectedColor(Color.GRAY);
            viewHolder.imageSlider.setScrollTimeInSec(4); //set scroll delay in seconds :
            // Auto cycling is started again on every bind of a slider row, scrolling every 4
            // seconds.
            viewHolder.imageSlider.startAutoCycle();

        } else if (businessModels.get(position).getStore_id().equalsIgnoreCase("-300")) {
            viewHolder.actualHolder.setVisibility(View.GONE);
            viewHolder.dummyHolder.setVisibility(View.GONE);
            viewHolder.sliderView.setVisibility(View.GONE);
            viewHolder.storeLeadView.setVisibility(View.VISIBLE);
            // For a lead row the business location field supplies the prompt text instead of an
            // address.
            viewHolder.leadViewText.setText(businessModels.get(position).getBusinessLocation());
            viewHolder.storeLeadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole lead card and its button below both open LeadInsertScreen.
                    mContext.startActivity(new Intent(mContext, LeadInsertScreen.class));
                }
            });
            viewHolder.addNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, LeadInsertScreen.class));
                }
            });
            // Resets the GIF view's image on each bind of a lead row.
            viewHolder.gifImage.setImageResource(R.drawable.details);
        } else {
            viewHolder.actualHolder.setVisibility(View.VISIBLE);
            viewHolder.dummyHolder.setVisibility(View.GONE);
            viewHolder.sliderView.setVisibility(View.GONE);
            viewHolder.storeLeadView.setVisibility(View.GONE);

            ColorGenerator generator = ColorGenerator.MATERIAL;
            int c = generator.getColor(businessModels.get(position).getBusinessName());

            String hexColor = String.format("#%06X", (0xFFFFFF & c));

            viewHolder.business_type_name.setText(businessModels.get(position).getBusinessCat());
            viewHolder.business_type_name.setTextColor(ContextCompat.getColor(mContext, businessModels.get(position).getCatColor()));
            viewHolder.imgAdapterBusiness.setImageResource(businessModels.get(position).getBusinessImage());
            viewHolder.txtAdapterBusinessTitle.setText(businessModels.get(position).getBusinessName());
            // The rating count is wrapped in brackets, so 12 shows as "(12)".
            viewHolder.txtAdapterBusinessRatingCount.setText("(" + businessModels.get(position).getBusinessRatingCount() + ")");
            viewHolder.ratingAdapterBusiness.setRating(businessModels.get(position).getBusinessRating());
            // Only the value "Yes", in any letter case, counts as home delivery; any other value,
            // including "no", takes the else branch, which hides chat and the cart icon.
            if (businessModels.get(position).getHome_delivery().equalsIgnoreCase("Yes")) {
                viewHolder.chatOption.setVisibility(View.VISIBLE);
                viewHolder.txt_adapter_business_delivery.setText("Delivery Available\n" + businessModels.get(position).getOrderCount() + " Orders");
                viewHolder.del_av_icon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorDelAvailable));
                // The cart icon shows only when the cart table holds a row for this store whose
                // quantity is not "0"; a missing row or unreadable quantity also gives "0".
                String countInCart = getCountInCart(businessModels.get(position).getStore_id());

                if (countInCart.equalsIgnoreCase("0")) {
                    viewHolder.imgAdapterBusinessLike.setVisibility(View.GONE);
                } else
                    viewHolder.imgAdapterBusinessLike.setVisibility(View.VISIBLE);

            } else {
                viewHolder.chatOption.setVisibility(View.GONE);
                viewHolder.txt_adapter_business_delivery.setText("Delivery Not Available");
                viewHolder.del_av_icon.setColorFilter(ContextCompat.getColor(mContext, R.color.colorDelNotAv));
                viewHolder.imgAdapterBusinessLike.setVisibility(View.GONE);
            }


            // If either coordinate fails to parse, the rest of this block is skipped, and the catch
            // clears the distance text and its click handler that a reused holder still has.
            try {
                // Both coordinates are parsed here, before getDistance runs, so a non-numeric or
                // null coordinate jumps straight to the catch below.
                String distance = getDistance(Double.parseDouble(businessModels.get(position).getLatitude()), Double.parseDouble(businessModels.get(position).getLongitude()));
                viewHolder.txtAdapterBusinessDistance.setText(distance);

                viewHolder.txtAdapterBusinessDistance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unverified location, flagged by "0", first shows a non-cancelable
                        // disclaimer, and only its positive button opens directions; any other
                        // value opens them at once.
                        if (businessModels.get(position).getLocation_verified().equalsIgnoreCase("0")) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle("Disclaimer")
                                    .setMessage("ShopView doesn't claim the location listed here to match the actual Store location, the details provided are only for informational purposes not verified yet neither by ShopView nor by any third party!")

                                    // Specifying a listener allows you to take an action before dismissing the dialog.
                                    // The dialog is automatically dismissed when a dialog button is clicked.
                                    .setPositiveButton("I understand", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Builds a directions request with the store's
                                            // latitude and longitude strings passed as they are
                                            // stored, and opens it with ACTION_VIEW so any app
                                            // that handles the link can take it.
                                            String geoUri = "http://maps.google.com/maps?daddr=" +
                                                    businessModels.get(position).getLatitude() + "," + businessModels.get(position).getLongitude();


                                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                    Uri.parse(geoUri));
                                            mContext.startActivity(intent);
                                        }
                                    })


                                    .setCancelable(false)
                                    .show();
                        } else {

                            String geoUri = "http://maps.google.com/maps?daddr=" +
                                    businessModels.get(position).getLatitude() + "," + businessModels.get(position).getLongitude();


                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(geoUri));
                            mContext.startActivity(intent);
                        }
                    }
                });

            } catch (Exception e) {
                viewHolder.txtAdapterBusinessDistance.setText("");
                viewHolder.txtAdapterBusinessDistance.setOnClickListener(null);
            }
            // Tapping the card saves the store's open and close times through GlobalMethods before
            // any screen starts, so they are stored even if the launch fails.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    GlobalMethods.saveResponse("selected_store_close_time", businessModels.get(position).getStore_close_time());
                    GlobalMethods.saveResponse("selected_store_open_time", businessModels.get(position).getStore_open_time());


                    // The delivery flag decides which details are set up here: delivery stores
                    // fill an intent for CategoryListingScreen, and others fill one for
                    // AboutBusinessScreen.
                    if (businessModels.get(position).getHome_delivery().equalsIgnoreCase("Yes")) {
                        Intent intent = new Intent(mContext, CategoryListingScreen.class);
                        intent.putExtra("open_image_order", "no");
                        intent.putExtra("store_id", businessModels.get(position).getStore_id());
                        intent.putExtra("business_type", businessModels.get(position).getBusinessCat());
                        intent.putExtra("store_rating", businessModels.get(position).getBusinessRating());
                        intent.putExtra("businessImage", businessModels.get(position).getBusinessImage());
                        intent.putExtra("store_open_time", businessModels.get(position).getStore_open_time());
                        intent.putExtra("store_close_time", businessModels.get(position).getStore_close_time());
                        intent.putExtra("businessImage", businessModels.get(position).getBusinessImage());
                    } else {
                        Intent intent = new Intent(mContext, AboutBusinessScreen.class);
                        intent.putExtra("store_id", businessModels.get(position).getStore_id());
                        intent.putExtra("store_open_time", businessModels.get(position).getStore_open_time());
                        intent.putExtra("store_close_time", businessModels.get(position).getStore_close_time());
                        intent.putExtra("businessImage", businessModels.get(position).getBusinessImage());
                        intent.putExtra("position", position);
                        // Only the branch for stores without delivery writes these three
                        // shared-preference keys; after a delivery store is opened they keep the
                        // values of the last non-delivery store.
                        GlobalMethods.saveValueInSharedPreferences(mContext, "sot", businessModels.get(position).getStore_open_time());
                        GlobalMethods.saveValueInSharedPreferences(mContext, "sct", businessModels.get(position).getStore_close_time());
                        GlobalMethods.saveValueInSharedPreferences(mContext, "sim", String.valueOf(businessModels.get(position).getBusinessImage()));

                    }


                    // Whichever branch ran, StoreHomeScreen is the screen started here, with the
                    // store id as its only extra.
                    Intent intent = new Intent(mContext, StoreHomeScreen.class);
                    intent.putExtra("store_id", businessModels.get(position).getStore_id());
                    mContext.startActivity(intent);


                }
            });

            viewHolder.txtAdapterBusinessLocation.setText(businessModels.get(position).getBusinessLocation());

            // The cart icon saves the selected store id along with its hours, then opens
            // CartScreen without extras, so the cart screen gets the store only through the saved
            // values.
            viewHolder.imgAdapterBusinessLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    GlobalMethods.saveResponse("selected_store_id", businessModels.get(position).getStore_id());
                    GlobalMethods.saveResponse("selected_store_close_time", businessModels.get(position).getStore_close_time());
                    GlobalMethods.saveResponse("selected_store_open_time", businessModels.get(position).getStore_open_time());

                    mContext.startActivity(new Intent(mContext, CartScreen.class));
                }
            });


            // Only the hour before the first ':' is used, and minutes are ignored. With open
            // "09:30", close "21:30" and the current hour 20, the store counts as open and shows
            // "Closing Soon", because 21 - 20 = 1. A null or non-numeric time throws, and the
            // catch clears the time text and the chat listener that a reused holder still has.
            try {
                String closeTime = businessModels.get(position).getStore_close_time();
                StringTokenizer closeTimeTokenizer = new StringTokenizer(closeTime, ":");
                int closingHour = Integer.parseInt(closeTimeTokenizer.nextToken());
                String openTime = businessModels.get(position).getStore_open_time();
                StringTokenizer openTimeTokenizer = new StringTokenizer(openTime, ":");
                int openTimeHour = Integer.parseInt(openTimeTokenizer.nextToken());

                Calendar today = Calendar.getInstance();
                int tod = today.get(Calendar.HOUR_OF_DAY);

                // Both tests use whole hours, so a store whose close hour is at or below its open
                // hour, such as open 20 and close 2, never passes both and shows only Opening Soon
                // or Closed.
                boolean validateCloseTime = (tod < closingHour);
                boolean validateOpeningTime = (openTimeHour <= tod);

                if ((validateCloseTime && validateOpeningTime)) {

                    // With close hour 18, the current hour 17 gives Closing Soon and 12 gives
                    // Open, both in blue.
                    if ((closingHour - tod) == 1) {
                        viewHolder.txtAdapterBusinessTime.setText(businessModels.get(position).getBusinessTime() + " Closing Soon");
                        viewHolder.txtAdapterBusinessTime.setTextColor(Color.parseColor("#1da1f2"));
                    } else {
                        viewHolder.txtAdapterBusinessTime.setText(businessModels.get(position).getBusinessTime() + " Open");
                        viewHolder.txtAdapterBusinessTime.setTextColor(Color.parseColor("#1da1f2"));
                    }


                } else {
                    // With open hour 10, the current hour 9 gives Opening Soon in green; any other
                    // failing hour, such as 22 after a close of 21, gives Closed in red.
                    if ((openTimeHour - tod) == 1) {
                        viewHolder.txtAdapterBusinessTime.setText(businessModels.get(position).getBusinessTime() + " Opening Soon");
                        viewHolder.txtAdapterBusinessTime.setTextColor(Color.parseColor("#00a851"));
                    } else {
                        viewHolder.txtAdapterBusinessTime.setText(businessModels.get(position).getBusinessTime() + " Closed");
                        viewHolder.txtAdapterBusinessTime.setTextColor(Color.parseColor("#F44336"));
                    }
                }

                // The chat listener is set only after both times parse, so a store with unreadable
                // hours gets no chat action even when its chat option is visible.
                viewHolder.chatOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, StoreChatActivity.class);
                        intent.putExtra("store_id", businessModels.get(position).getStore_id());
                        intent.putExtra("fromList", "Yes");
                        intent.putExtra("store_name", businessModels.get(position).getBusinessName());
                        mContext.startActivity(intent);
                    }
                });

            } catch (Exception e) {
                viewHolder.txtAdapterBusinessTime.setText("");
                viewHolder.chatOption.setOnClickListener(null);
            }
        }
    }


    @Override
    public int getItemCount() {
        // Placeholder rows count as items, so the count equals the list size, including those
        // rows.
        return businessModels.size();
    }

    /**
     * Holds references to the views of all four row layouts, because one inflated layout serves
     * every kind of row and binding only toggles their visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgAdapterBusiness, del_av_icon, imgAdapterBusinessLike;
        private RatingBar ratingAdapterBusiness;
        private TextView txtAdapterBusinessTitle, txtAdapterBusinessLocation,
                txtAdapterBusinessRatingCount, txtAdapterBusinessDistance, txtAdapterBusinessTime,
                txt_adapter_business_delivery, txtAdapterBusinessDelivery, business_type_name;
        public View actualHolder;
        private View dummyHolder;
        private View registerNow;
        private View chatOption;
        private View sliderView;
        private SliderView imageSlider;
        private TextView leadViewText;
        private View storeLeadView;
        private Button addNow;
        private GifImageView gifImage;

        public ViewHolder(View itemView) {
            super(itemView);
            imgAdapterBusiness = itemView.findViewById(R.id.img_adapter_business);
            del_av_icon = itemView.findViewById(R.id.del_av_icon);
            imgAdapterBusinessLike = itemView.findViewById(R.id.img_adapter_business_like);
            ratingAdapterBusiness = itemView.findViewById(R.id.rating_adapter_business);
            txtAdapterBusinessTitle = itemView.findViewById(R.id.txt_adapter_business_title);
            txtAdapterBusinessLocation = itemView.findViewById(R.id.txt_adapter_business_location);
            txtAdapterBusinessRatingCount = itemView.findViewById(R.id.txt_adapter_business_rating_count);
            txtAdapterBusinessDistance = itemView.findViewById(R.id.txt_adapter_business_distance);
            txtAdapterBusinessTime = itemView.findViewById(R.id.txt_adapter_business_time);
            txt_adapter_business_delivery = itemView.findViewById(R.id.txt_adapter_business_delivery);
            txtAdapterBusinessDelivery = itemView.findViewById(R.id.txt_adapter_business_delivery);
            business_type_name = itemView.findViewById(R.id.business_type_name);
            dummyHolder = itemView.findViewById(R.id.dummyHolder);
            actualHolder = itemView.findViewById(R.id.actualHolder);
            registerNow = itemView.findViewById(R.id.registerNow);
            chatOption = itemView.findViewById(R.id.chatOption);
            sliderView = itemView.findViewById(R.id.sliderView);
            imageSlider = itemView.findViewById(R.id.imageSlider);
            leadViewText = itemView.findViewById(R.id.leadViewText);
            storeLeadView = itemView.findViewById(R.id.storeLeadView);
            addNow = itemView.findViewById(R.id.addNow);
            gifImage = itemView.findViewById(R.id.gifImage);
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {

        super.onViewDetachedFromWindow(holder);
        // Stops any running animation when the row leaves the screen, so a recycled view does not
        // bring it back with new data.
        holder.itemView.clearAnimation();
    }


    /**
     * Queries the cart table for the first product row with this store id and returns its quantity
     * as text; a missing row, a failed query or a non-numeric quantity all give "0".
     */
    private String getCountInCart(String selected_store_id) {
        try {
            CartProduct storeDetails = new Select().from(CartProduct.class).where("store_id=?", selected_store_id).executeSingle();
            if (storeDetails != null) {

                // The quantity is parsed to an int and back, so "05" becomes "5" and non-numeric
                // text falls to the catch.
                return String.valueOf(Integer.parseInt(storeDetails.getProduct_qty()));

            }
        } catch (Exception ignored) {

        }

        return "0";
    }

    /**
     * Static, so it touches no adapter state; it puts a BadgeDrawable showing the count into the
     * icon's badge layer.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // An existing BadgeDrawable in the badge layer is reused so its count is updated in place;
        // anything else in that layer, or nothing, leads to a new badge.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // Mutating first gives this icon its own drawable state, so replacing the layer does not
        // change other icons loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Returns the distance in kilometres, to one decimal place, from the saved shopping location
     * to the given point, or "Locate" when that location is missing or anything fails.
     */
    private String getDistance(double lati, double longi) {
        try {
            String latitude = GlobalMethods.getResponse("shopping_latitude");
            String longitude = GlobalMethods.getResponse("shopping_longitude");
            // Parsing happens before the empty check below, so an empty or null saved value throws
            // here and the catch leads to "Locate" as well.
            double lat1 = Double.parseDouble(latitude);
            double lat2 = lati;
            double lon1 = Double.parseDouble(longitude);
            double lon2 = longi;

            if (latitude.equalsIgnoreCase("") || longitude.equalsIgnoreCase("")) {
                return "Locate";
            } else {
                // Uses the spherical law of cosines to find the central angle between the two
                // points, then converts it from radians to degrees.
                double distance = rad2deg(Math.acos(Math.sin(deg2rad(lat1))
                        * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
                        * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(lon1 - lon2))));

                // Each degree of arc counts as 60 * 1.1515 = 69.09 miles, times 1.609344 for km. One
                // degree apart gives 111.19, which formats as "111.2 KM".
                double value = distance * 60 * 1.1515 * 1.609344;

                // The pattern keeps at most one decimal and drops a trailing zero, so 111.19
                // formats as "111.2" and 5.0 as "5".
                DecimalFormat df = new DecimalFormat("#.#");

                return df.format(value) + " KM";
            }
        } catch (Exception e) {

        }
        return "Locate";
    }

    /**
     * Opens the seller app if it is installed; otherwise, or if getting its launch intent throws,
     * opens that app's store page through a market link.
     */
    public void onRegisterBusinessClick() {
        try {
            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage("in.shopview.shopviewseller");
            if (launchIntent != null) {
                mContext.startActivity(launchIntent);
            } else {
                Uri marketUri = Uri.parse("market://details?id=in.shopview.shopviewseller");
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                // The store page opens in its own document task and is kept out of the back stack,
                // so leaving it returns to this app.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                mContext.startActivity(marketIntent);
            }
        } catch (Exception e) {
            // Repeats the market launch for the failure path; if starting this intent also throws,
            // the exception leaves this method uncaught.
            Uri marketUri = Uri.parse("market://details?id=in.shopview.shopviewseller");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            mContext.startActivity(marketIntent);
        }
    }
}
