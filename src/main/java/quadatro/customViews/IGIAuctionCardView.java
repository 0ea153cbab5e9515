/*
 * Binds an auction item into a recycled list card. The base holder fills the image, title and
 * digital label, then this class sets the price text and color. For open or published rounds it
 * also runs a one-second countdown. The item lives in the inherited refItem field and is cast back
 * to the auction type on each read.
 */
package quadatro.customViews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIAuctionItemObject;

public class IGIAuctionCardView extends IGICardView {

    public TextView priceTV, timeLeftTitleTV, timeleftTV;
    /**
     * Kept across rebinds so that a countdown left over from the item previously bound to this
     * recycled holder can be cancelled.
     */
    public CountDownTimer timer;

    public IGIAuctionCardView(Context ctx, View itemView) {
        super(itemView);
        context = ctx;

        priceTV = itemView.findViewById(R.id.price_text_view);

        timeLeftTitleTV = itemView.findViewById(R.id.time_left_title_text_view);
        timeleftTV = itemView.findViewById(R.id.time_left_text_view);
    }

    public void updateWithAuctionItem(IGIAuctionItemObject item) {
        refItem = item;
        loadCommonItems();

        // Two decimals, e.g. 12.5 shows as "$ 12.50"; the closed branch below replaces this text.
        priceTV.setText(String.format("$ %.2f", ((IGIAuctionItemObject)refItem).currentAuction.price));

        if(((IGIAuctionItemObject) refItem).isOpen() || ((IGIAuctionItemObject) refItem).isPublished()) {
            // A published round has not begun, so the label counts down to its start; otherwise
            // the round is open and counts down to its end.
            timeLeftTitleTV.setText(((IGIAuctionItemObject) refItem).isPublished() ? "Round starting in" : "Round time remaining");
            priceTV.setTextColor(Color.parseColor("#288FD3"));

            startTimer();
        }else {
            timeLeftTitleTV.setText("Round time remaining");
            if(timer != null)
                timer.cancel();
            priceTV.setTextColor(Color.parseColor("#FF2138"));
            timeleftTV.setText("-");

            if(((IGIAuctionItemObject) refItem).currentAuction.isWon())
                priceTV.setText("Sold");
            else {
                // A round that is not won with price 40 under reserve 50 shows the shortfall
                // message; a price at or above the reserve still shows "Sold".
                if(((IGIAuctionItemObject) refItem).currentAuction.price < ((IGIAuctionItemObject) refItem).reservePrice)
                    priceTV.setText("Min bid not reached");
                else
                    priceTV.setText("Sold");
            }
        }
    }

    private void startTimer() {
        if(timer != null)
            timer.cancel();

        // The total duration is fixed from the item's remaining time when the timer starts; a
        // rebind cancels it and starts a fresh one.
        timer = new CountDownTimer(((IGIAuctionItemObject) refItem).remainingTimeInMilliSecs(), 1000) {

            public void onTick(long millisUntilFinished) {
                // Text and remaining time are reread from the item on every tick rather than taken
                // from millisUntilFinished.
                timeleftTV.setText(((IGIAuctionItemObject) refItem).remainingTimeAsString());

                final long remainingTime = ((IGIAuctionItemObject) refItem).remainingTimeInMilliSecs();

                // Within the last 30 seconds each tick fades the label from opaque to transparent
                // over one second, so it blinks.
                if (remainingTime >= 0 && remainingTime <= 30000)
                {
                    timeleftTV.setAlpha(1f);
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(1000);
                    timeleftTV.startAnimation(anim);
                }else{
                    timeleftTV.setAlpha(1f);
                }
            }

            public void onFinish() {
                timeleftTV.setText("Waiting");
            }
        };
        timer.start();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String itemID = intent.getStringExtra("new_auction_item_id");
            // Only a broadcast naming this card's item id rebinds the card, using the same item
            // object.
            if (itemID.equals(refItem.ID)) {
                updateWithAuctionItem((IGIAuctionItemObject) refItem);
            }

        }
    };

}
