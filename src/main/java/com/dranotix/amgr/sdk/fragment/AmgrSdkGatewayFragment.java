/*
 * Builds its whole sign-in view in code: a team label, email and password fields, and a Sign In
 * button, all stacked in one vertical LinearLayout. Its host is found in onAttach only when the
 * context implements OnAmgrSdkEventListener. Each click sends a new AmgrSdkLoginEvent with the
 * typed email; the password field is never read.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranotix.amgr.sdk.app.AmgrConfig;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.objects.AmgrSdkEvent;
import com.dranotix.amgr.sdk.objects.AmgrSdkLoginEvent;

/**
 * Stand-in for the account manager SDK's gateway screen: it shows the team it was configured for
 * and a sign-in form, and reports the sign-in to its host (an OnAmgrSdkEventListener). There is no
 * ticketing account service behind it, so every sign-in is reported as failed.
 */
public class AmgrSdkGatewayFragment extends Fragment {

    /**
     * Stays null when the host does not implement the interface; clicks then send nothing.
     */
    private OnAmgrSdkEventListener listener;

    /**
     * Takes no arguments; the team comes from AmgrGlobal when the view is created.
     */
    public static AmgrSdkGatewayFragment getInstance() {
        return new AmgrSdkGatewayFragment();
    }

    public interface OnAmgrSdkEventListener {
        public void onAmgrSdkEvent(AmgrSdkEvent event);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAmgrSdkEventListener) listener = (OnAmgrSdkEventListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // May be null; the team label is then empty and keeps its default color.
        AmgrConfig config = AmgrGlobal.getConfig();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels: at density 2.0 the padding is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView team = new TextView(context);
        team.setTextSize(20);
        team.setText(config == null ? "" : config.getTeamName());
        // ORing in 0xFF000000 forces full opacity, so a color such as 0x860038 becomes 0xFF860038
        // rather than transparent.
        if (config != null) team.setTextColor(0xFF000000 | config.getPrimaryColor());
        root.addView(team);

        final EditText email = new EditText(context);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(email);
        final EditText password = new EditText(context);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(password);

        Button signIn = new Button(context);
        signIn.setText("Sign In");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmgrSdkLoginEvent event = new AmgrSdkLoginEvent();
                // The email is read at click time, so it holds whatever was typed last.
                event.email = email.getText().toString();
                event.isSuccess = false;
                if (listener != null) listener.onAmgrSdkEvent(event);
            }
        });
        root.addView(signIn);
        return root;
    }
}
