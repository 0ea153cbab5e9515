/*
 * Provides the email and password sign-in screen for the GIGYA authentication type, plus a
 * forgot-password dialog that posts a reset request. Two configs arrive through newInstance, and
 * the host's GigyaLoginType answer to isWGUMemberLogin picks which one fills the header, title,
 * description and subtitle. The login button passes the typed credentials to
 * BelravelAccountManager. Success goes to the host's HandleSSOEvent and failure shows a popup, and
 * both post an analytics event on RxBus. The host context supplies all three callbacks through
 * onAttach, and onCreateView already needs the GigyaLoginType one.
 */
package com.belravel.nba.mobile.application.sso.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenbenor.cavaliers.R;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.common.android.network.RxAsyncNetworkTask;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.SSOConfigData.WorkflowStepConfig;
import com.belravel.nba.mobile.analytics.events.AnalyticsEventSSOAuthComplete;
import com.belravel.nba.mobile.application.sso.interfaces.GigyaLoginType;
import com.belravel.nba.mobile.application.sso.interfaces.HandleSSOEvent;
import com.belravel.nba.mobile.application.sso.interfaces.WebActivityLaunch;
import com.belravel.nba.mobile.util.config.Config;

import java.io.IOException;
import java.io.StringWriter;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlSerializer;

public class GigyaSSOLoginFragment extends YinzSupportFragment {

    GigyaLoginType callback;
    WebActivityLaunch forgotCallback;
    /**
     * Both configs are read from the arguments in onCreate, and each view callback picks one of
     * them again through callback.isWGUMemberLogin().
     */
    WorkflowStepConfig wguConfig, cavConfig;
    HandleSSOEvent loginCallback;
    /**
     * Filled by ButterKnife.bind in onCreateView, so these fields are usable only once the view
     * exists.
     */
    @BindView(R.id.gigya_login_email)
    TextInputEditText emailField;
    @BindView(R.id.gigya_login_password)
    EditText passField;

    public static GigyaSSOLoginFragment newInstance(WorkflowStepConfig wguConfig, WorkflowStepConfig cavConfig) {
        Bundle args = new Bundle();
        args.putSerializable("WGUCONFIG", wguConfig);
        args.putSerializable("CAVCONFIG", cavConfig);
        GigyaSSOLoginFragment fragment = new GigyaSSOLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wguConfig = (WorkflowStepConfig) getArguments().getSerializable("WGUCONFIG");
        cavConfig = (WorkflowStepConfig) getArguments().getSerializable("CAVCONFIG");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gigya_login_fragment, container, false);

        // Relies on callback from onAttach, which the fragment lifecycle runs before onCreate and
        // onCreateView.
        WorkflowStepConfig config = callback.isWGUMemberLogin() ? wguConfig : cavConfig;

        Picasso.get().load((String) config.extraData.get("header_image_url")).into((ImageView) v.findViewById(R.id.wgu_login_header));
        ((TextView) v.findViewById(R.id.wgu_login_title)).setText(config.title);
        ((TextView) v.findViewById(R.id.wgu_login_text)).setText((String) config.extraData.get("description"));
        ((TextView) v.findViewById(R.id.wgu_login_subtitle)).setText((String) config.extraData.get("subtitle"));

        // Assigns emailField and passField and wires the login and forgot-password clicks through
        // GigyaSSOLoginFragment_ViewBinding.
        ButterKnife.bind(this, v);

