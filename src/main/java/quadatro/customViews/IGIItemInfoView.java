/*
 * Shows one item's details as a list whose first header is an image gallery and second header a
 * timer bar, with the rows supplied by an adapter rebuilt on each update. updateWithItem stores
 * the item, builds that adapter with the plus/minus listeners and packagesAdapter already set on
 * this view, wires the gallery and sponsor, then starts a countdown for bid, auction, raffle or
 * discount items that are open or published. The single timer field is cancelled before any
 * replacement, so one countdown runs per view. Each tick reloads the adapter and may send a
 * one-time local "StartButtonBlinking" broadcast when under ten seconds remain.
 */
package quadatro.customViews;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.igotitinc.igilibraryv2.R;

import quadatro.adapters.IGIItemInfoAdapter;
import quadatro.fragments.IGIRaffleItemDetailFragment;
import quadatro.model.IGIAuctionItemObject;
import quadatro.model.IGIBidItemObject;
import quadatro.model.IGIDiscountItemObject;
import quadatro.model.IGIItemObject;
import quadatro.model.IGIRaffleItemObject;

public class IGIItemInfoView extends RelativeLayout {

    public interface IGIPickupChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public ListView listView;
    public IGIGalleryView galleryView;
    /**
     * Stored only to be copied into each new adapter in updateWithItem, so setting them after that
     * call has no effect until the next update.
     */
    private View.OnClickListener plusBtnListener, minusBtnListener;
    public IGITimerFillView roundTimerBar;
    public IGIItemInfoAdapter infoAdapter;
    private IGIItemObject item;
    /**
     * Assigned from outside and copied into each new adapter, so it must be set before
     * updateWithItem.
     */
    public IGIRaffleItemDetailFragment.PackagesAdapter packagesAdapter;
    /**
     * The view's one countdown. Every start method cancels it before replacing it, and closed or
     * untimed items cancel it.
     */
    public CountDownTimer timer;
    /**
     * Passed to the gallery during updateWithItem only when non-null, so null leaves the gallery's
     * current listener in place.
     */
    public IGIGalleryView.IGIGalleryItemClickListener imageClickListener;
    /**
     * This class only ever sets it to true, so at most one blink broadcast is sent until a caller
     * resets it.
     */
    public boolean blinkNotificationSent = false;

    public IGIItemInfoView(Context context) {
        super(context);
        init();
    }

    public IGIItemInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IGIItemInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Header order matters: the gallery is header 0 and the timer bar header 1, which the click
     * offset in updateWithItem relies on. The bar starts hidden and is shown only for timed item
     * types.
     */
    private void init() {
        inflate(getContext(), R.layout.item_info_view, this);
        listView = (ListView) findViewById(R.id.list_view);
        galleryView = new IGIGalleryView(getContext());
        listView.addHeaderView(galleryView);
        roundTimerBar = new IGITimerFillView(getContext());
        listView.addHeaderView(roundTimerBar);
        roundTimerBar.setVisibility(View.GONE);
    }

    public void setPlusBtnClickListener(View.OnClickListener listener) {
        this.plusBtnListener = listener;
    }

    public void setMinusBtnClickListener(View.OnClickListener listener) {
        this.minusBtnListener = listener;
    }

