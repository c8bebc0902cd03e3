/*
 * Shows a two-tab screen that swaps OffersFragment and EventsFragment into R.id.containerView.
 * onCreateView finds the tab bar and calls initViews, which shows offers first and listens for tab
 * changes. When the host is a MultiViewMainScreen, the fragment also drives the host's add_event
 * button: it shows the button only on the events tab and opens CreateEventActivity from it.
 */
package in.shopview.rpsarcade.homefragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import in.shopview.rpsarcade.CreateEventActivity;
import in.shopview.rpsarcade.MultiViewMainScreen;
import in.shopview.rpsarcade.R;
import in.shopview.rpsarcade.events.fragments.EventsFragment;
import in.shopview.rpsarcade.offers.fragments.OffersFragment;

public class EngagementsFragment extends Fragment {

    private TabLayout tabLayout;
    /**
     * Builds an instance with no arguments; nothing in this class reads any.
     */
    public static EngagementsFragment getInstance() {
        return new EngagementsFragment();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_engagements, container, false);
        tabLayout = view.findViewById(R.id.tabs);
        initViews();
        return view;
    }

    private void initViews() {
        // Offers are shown before any tab event, because the listener only fires on later
        // selections.
        addFragment(new OffersFragment());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is offers and every other position is events. Each switch creates a
                // new fragment, so the previous tab's state is not kept. Reselecting the current
                // tab does nothing.
                if(tab.getPosition()==0) {
                    addFragment(new OffersFragment());
                    if(getActivity() instanceof MultiViewMainScreen)
                        getActivity().findViewById(R.id.add_event).setVisibility(View.GONE);
                }else{
                    addFragment(new EventsFragment());
                    if(getActivity() instanceof MultiViewMainScreen)
                        getActivity().findViewById(R.id.add_event).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // With any other host, add_event is neither wired to a click nor shown or hidden.
        if(getActivity() instanceof MultiViewMainScreen)
            getActivity().findViewById(R.id.add_event).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(),CreateEventActivity.class));
                }
            });
    }

    /**
     * Uses the activity's fragment manager, not the child manager, so whatever currently sits in
     * containerView is replaced.
     */
    private void addFragment(Fragment fragment){
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerView, fragment).commit();
    }

}
