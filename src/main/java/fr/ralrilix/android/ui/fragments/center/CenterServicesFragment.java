/*
 * Lists the center's services from the list loaded at startup in SplashScreen, through a
 * ServicesBaseAdapter, and reloads that adapter on refresh.
 */
package fr.ralrilix.android.ui.fragments.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.ui.adapters.ServicesBaseAdapter;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;

// extends BaseFragment
public class CenterServicesFragment extends BaseFragment {

    private ServicesBaseAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	View v = inflater.inflate(R.layout.my_center_services, container, false);

	ListView servicesListView = (ListView) v.findViewById(android.R.id.list);
	// An opaque white cache hint makes the list draw over white while it scrolls.
	servicesListView.setCacheColorHint(0xFFFFFFFF);
	mAdapter = new ServicesBaseAdapter(getActivity(), SplashScreen.servicesList);
	servicesListView.setAdapter(mAdapter);

	return v;
    }

    @Override
    public void onRefresh() {
	mAdapter.refreshList();
    }
}
