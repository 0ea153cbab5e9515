/*
 * Hosts three pages in a ViewPager (My Items, My Bids and Wish List) and acts as the
 * FragmentActionCallback the pages report to. doAction picks what to open from the action string.
 * "myItems" opens a reclaim screen for a request item whose payment failed, or else its receipt.
 * "wishList" opens the detail screen for the item's type when IGIManager returns one. "reclaim"
 * pops back and reloads the first page. Each screen it opens is added over this one in the same
 * container and put on the back stack.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIItemObject;
import quadatro.model.IGIManager;
import quadatro.model.IGIRequestItem;

/**
 * "My Items": pages for the user's won and bought items, the items they bid on and their wish
 * list. It opens what the pages hand it: the receipt of an item, the reclaim screen of an item
 * whose payment failed, or the detail screen of a listed item.
 */
public class IGIMyItemsPagerFragment extends IGIBaseFragment implements FragmentActionCallback {

    /**
     * Also fixes the page count and order: indexes 0, 1 and 2 map to the three fragments built in
     * getItem.
     */
    private static final String[] PAGE_TITLES = {"My Items", "My Bids", "Wish List"};
    /**
     * Kept so a finished reclaim can reload the first page. It is null until that page has been
     * made or restored.
     */
    private IGIMyItemsFragment myItemsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentContainer = container;
        title = "My Items";
        ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_igimy_items_pager, container, false);
        // With this behaviour only the visible page is resumed, while neighbouring pages stay
        // started.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    // A newly made page gets this pager as its callback through the constructor,
                    // and the field is set so reclaim can reach it.
                    myItemsFragment = new IGIMyItemsFragment(IGIMyItemsPagerFragment.this);
                    return myItemsFragment;
                } else if (position == 1) {
                    return new IGIItemsListFragment(IGIMyItemsPagerFragment.this);
                }
                return new IGIWishListItemsFragment(IGIMyItemsPagerFragment.this);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A restored page was not made by getItem: it gets the field and its callback here.
                Object fragment = super.instantiateItem(container, position);
                if (position == 0) {
                    myItemsFragment = (IGIMyItemsFragment) fragment;
                    myItemsFragment.actionCallback = IGIMyItemsPagerFragment.this;
                } else if (position == 1) {
                    ((IGIItemsListFragment) fragment).fragmentActionCallback = IGIMyItemsPagerFragment.this;
                } else {
                    ((IGIWishListItemsFragment) fragment).fragmentActionCallback = IGIMyItemsPagerFragment.this;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return PAGE_TITLES[position];
            }
        });
        return pager;
    }

    @Override
    public void doAction(Object item, String action) {
        // An action string that matches none of the three branches is ignored.
        if (action.equals("myItems")) {
            IGIRequestItem requestItem = (IGIRequestItem) item;
            // A failed payment sends the user to reclaim the item instead of viewing a receipt;
            // the item travels in the arguments under "request_item".
            if (requestItem.isPaymentFailed()) {
                IGIReclaimItemFragment reclaimFragment = new IGIReclaimItemFragment(this);
                Bundle args = new Bundle();
                args.putSerializable("request_item", requestItem);
                reclaimFragment.setArguments(args);
                show(reclaimFragment);
            } else {
                show(IGIManager.getInstance().getReceiptFragment(requestItem));
            }
        } else if (action.equals("wishList")) {
            IGIItemObject eventItem = (IGIItemObject) item;
            IGIBaseDetailViewFragment detailFragment = IGIManager.getInstance().getItemDetailFragment(eventItem.ID, eventItem.itemType);
            // IGIManager may return null for an item type it has no detail screen for, and then
            // nothing opens.
            if (detailFragment != null) {
                show(detailFragment);
            }
        } else if (action.equals("reclaim")) {
            // The reclaimed item is paid now: back to the list, which loads it again.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
            // If the first page has not been made yet, there is nothing to reload.
            if (myItemsFragment != null) {
                myItemsFragment.reloadItems();
            }
        }
    }

    private void show(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(fragmentContainer.getId(), fragment);
        // Each back-stack entry is named after the opened screen's class.
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }
}
