/*
 * Builds a two-button confirmation from the title and message given at construction. Its views are
 * looked up in onCreate, which Dialog runs on the first show(), so segmentedControl and okBtn stay
 * null until then and the caller must set them up afterwards. No listener is set on okBtn here, so
 * it does nothing until the caller adds one.
 */
package quadatro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

/**
 * A confirmation with an optional segmented choice (hidden until the caller shows it). The caller
 * sets okBtn's action; Cancel closes it.
 */
public class IGISwitchDialog extends Dialog {

    private final String title;
    private final String message;
    public SegmentedControl segmentedControl;
    public Button okBtn;

    public IGISwitchDialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView; requesting a window feature after content is added
        // makes the request fail.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_switch);
        ((TextView) findViewById(R.id.title_text_view)).setText(title);
        ((TextView) findViewById(R.id.description_text_view)).setText(message);
        segmentedControl = findViewById(R.id.segmented_control);
        okBtn = findViewById(R.id.ok_btn);
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