    public void updateWithItem(IGIItemObject item, boolean isLoggedIn, String custodianName, final View.OnClickListener sponsorListener) {
        // Generate control from Item
        this.item = item;

        infoAdapter = new IGIItemInfoAdapter(getContext(), item, isLoggedIn, custodianName, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter reports its own row index, but ListView positions count headers
                // first. With both headers, adapter row 0 becomes list position 2, and
                // performItemClick then calls the listener set through setOnClickListener.
                int position = i;
                // Adjust for header views
                if (listView.getHeaderViewsCount() == 2) position += 2;
                else if (listView.getHeaderViewsCount() == 1) position += 1;

                // run click event on listview position
                listView.performItemClick(view, position, l);
            }
        });
        infoAdapter.setPlusBtnClickListener(plusBtnListener);
        infoAdapter.setMinusBtnClickListener(minusBtnListener);
        infoAdapter.packagesAdapter = packagesAdapter;
        // Puts back the timer bar that an untimed item removed. Because it is added after the
        // gallery, it is again the second header.
        if (listView.getHeaderViewsCount() < 2) listView.addHeaderView(roundTimerBar);
        listView.setAdapter(infoAdapter);

        galleryView.updateWithItem(item);
        // The sponsor block is made visible and wired only when the item has a sponsor.
        if (item.sponsor != null) {
            galleryView.sponsorView.setVisibility(View.VISIBLE);
            galleryView.updateSponsorView(item.sponsor);
            galleryView.sponsorButton.setOnClickListener(sponsorListener);
        }
        if (imageClickListener != null) {
            galleryView.clickListener = imageClickListener;
        }

        // Start timer to refresh info view every second
        if (this.item instanceof IGIBidItemObject) {
            roundTimerBar.setVisibility(View.VISIBLE);
            final IGIBidItemObject bidItem = (IGIBidItemObject)this.item;
            // A timed item counts down only while open or published. Otherwise any running timer
            // is stopped, so it no longer reloads the adapter built for this item.
            if (bidItem.isOpen() || bidItem.isPublished()) {
                startBidTimer(bidItem);
            } else if (timer != null) {
                timer.cancel();
            }
        } else if (this.item instanceof IGIAuctionItemObject) {
            roundTimerBar.setVisibility(View.VISIBLE);
            final IGIAuctionItemObject auctionItem = (IGIAuctionItemObject)this.item;
            if (auctionItem.isOpen() || auctionItem.isPublished()) {
                startAuctionTimer(auctionItem);
            } else if (timer != null) {
                timer.cancel();
            }
        } else if (this.item instanceof IGIRaffleItemObject) {
            roundTimerBar.setVisibility(View.VISIBLE);
            final IGIRaffleItemObject raffleItem = (IGIRaffleItemObject)this.item;
            if (raffleItem.isOpen() || raffleItem.isPublished()) {
                startRaffleTimer(raffleItem);
            } else if (timer != null) {
                timer.cancel();
            }
        } else if (this.item instanceof IGIDiscountItemObject) {
            roundTimerBar.setVisibility(View.VISIBLE);
            final IGIDiscountItemObject discountItem = (IGIDiscountItemObject)this.item;
            if (discountItem.isOpen() || discountItem.isPublished()) {
                // Discount items start their own timer, which takes its duration from timeLeft()
                // rather than remainingTimeInMilliSecs().
                startDiscountTimer(discountItem);
            } else if (timer != null) {
                timer.cancel();
            }
        } else {
            // Untimed items drop the timer header, so the header count falls to 1 and the click
            // offset above becomes 1. The header is added back before the next adapter is set.
            if (timer != null) timer.cancel();
            listView.removeHeaderView(roundTimerBar);
        }
    }

    /**
     * The countdown runs for the remaining time in one-second ticks. For example, 65000 ms gives
     * about 65 ticks and then onFinish. Cancelling first keeps a previous item's timer from
     * running alongside this one.
     */
    private void startBidTimer(final IGIBidItemObject bidItem) {
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(bidItem.remainingTimeInMilliSecs(), 1000) {
            @Override
            public void onTick(long milliSecsUntilFinished) {
                // Reloading on every tick refreshes the time-dependent rows once per second.
                infoAdapter.reloadDataSource();
                // Because of the isOpen test, a countdown for an item that is only published never
                // sends the broadcast. A tick at 9500 ms left on an open item sends it once.
                if (!blinkNotificationSent && bidItem.isOpen() && bidItem.remainingTimeInMilliSecs() < 10000) {
                    Intent intent = new Intent("StartButtonBlinking");
                    intent.putExtra("item_id", bidItem.ID);
                    // LocalBroadcastManager delivers the intent only to receivers registered in
                    // this app's process.
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    blinkNotificationSent = true;
                }
            }

            @Override
            public void onFinish() {
                // One last reload at zero, since no tick may fall exactly at the end.
                infoAdapter.reloadDataSource();
            }
        };
        timer.start();
    }

    /**
     * Same flow as startBidTimer, applied to an auction item.
     */
    private void startAuctionTimer(final IGIAuctionItemObject auctionItem) {
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(auctionItem.remainingTimeInMilliSecs(), 1000) {
            @Override
            public void onTick(long l) {
                infoAdapter.reloadDataSource();
                if (!blinkNotificationSent && auctionItem.isOpen() && auctionItem.remainingTimeInMilliSecs() < 10000) {
                    Intent intent = new Intent("StartButtonBlinking");
                    intent.putExtra("item_id", auctionItem.ID);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    blinkNotificationSent = true;
                }
            }

            @Override
            public void onFinish() {
                infoAdapter.reloadDataSource();
            }
        };
        timer.start();
    }

    /**
     * Same flow as startBidTimer, applied to a raffle item.
     */
    private void startRaffleTimer(final IGIRaffleItemObject raffleItem) {
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(raffleItem.remainingTimeInMilliSecs(), 1000) {
            @Override
            public void onTick(long l) {
                infoAdapter.reloadDataSource();
                if (!blinkNotificationSent && raffleItem.isOpen() && raffleItem.remainingTimeInMilliSecs() < 10000) {
                    Intent intent = new Intent("StartButtonBlinking");
                    intent.putExtra("item_id", raffleItem.ID);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    blinkNotificationSent = true;
                }
            }

            @Override
            public void onFinish() {
                infoAdapter.reloadDataSource();
            }
        };
        timer.start();
    }

    /**
     * Same flow as startBidTimer, except that both the duration and the ten-second test use
     * timeLeft().
     */
    private void startDiscountTimer(final IGIDiscountItemObject discountItemObject) {
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(discountItemObject.timeLeft(), 1000) {
            @Override
            public void onTick(long l) {
                infoAdapter.reloadDataSource();
                if (!blinkNotificationSent && discountItemObject.isOpen() && discountItemObject.timeLeft() < 10000) {
                    Intent intent = new Intent("StartButtonBlinking");
                    intent.putExtra("item_id", discountItemObject.ID);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    blinkNotificationSent = true;
                }
            }

            @Override
            public void onFinish() {
                infoAdapter.reloadDataSource();
            }
        };
        timer.start();
    }

    /**
     * This overloads View.setOnClickListener with a different parameter type, so calls passing a
     * View.OnClickListener still reach the base method. The listener receives list positions that
     * include the headers.
     */
    public void setOnClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Configures only the gallery header. The item is read only for its wishlist flag and is not
     * stored.
     */
    public void updateItemInfoHeader(IGIItemObject item, View.OnClickListener wishListClickListener, View.OnClickListener lockedImageListener) {
        galleryView.enableGalleryHeader();
        galleryView.setWishListIcon(item.isWishlist);
        galleryView.setOnClickToWishlist(wishListClickListener);
        galleryView.setOnClickLockedContentListener(lockedImageListener);
    }
}