        return v;
    }

    @OnClick(R.id.gigya_login_btn)
    void loginClick() {
        String email = emailField.getText().toString(), pass = passField.getText().toString();
        AuthenticationType authType = AuthenticationType.GIGYA;
        // Both strings go into AccountCredentials with the same GIGYA type that is passed to
        // authenticateUser.
        AccountCredentials accountCredentials = new AccountCredentials(authType, email, pass);

        BelravelAccountManager.authenticateUser(authType, new BelravelAccountManager.AccountRequestListener() {
            @Override
            public void onSuccess(AccountRequestType type, Object response) {
                // Tells the host about the sign-in and then posts a success analytics event; the
                // third constructor argument is false here and true in the register screen.
                loginCallback.loginSuccess();
                //Analytics
                RxBus.getInstance().post(new AnalyticsEventSSOAuthComplete(true, AuthenticationType.GIGYA, false));
            }

            @Override
            public void onFailure(AccountRequestType type, int failureType, SSOErrorResponse response) {

                //Analytics
                RxBus.getInstance().post(new AnalyticsEventSSOAuthComplete(false, AuthenticationType.GIGYA, false));

                // The popup uses the activity, so it is posted to the UI thread; it shows the
                // static SSOErrorResponse title and message.
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Popup.popup(getActivity(), SSOErrorResponse.errorTitle, SSOErrorResponse.errorMessage);
                    }
                });
            }
        }, accountCredentials);
    }

    @OnClick(R.id.gigya_login_forgot_pass)
    void forgotPassClick() {
        // The config chosen here is only logged, and the dialog text comes from string resources.
        WorkflowStepConfig config = callback.isWGUMemberLogin() ? wguConfig : cavConfig;
        DLog.v("gigyaCheck", "config Data" + config.extraData.toString());
        View alertDialog = getLayoutInflater().inflate(R.layout.cavs_custom_pop_up,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView body = alertDialog.findViewById(R.id.pop_up_body);
        TextView email = alertDialog.findViewById(R.id.cavs_forgot_password_email);

        final String yes = "Yes";
        final String no = "No";

        body.setText(R.string.gigya_forgot_password);
        builder.setTitle("Forgot Password");
        builder.setView(alertDialog);
        // With cancel disabled, back presses and outside taps do not close the dialog, so it ends
        // only through Yes or No, and each of these dismisses it by default.
        builder.setCancelable(false);

        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String emailInput = email.getText().toString();

                if(TextUtils.isEmpty(email.getText())
                    || !emailInput.contains("@")
                    || !emailInput.contains(".")) {
                    Toast.makeText(getActivity(), R.string.gigya_toast_msg_text, Toast.LENGTH_SHORT).show();
                } else {
                    makeForgotPasswordRequest(emailInput);
                }
            }
        });

        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        //show the dialog
        builder.create().show();
    }

    /*sends a password reset request for the given email*/
    private void makeForgotPasswordRequest(String email) {
        XmlSerializer serializer;
        StringWriter writer;
        // Stays empty if serialization throws, and in that case the request is still posted, with
        // an empty body.
        String xml = "";
        String appId = Config.APP_ID;
        // The URL is the sign-on server from resources plus "/password/reset?application=" and the
        // app id.
        String url = getString(R.string.signon_server_url) + "/password/reset?application=" + appId;

        serializer = Xml.newSerializer();
        writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            // Produces PasswordResetRequest > Gigya > Email and AppId elements with no namespace;
            // the serializer escapes XML special characters in the email text.
            serializer.startTag("", "PasswordResetRequest");
            serializer.startTag("", "Gigya");
            serializer.startTag("", "Email");
            serializer.text(email);
            serializer.endTag("", "Email");
            serializer.startTag("", "AppId");
            serializer.text(appId);
            serializer.endTag("","AppId");
            serializer.endTag("","Gigya");
            serializer.endTag("", "PasswordResetRequest");
            // endDocument closes any open tags and flushes output into the StringWriter, so
            // toString is read only after it.
            serializer.endDocument();
            xml = writer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DLog.v("checkPWD", "Body : " + xml);

        RequestBody body = RequestBody.create(MediaType.parse("application/xml"), xml);

        // The same appId goes in the query string, the body and the x-belravel-appid header.
        Request request = new Request.Builder().url(url)
                .addHeader("content-type", "application/xml")
                .addHeader("x-belravel-appid", appId)
                .post(body)
                .build();

        // Runs the request asynchronously, and both outcomes are only logged, with the response
        // code or the exception message.
        new RxAsyncNetworkTask(request).execute(new RxAsyncNetworkTask.Callback() {
            @Override
            public void onResponse(Response response) {
                DLog.v("checkPWD", "Successful response " + response.body().toString() + " ------- " + response.code());
            }

            @Override
            public void onFailure(IOException e) {
                DLog.v("checkPWD", "Failure --- " + e.getMessage());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each callback is assigned only when the host context implements that interface, so a
        // host can supply any mix of them.
        if (context instanceof GigyaLoginType)
            callback = (GigyaLoginType) context;

        if (context instanceof WebActivityLaunch)
            forgotCallback = (WebActivityLaunch) context;

        if (context instanceof HandleSSOEvent)
            loginCallback = (HandleSSOEvent) context;
    }
}
