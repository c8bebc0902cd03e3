/*
 * Shows offers from stores near the user's saved shopping location in a vertical list. When the
 * view is created, it connects an adapter to a local list, builds a Solr geo-filter query and
 * observes the LiveData of a view model scoped to the activity. Each emission hides the spinner
 * and appends offers that are not yet listed. If the list is still empty after that, the no-offers
 * view replaces the list. While the list scrolls, the host activity's bottom view is hidden or
 * shown when the host is MultiViewMainScreen.
 */
package in.shopview.rpsarcade.offers.fragments;

import in.shopview.rpsarcade.utilities.GlobalData;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.shopview.rpsarcade.MultiViewMainScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.offers.adapters.OfferAdapter;
import in.shopview.rpsarcade.offers.models.Offer;
import in.shopview.rpsarcade.offers.viewmodels.OffersViewModel;
import in.shopview.rpsarcade.utilities.GlobalMethods;

import java.util.ArrayList;

/*
 * Shows nearby offers
 * */

public class OffersFragment extends Fragment {

    /**
     * Factory that returns a new instance each time, created through the required empty
     * constructor.
     */
    public static OffersFragment getInstance() {
        return new OffersFragment();
    }

    private RecyclerView recyclerView;
    private ArrayList<Offer> offersList;
    private OfferAdapter offerAdapter;
    private View noOffersView;
    private OffersViewModel offersViewModel;
    private ProgressBar progressBar;

    public OffersFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_offers, container, false);
        recyclerView = viewRoot.findViewById(R.id.recyclerView);
        noOffersView = viewRoot.findViewById(R.id.noOffersView);
        progressBar = viewRoot.findViewById(R.id.progressBar);

        // The view model is scoped to the activity, so it and its LiveData outlive this fragment's
        // view. It must be assigned before init(), because loadOffers() uses it.
        offersViewModel = ViewModelProviders.of(getActivity()).get(OffersViewModel.class);

        init();
        return viewRoot;
    }

    private void init() {
        // A new list is made each time the view is created. The adapter holds this same reference,
        // so the appends in loadOffers show after notifyDataSetChanged.
        offersList = new ArrayList<>();
        offerAdapter = new OfferAdapter(offersList, getContext());
        recyclerView.setAdapter(offerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Declares that the RecyclerView's own size does not change when the adapter content
        // changes.
        recyclerView.setHasFixedSize(true);
        loadOffers();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (getActivity() instanceof MultiViewMainScreen) {
                    // A positive dy means the user is scrolling down, so the bottom view is
                    // hidden. Scrolling up, or a dy of 0, shows it again.
                    if (dy > 0) {
                        ((MultiViewMainScreen) getActivity()).changeBottomViewVisibility(View.GONE);
                    } else {
                        ((MultiViewMainScreen) getActivity()).changeBottomViewVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void loadOffers() {
        // If there are offers near to user
        // Set adapter
        // else show no offers available layout

        String url = "https://" + GlobalData.SOLR_HOST + "/solr/sv-offers-console/select?q=" + "offer_id:* AND approval_status:1&sfield=store_location&pt="
                + GlobalMethods.getResponse("shopping_latitude") + "," + GlobalMethods.getResponse("shopping_longitude")
                + "&d=" + 5.0 + "&fq={!geofilt sfield=store_location}&sort=geodist()%20asc&rows=100000";
        // The query matches approved offers within 5.0 km of the saved latitude and longitude,
        // sorted nearest first, with a row cap of 100000. Only the spaces are encoded here, so
        // "offer_id:* AND approval_status:1" becomes "offer_id:*%20AND%20approval_status:1"; other
        // characters are left as they are.
        url = url.replaceAll(" ", "%20");

        // Observing with the view lifecycle owner removes the observer when the view is destroyed.
        // Each call to getOffersLiveData also queues a new network request.
        offersViewModel.getOffersLiveData(url).observe(getViewLifecycleOwner(), new Observer<ArrayList<Offer>>() {
            @Override
            public void onChanged(ArrayList<Offer> offersArray) {
                progressBar.setVisibility(View.GONE);
                for (int i = 0; i < offersArray.size(); i++) {
                    // contains uses Offer's equals, so an offer already in the list by that
                    // comparison is not added again.
                    if (!offersList.contains(offersArray.get(i))) {
                        offersList.add(offersArray.get(i));
                    }
                }
                offerAdapter.notifyDataSetChanged();

                // Only an empty result after the merge switches from the list to the no-offers
                // view.
                if (offersList.isEmpty()) {
                    noOffersView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }
}
