/*
 * Shows a dialog without a title that presents a recommended item's photo and a price line. It has
 * a view button whose click handler the caller supplies and a cancel button that closes the
 * dialog. The view fields are bound in onCreate, which Android runs on the first show() or
 * create(), so update must be called only after that.
 */
package quadatro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;
import com.squareup.picasso.Picasso;

import quadatro.model.IGIRecommendedItem;

public class IGIRecommendedItemDialog extends Dialog {

    // UI
    public ImageView imageView;
    public TextView descriptionTextView;
    public Button viewItemButton, cancelButton;

    public IGIRecommendedItemDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this order cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_recommended_item);
        imageView = (ImageView) findViewById(R.id.image_view);
        descriptionTextView = (TextView) findViewById(R.id.description_text_view);
        viewItemButton = (Button) findViewById(R.id.view_item_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
    }

    public void update(IGIRecommendedItem item, View.OnClickListener listener) {
        Picasso.get().load(item.photo).into(imageView);
        // A title "Lamp" with price 12.5 gives "Lamp for $ 12.50"; %.2f follows the default
        // locale, so some devices print a comma as the decimal separator.
        descriptionTextView.setText(String.format("%s for $ %.2f", item.title, item.price));
        viewItemButton.setOnClickListener(listener);
        // Each update replaces the cancel listener, and the new one only dismisses the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
