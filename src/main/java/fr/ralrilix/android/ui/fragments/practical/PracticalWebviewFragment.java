/*
 * Shows a page in a WebView under a title header, with a progress dialog until the page loads and
 * a simple back history. newInstance packs the title, URL, zone and zoom flag into the arguments,
 * and onCreateView reads them back. onActivityCreated then sets the title, configures the WebView
 * and loads the start URL through loadPage. The WebViewClient keeps internal links in the same
 * view, pushing the current URL onto mHistory first. tel: links go to the dialer and other http(s)
 * links go to the browser. goBackInWebview pops that history.
 */
package fr.ralrilix.android.ui.fragments.practical;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.utils.PzIntent;
import fr.ralrilix.android.utils.WebviewUtils;

import java.util.Stack;

public class PracticalWebviewFragment extends BaseFragment {


	public static final String EXTRA_WEBVIEW_TITLE = "title";
    public static final String EXTRA_WEBVIEW_URL = "url";
    public static final String EXTRA_ZONE = "zone";
    public static final String EXTRA_WEBVIEW_MODE_ZOOM = "zoom";
    public static final String EXTRA_BACK = "back";
    /**
     * Taken from the arguments; when true, the WebView gets built-in zoom controls.
     */
    boolean mZoom = false;
    String mTitle, mUrl, mBackText;
    
    private WebView mWebView; 
    private TextView mPlaceholder;
    private Button mBack;
    private ProgressDialog progressDialog;
    /**
     * Holds the URL last passed to addToHistory, and is what the next internal link pushes onto
     * mHistory.
     */
    private String mCurrentUrl;
    /**
     * URLs to go back to, most recent on top; each onCreateView creates it again, empty.
     */
    private Stack<String> mHistory;
    
    public static PracticalWebviewFragment newInstance(String webTitle, String webURL, int webZone, boolean webZoom)
    {
        PracticalWebviewFragment f = new PracticalWebviewFragment();
        Bundle b = new Bundle();
        b.putString (EXTRA_WEBVIEW_TITLE, webTitle);
        b.putString (EXTRA_WEBVIEW_URL, webURL);
        b.putInt(EXTRA_ZONE, webZone);
        b.putBoolean(EXTRA_WEBVIEW_MODE_ZOOM, webZoom);
        f.setArguments (b);
        return f;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.webview, container, false);
		aq = new AQuery(getActivity());
		
		 Bundle args = getArguments();
	        if (args != null) {
	            mZoom = args.getBoolean(EXTRA_WEBVIEW_MODE_ZOOM);
	            mTitle = args.getString(EXTRA_WEBVIEW_TITLE);
	            mUrl = args.getString(EXTRA_WEBVIEW_URL);
	            if(args.containsKey(EXTRA_BACK)){
	            	mBackText = args.getString(EXTRA_BACK);
	            	mBack.setText(mBackText);
	            }
            }
		mHistory = new Stack<String>();
		return v;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		aq.id(R.id.header_title).text(mTitle);
		configureWebView();
		// The dialog can be cancelled by the user. Cancelling pops the activity's fragment back
		// stack instead of leaving an unfinished page on screen.
		progressDialog = ProgressDialog.show(getActivity(), "", "Chargement ...", false, true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().getSupportFragmentManager().popBackStack();
				
			}
		});
	}
	
	private void configureWebView(){
		 View v = this.getView();
		 // Uses getView, so this only works after onCreateView has returned the inflated layout.
		 mWebView =  (WebView) v.findViewById(R.id.webview);
	     mPlaceholder = (TextView) v.findViewById(R.id.placeholder);
		WebSettings webSettings = mWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    
	    if(mZoom)webSettings.setBuiltInZoomControls(true);
	    mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// On a load error the WebView is hidden, the placeholder text is shown in its
            	// place, and the progress dialog is closed.
            	view.setVisibility(View.GONE);
            	mPlaceholder.setVisibility(View.VISIBLE);
            	progressDialog.dismiss();
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// A link counts as internal only if it contains both substrings. The current URL
            	// is pushed before the new content loads, so goBackInWebview can return to it.
            	if (url.contains("mobile.php") && url.contains("mall.example")) // url interne suivre le lien sur la meme webview
                {
            		mHistory.push(mCurrentUrl);
            		// Stops whatever load the WebView has started before the content is replaced
            		// through WebviewUtils.
            		view.stopLoading();
            		WebviewUtils.loadHtmlWithNoHeading(url, view, PracticalWebviewFragment.this);
                }
				else if(url.startsWith("tel:")){
					Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					PzIntent.showInBrowser(getActivity(), url);
				} 
				
				// Returning true for every URL means the WebView never follows a link by itself.
				// Schemes other than tel: and http(s) outside the internal pattern do nothing.
				return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            	progressDialog.dismiss();
            }
        });

	  loadPage(mUrl);
	}

	private void loadPage(String url){
	  // A URL containing the fixed host is recorded as mCurrentUrl and loaded directly. Any other
	  // URL goes to WebviewUtils.loadHtmlWithNoHeading, which is given this fragment.
	  if(url.contains("http://mall2.shopping.example")){
		  addToHistory(url);
		  mWebView.loadUrl(url);
	  }else{
		  WebviewUtils.loadHtmlWithNoHeading(url, mWebView, this);
	  }
	}
	
	@Override
	public void onRefresh() {
	}
	
	/**
	 * Only records the URL now shown; the stack itself changes only when an internal link is
	 * followed or when going back.
	 */
	public void addToHistory(String url){
		mCurrentUrl = url;
	}
	
	/**
	 * Returns false when the history is empty, so the caller can handle back itself. Earlier pages
	 * are loaded again as the start page is, through loadPage.
	 */
	public boolean goBackInWebview(){
		// Example: start URL A on the fixed host becomes mCurrentUrl. Following an internal link B
		// pushes A. Back pops A and reloads it through loadPage, leaving the stack empty. A second
		// back returns false.
		if(!mHistory.isEmpty()){
			loadPage(mHistory.pop());
			return true;
		}
		
		return false;
	}
}
