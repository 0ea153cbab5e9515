package quadatro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

/**
 * The alert shown on item events (bid placed, outbid, won, lost, ...). The type sets the icon
 * colour; the reserve-price type also shows getBtn, whose action the caller sets. OK closes it.
 */
public class IGIItemInteractionDialog extends Dialog {

    public static final int ITEM_INTERACTION_DIALOG_TYPE_ALERT = 0;
    public static final int ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION = 1;
    public static final int ITEM_INTERACTION_DIALOG_TYPE_RESERVE_PRICE = 2;

    private final int type;
    public TextView titleTextView, messageTextView;
    public Button getBtn, okBtn;

    public IGIItemInteractionDialog(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_item_interaction);
        titleTextView = findViewById(R.id.title_text_view);
        messageTextView = findViewById(R.id.description_text_view);
        getBtn = findViewById(R.id.get_btn);
        okBtn = findViewById(R.id.ok_btn);

        // Red for alerts, green for confirmations, amber for the reserve-price offer.
        int color = type == ITEM_INTERACTION_DIALOG_TYPE_ALERT ? Color.parseColor("#E53935")
                : type == ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION ? Color.parseColor("#43A047") : Color.parseColor("#FFB300");
        findViewById(R.id.icon_view).setBackgroundColor(color);
        getBtn.setVisibility(type == ITEM_INTERACTION_DIALOG_TYPE_RESERVE_PRICE ? View.VISIBLE : View.GONE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Call after show(), which creates the views.
     */
    public void update(String title, String message) {
        titleTextView.setText(title);
        messageTextView.setText(message);
    }
}
