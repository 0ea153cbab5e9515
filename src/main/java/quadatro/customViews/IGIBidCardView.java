/*
 * Binds a bid item into a recycled list card the same way as the auction card. The price comes
 * from the item's current bid amount, and the labels read "Starting in" or "Time Remaining". State
 * is the inherited refItem plus the countdown timer field.
 */
package quadatro.customViews;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIBidItemObject;

public class IGIBidCardView extends IGICardView {

    public TextView priceTV, timeLeftTitleTV, timeleftTV;
    public CountDownTimer timer;

    public IGIBidCardView(Context ctx, View itemView) {
        super(itemView);
        context = ctx;

        priceTV = itemView.findViewById(R.id.price_text_view);

        timeLeftTitleTV = itemView.findViewById(R.id.time_left_title_text_view);
        timeleftTV = itemView.findViewById(R.id.time_left_text_view);
    }

    public void updateWithBidItem(IGIBidItemObject item) {
        refItem = item;
        loadCommonItems();

        // Formatted to two decimals, e.g. 7 shows "$ 7.00"; replaced below when bidding is closed.
        priceTV.setText(String.format("$ %.2f", ((IGIBidItemObject) refItem).currentBidAmount()));

        if(((IGIBidItemObject) refItem).isOpen() || ((IGIBidItemObject) refItem).isPublished()) {
            timeLeftTitleTV.setText(((IGIBidItemObject) refItem).isPublished() ? "Starting in" : "Time Remaining");
            priceTV.setTextColor(Color.parseColor("#288FD3"));

            startTimer();
        }else {
            timeLeftTitleTV.setText("Time Remaining");
            if(timer != null)
                timer.cancel();
            priceTV.setTextColor(Color.parseColor("#FF2138"));
            timeleftTV.setText("-");

            // When bidding is closed, a won current bid shows "Sold". Otherwise an amount below
            // reservePrice, e.g. 7 against 10, shows the shortfall message, and any other amount
            // shows "Sold".
            if(((IGIBidItemObject) refItem).currentBid.isWon())
                priceTV.setText("Sold");
            else {
                if(((IGIBidItemObject) refItem).currentBidAmount() < ((IGIBidItemObject) refItem).reservePrice)
                    priceTV.setText("Min bid not reached");
                else
                    priceTV.setText("Sold");
            }
        }
    }

    private void startTimer() {
        // Cancelling first keeps one countdown per holder when the card is rebound.
        if(timer != null)
            timer.cancel();

        timer = new CountDownTimer(((IGIBidItemObject) refItem).remainingTimeInMilliSecs(), 1000) {

            // Ignores millisUntilFinished and reads the text and the remaining time from the item
            // itself on every tick.
            public void onTick(long millisUntilFinished) {
                timeleftTV.setText(((IGIBidItemObject) refItem).remainingTimeAsString());

                final long remainingTime = ((IGIBidItemObject) refItem).remainingTimeInMilliSecs();

                // Blinks the label during the last 30 seconds with a one-second fade on each tick.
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
                // Shown once the countdown, sized when it started, reaches zero.
                timeleftTV.setText("Waiting");
            }
        };
        timer.start();
    }
}
