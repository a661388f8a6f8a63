package fr.ralrilix.android.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import fr.ralrilix.android.R;
import fr.ralrilix.android.objects.ShopCategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adapter use to define a list with separator
 */
public class ListSeparerBaseAdapter extends BaseAdapter {

	/** ids on TYPE for getViewType(int position) **/
	public static final int TYPE_SECTION_HEADER = 0;
	/**
	 * Section items use view types starting at 2, after these two reserved types.
	 */
	public static final int TYPE_SECTION_FOOTER = 1;

	/** Map to save all sections and their items to show **/
	public Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	/** Adapter rendering the section headers **/
	public CategoriesBaseAdapter headers;
	/** Adapter of the section last visited in getView **/
	private Adapter adapter;

	/**
	 * The list argument is not kept.
	 */
	public ListSeparerBaseAdapter(Context context, ListView list) {
		headers = new CategoriesBaseAdapter(context, new ArrayList<ShopCategory>(), R.layout.shopping_header_list_v2);
	}

	/**
	 * Headers are matched to sections by insertion order, so the n-th header is drawn above the
	 * n-th section. A repeated key keeps its old position and swaps the adapter, but it still
	 * appends another header.
	 */
	public void addSection(String section, ShopCategory shopCategory, Adapter adapter) {
		headers.add(shopCategory);
		sections.put(section, adapter);
	}

	@Override
	public Object getItem(int position) {
		// Each section spans getCount() + 2 rows: a header, its items, then a footer. For sections
		// of 3 and 1 items, rows 0-4 and 5-7 are used, and position 6 maps to item 0 of the second
		// section.
		for (String section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 2;

			// check if position inside this section
			if (position == 0 || position == size - 1)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);

			// otherwise jump into next section
			position -= size;
		}
		// Positions past the last section return null.
		return null;
	}

	@Override
	public int getCount() {
		// total together all sections, plus one for each section header and footer
		int total = 0;
		for (Adapter adapter : this.sections.values())
			total += adapter.getCount() + 2;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// headers and footers count as one type each, then total all sections
		int total = 2;
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 2;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 2;

			// check if position inside this section
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position == size - 1)
				return TYPE_SECTION_FOOTER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			// Each later section's types are shifted by the type counts of all the sections before
			// it, so no two sections share a view type.
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers and footers cannot be clicked.
		return (getItemViewType(position) != TYPE_SECTION_HEADER && getItemViewType(position) != TYPE_SECTION_FOOTER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		View view = null;

		for (Object section : this.sections.keySet()) {
			// Stored in a field, but it is only read within this loop.
			adapter = sections.get(section);
			int size = adapter.getCount() + 2;

			// check if position inside this section
			if (position == 0)
				return headers.getView(sectionnum, convertView, parent);
			if (position == size - 1)
				return new FooterView(parent.getContext());
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reset the list view, headers and its itemss
	 * @param context
	 */
	public void resetList(Context context) {
		// Neither reset notifies the list view, so refreshList must follow.
		sections = new LinkedHashMap<String, Adapter>();
		headers = new CategoriesBaseAdapter(context, new ArrayList<ShopCategory>(), R.layout.shopping_header_list_v2);
	}

	public void refreshList() {
		notifyDataSetChanged();
	}

	public void resetCache() {
		// Not use -> Empty
	}

	private class FooterView extends FrameLayout {

		public FooterView(Context c) {
			super(c);
			setBackgroundDrawable(getResources().getDrawable(R.drawable.v2_promo_list_footer));
		}
	}
}
