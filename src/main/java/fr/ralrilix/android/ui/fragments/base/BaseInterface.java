/*
 * Lets hosts refresh a fragment's content and read its back label.
 */
package fr.ralrilix.android.ui.fragments.base;

public interface BaseInterface {

	public void onRefresh();
	
	public String getBackText();
}
