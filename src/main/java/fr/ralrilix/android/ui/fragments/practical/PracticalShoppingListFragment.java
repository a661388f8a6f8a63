/*
 * Lets the user edit the shopping list as free text and save it. The text starts from
 * SplashScreen.shoppingList. The submit button passes the edited text to
 * JsonClient.saveShoppingList. It then shows a dialog whose message depends on whether that call
 * returned true.
 */
package fr.ralrilix.android.ui.fragments.practical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;

import fr.ralrilix.android.JsonClient;
import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.Utils;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;

public class PracticalShoppingListFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.convenient_shoplist, container, false);
		aq = new AQuery(getActivity());
		final EditText editText = (EditText)v.findViewById(R.id.shoplist_content);
		String shoppingList = SplashScreen.shoppingList; 
		//display shopping list
		if(shoppingList.startsWith("{")){
			shoppingList = "";
		}
		editText.setText(shoppingList);
		Button submit = (Button)v.findViewById(R.id.bt_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The save call is given the application context rather than the activity.
				boolean ok = JsonClient.saveShoppingList(getActivity().getApplicationContext(), editText.getText().toString());

				Utils.showInformationDialog(getActivity(), ok ? R.string.updating_shopping_list : R.string.updating_shopping_list_problem);
			}
		});
		return v;
	}

	/**
	 * Nothing is reloaded here; the text is read only once, when the view is built.
	 */
	@Override
	public void onRefresh() {
	}
}
