/*
 * Builds the progress screen: a header plus a two-row list whose rows each open a titled web view
 * on a fixed page. onCreateView inflates the layout and makes the progress zone current in
 * ColorUtils. onActivityCreated runs once the view exists; it fills the list and wires the row
 * clicks.
 */
package fr.ralrilix.android.ui.fragments.progress;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import fr.ralrilix.android.R;
import fr.ralrilix.android.ui.adapters.StaticBaseAdapter;
import fr.ralrilix.android.ui.fragments.base.BaseListFragment;
import fr.ralrilix.android.utils.ColorUtils;
import fr.ralrilix.android.utils.FragmentUtils;

public class ProgressFragment extends BaseListFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.progress, container, false);

		// This is a shared static, so it is set each time the view is created, which makes the
		// progress zone current again whenever this screen comes back.
		ColorUtils.CURRENT_ZONE = ColorUtils.PROGRESS;

		((TextView) v.findViewById(R.id.header_title)).setText(R.string.progress);

		final ImageButton search = (ImageButton) v.findViewById(R.id.bt_search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final ListView list = getListView();

		final String[] items = getResources().getStringArray(R.array.items_array_progress);

		// Two icons are passed, matching the two rows the click switch below handles.
		final StaticBaseAdapter adapter = new StaticBaseAdapter(getActivity(), R.layout.progress_item_list,
				new int[] {R.drawable.ic_construction_infos, R.drawable.ic_expositions}, items);

		list.setAdapter(adapter);

		// A transparent cache hint stops the list from drawing a solid background while it
		// scrolls.
		list.setCacheColorHint(Color.TRANSPARENT);

		list.setDividerHeight(2);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The switch keys on the row id rather than the position, and uses it again as the
				// index into the same string array that labels the rows. Any id other than 0 or 1
				// does nothing.
				final int idItem = (int) id;

				switch (idItem) {
					// ETAT DES TRAVAUX
					case 0:
						FragmentUtils.showWebview(getActivity(), getResources().getStringArray(R.array.items_array_progress)[idItem], "http://www.mall.example/mobile.php?op=mobi_event_detail&ID=456&heading=no", ColorUtils.CONVENIENT,
								false);
						break;
					// EXPOSITIONS
					case 1:
						FragmentUtils.showWebview(getActivity(), getResources().getStringArray(R.array.items_array_progress)[idItem], "http://www.mall.example/mobile.php?op=mobi_event_detail&ID=471&heading=no", ColorUtils.CONVENIENT,
								false);
						break;

					default:
						break;
				}
			}
		});
	}
	
	@Override
	public void onRefresh() {
	}
}
