/*
 * Shows one shop's detail screen. newInstance stores the shop id in the fragment arguments, and
 * onCreateView reads it into mShopId. onActivityCreated then reads the shop from the static
 * SplashScreen.shopMap and the post count from SplashScreen.getPosts, and wires four buttons to
 * listeners that reuse mShopId. onActivityCreated uses the AQuery made in onCreateView, so it
 * depends on that call order. The header and promo text colours follow the static
 * ColorUtils.CURRENT_ZONE, which the list fragments in this package set before opening this
 * screen.
 */
package fr.ralrilix.android.ui.fragments.shopping;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fr.ralrilix.android.R;
import fr.ralrilix.android.SplashScreen;
import fr.ralrilix.android.objects.Shop;
import fr.ralrilix.android.ui.activities.MainActivity;
import fr.ralrilix.android.ui.fragments.base.BaseFragment;
import fr.ralrilix.android.utils.ColorUtils;
import fr.ralrilix.android.utils.FragmentUtils;
import fr.ralrilix.android.utils.TrackingUtils;

public class ShopDetailFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the shop id and onCreateView reads it back.
     */
    public static final String EXTRA_ID = "extra_id";

    private AQuery aq;

    /**
     * Stays 0 when the fragment has no arguments, and every lookup below then uses 0 as the key.
     */
    int mShopId;

    /**
     * Keeps the id in the arguments Bundle rather than a field, so it is still there when Android
     * recreates the fragment from its arguments.
     */
    public static ShopDetailFragment newInstance(final int shopID) {
        final ShopDetailFragment fragment = new ShopDetailFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ID, shopID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.the_shops, container, false);

        // The AQuery is bound to the activity, so its view lookups only find this layout once it
        // is attached, which has happened by onActivityCreated.
        aq = new AQuery(getActivity());

        // Récupération du shopID
        final Bundle args = getArguments();
        if (args != null) {
            mShopId = args.getInt(EXTRA_ID);
        }

        return v;
    }

    /**
     * Has no refresh work; all data is read once in onActivityCreated.
     */
    @Override
    public void onRefresh() {
        // Empty
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Buttons
        aq.id(R.id.bt_plan).clicked(onMapClick);
        aq.id(R.id.bt_call).clicked(onCallClick);
        aq.id(R.id.promo).clicked(onNewsClick);
        aq.id(R.id.oscar).clicked(onOscarClick);

        // Post Badge
        final Shop shop = SplashScreen.shopMap.get(mShopId);
        final int nbPost = SplashScreen.getPosts(mShopId).size();
        // The header strip, badge and promo colour are only set when the shop has posts. With zero
        // posts these views keep what the layout gives them.
        if (nbPost > 0) {
            aq
                    .id(R.id.top_second_menu)
                    .background(
                            ColorUtils
                                    .getHeaderBackground(ColorUtils.CURRENT_ZONE))
                    .visible();

            // A count of 5 gets nb_fond. A two-digit count such as 12 gets nb_fonddouble.
            aq.id(R.id.badge).text(String.valueOf(nbPost)).background(
                    nbPost > 9 ? R.drawable.nb_fonddouble : R.drawable.nb_fond);

            // CURRENT_ZONE is a static shared with the list fragments, which set it to the shopping
            // or club zone. The favourite zone is the only case that gets black promo text.
            if (ColorUtils.CURRENT_ZONE == ColorUtils.FAVORITE) {
                aq.id(R.id.promo)
                        .textColor(getResources().getColor(
                                android.R.color.black));
            } else {
                aq.id(R.id.promo)
                        .textColor(getResources().getColor(
                                android.R.color.white));
            }
        }

        // For an id missing from shopMap, the tracking, logo and texts are skipped and the layout
        // defaults stay.
        if (shop != null) {
            TrackingUtils.trackPage(getActivity(), "%1$s/shop/%2$s-%3$s",
                    String.valueOf(shop.getId()), shop.getName());
            // AQuery's two flags turn on its memory and file caches for the logo.
            aq.id(R.id.logo).image(shop.getLogo(), true, true);
            aq.id(R.id.shopName).text(shop.getName());
            aq.id(R.id.descrip).text(shop.getDescription());
        }
    }

    private View.OnClickListener onNewsClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentUtils.showNewsFromShop(getActivity(), mShopId);
        }
    };

    private View.OnClickListener onMapClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentUtils.show(getActivity(), MainActivity.FRAGMENT_CENTER_MAP, mShopId);
        }
    };

    private View.OnClickListener onCallClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The shop is looked up again at tap time, so a tap for an unknown id does nothing.
            final Shop shop = SplashScreen.shopMap.get(mShopId);
            if (shop == null) {
                return;
            }
            // ACTION_DIAL opens the dialer with the number filled in, and the user still has to
            // place the call.
            final Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"
                    + shop.getPhone()));
            startActivity(intent);
        }
    };

    private View.OnClickListener onOscarClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Shop shop = SplashScreen.shopMap.get(mShopId);
            // The shop name is the web view title, so an empty name opens nothing. The page id is
            // the shop's external id, not mShopId.
            if (shop != null && !TextUtils.isEmpty(shop.getName())) {
                FragmentUtils
                        .showWebview(
                                getActivity(),
                                shop.getName(),
                                String.format(
                                        "http://www.mall.example/mobile.php?op=mobi_pageboutiqueoscar&ID=%1$s",
                                        Integer.toString(shop.getExtId())),
                                ColorUtils.CENTER, false);
            }
        }
    };
}
