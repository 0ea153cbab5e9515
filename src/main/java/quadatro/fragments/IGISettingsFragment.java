/*
 * Builds a settings screen as a list of section headers and entries, and routes taps by row
 * position to an email chooser, web pages, a shipping-info fragment or a Stripe payment-method
 * picker. When a user is signed in, onCreateView starts a Stripe CustomerSession with this
 * fragment as its ephemeral key provider. createEphemeralKey shows a progress dialog, fetches the
 * key from the web service, hands it to Stripe and only then creates the PaymentSession that
 * showSelectPaymentScreen depends on. Choosing a payment method retrieves the customer and sends
 * its default source to the backend. The notifications row carries a switch: user changes ask for
 * confirmation before turning notifications off, and the switch is reverted on cancel or on a
 * server error.
 */
package quadatro.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.CustomerSession;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;
import com.stripe.android.PaymentSession;
import com.stripe.android.PaymentSessionConfig;
import com.stripe.android.PaymentSessionData;
import com.stripe.android.StripeError;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;

import quadatro.model.IGIManager;
import quadatro.model.IGIUserObject;
import quadatro.support.IGIUtils;
import quadatro.webservices.IGIWebServicesCallback;
import quadatro.webservices.IGIWebServicesClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IGISettingsFragment extends IGIBaseFragment implements AdapterView.OnItemClickListener, EphemeralKeyProvider {
    /**
     * Set in onCreateView; updateUserNotificationsPreferences calls invalidateViews on it so rows
     * redraw from the current user state.
     */
    ListView listview;
    /**
     * Kept as a field, so it outlives view recreation; the order of its entries is what the
     * position cases in onItemClick rely on.
     */
    ArrayList<SettingsItem> items = new ArrayList<SettingsItem>();

    /**
     * Adapter to show header/entry items inflated from setting_header_item.xml and setting_list_item.xml
     */
    private class EntryAdapter extends ArrayAdapter<SettingsItem> {

        private Context context;
        private ArrayList<SettingsItem> items;
        private LayoutInflater vi;

        /**
         * Passes 0 as the layout resource because getView inflates its own header or entry layout
         * instead of using the ArrayAdapter default.
         */
        public EntryAdapter(Context context, ArrayList<SettingsItem> items) {
            super(context, 0, items);
            this.context = context;
            this.items = items;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused for a non-null item: both branches inflate a fresh view,
            // so it is only returned as is when the item is null.
            View v = convertView;
            final SettingsItem i = items.get(position);

            if (i != null) {
                if (i.isSection()) {
                    final SectionItem si = (SectionItem) i;
                    v = vi.inflate(R.layout.setting_header_item, null);

                    // Setting a click listener, even a null one, makes the header view clickable,
                    // so it consumes the tap itself and headers at positions 0, 2 and 6 do not
                    // reach onItemClick.
                    v.setOnClickListener(null);
                    v.setOnLongClickListener(null);
                    v.setLongClickable(false);

                    final TextView sectionView = (TextView) v.findViewById(R.id.textSeparator);
                    sectionView.setText(si.getTitle());
                } else {
                    final EntryItem ei = (EntryItem) i;
                    v = vi.inflate(R.layout.setting_list_item, null);
                    final TextView title = (TextView) v.findViewById(R.id.text);

                    Switch  settingsSwitch = (Switch) v.findViewById(R.id.settings_switch);

                    // Push notifications switch section
                    if (ei.showSwitch){
                        settingsSwitch.setVisibility(View.VISIBLE);

                        IGIUserObject user = IGIManager.getInstance().currentUser;

                        // Without a signed-in user the switch is still shown but is disabled and
                        // has no listener, so it can never start an update request.
                        if (user != null){
                            settingsSwitch.setEnabled(true);
                            // The listener is attached before setChecked, but it ignores changes
                            // made while the switch is not pressed, so this programmatic
                            // setChecked does not send a request.
                            settingsSwitch.setOnCheckedChangeListener(switchChangeListener);
                            settingsSwitch.setChecked(IGIManager.getInstance().currentUser.notificationEnabled);
                            // The title follows the stored user value, not the switch, so it only
                            // changes once a successful update stores the new value and the list
                            // is redrawn.
                            title.setText(IGIManager.getInstance().currentUser.notificationEnabled ? "Notifications enabled" : "Notifications disabled");
                        }else{
                            settingsSwitch.setEnabled(false);
                            settingsSwitch.setOnCheckedChangeListener(null);
                            title.setText("Notifications enabled");
                        }
                    } else {
                        settingsSwitch.setVisibility(View.GONE);
                        title.setText(ei.title);
                    }
                }
            }
            return v;
        }
    }

    /**
     * onCheckedChanged also fires for programmatic setChecked calls from rendering and from
     * reverting; the isPressed check keeps only changes the user makes by touch.
     */
    private CompoundButton.OnCheckedChangeListener switchChangeListener =new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.isPressed()){
                notificationsSwitchChanged(isChecked, buttonView);
            }
        }
    };


    /**
     * The stored value is read before anything changes. If it is true, the user is turning
     * notifications off and must confirm: for example, enabled true, user flips to false, Yes
     * sends false, while Cancel or dismissing the dialog sets the switch back to true. Turning
     * them on sends the request at once.
     */
    private void notificationsSwitchChanged(boolean enabled, CompoundButton buttonView){
        final boolean newValue = enabled;
        final CompoundButton compoundButton = buttonView;
        final boolean currentValue = IGIManager.getInstance().currentUser.notificationEnabled;


        if (currentValue){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle("");

            builder.setMessage(String.format("Are you sure you want to turn off notifications? By doing so you will miss out on opportunities to win exclusive items and experiences"));
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    updateUserNotificationsPreferences(newValue, compoundButton);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Revert the switch to its previous state
                    compoundButton.setChecked(currentValue);
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Revert the switch to its previous state
                    compoundButton.setChecked(currentValue);
                }
            });

            builder.show();
        }else {
            updateUserNotificationsPreferences(newValue, compoundButton);
        }

    }

    /**
     * On success the new value is stored on the current user and every visible row is redrawn; on
     * an error the switch is flipped back and the first entry of the error's "errors" array is
     * shown.
     */
    private void updateUserNotificationsPreferences(final boolean newValue, final CompoundButton compoundButton){
        IGIManager.getInstance().enableNotifications(newValue, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error) {
                if (error == null){
                    IGIManager.getInstance().currentUser.notificationEnabled = newValue;
                    listview.invalidateViews();
                }else{
                    // The switch has only two states, so !newValue is the state it had before the
                    // user's change.
                    compoundButton.setChecked(!newValue);
                    try {
                        // Expects the error JSON to hold an "errors" array whose first element is
                        // a String; if it does not, the JSONException is only printed and no
                        // prompt appears.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_igisettings, container, false);
        this.title = "Settings";
        this.fragmentContainer = container;
        listview = (ListView) view.findViewById(R.id.listView2);

        // Without a signed-in user no CustomerSession starts, no ephemeral key is requested,
        // mPaymentSession stays null and the payment row does nothing.
        if (IGIManager.getInstance().currentUser != null){
            CustomerSession.initCustomerSession(this);
        }

        // Clearing first stops a second onCreateView, for example when this fragment's view is
        // rebuilt from the back stack, from appending duplicate rows to the retained list.
        items.clear();
        // Resulting positions: 0 SUPPORT, 1 Report a Problem, 2 ABOUT, 3 Privacy Policy, 4 Terms,
        // 5 FAQ, 6 USER SETTINGS, 7 Sweepstakes Rules, 8 Payment Methods, 9 Update Your
        // Information, 10 Notifications.
        items.add(new SectionItem("SUPPORT"));
        items.add(new EntryItem("Report a Problem"));
        items.add(new SectionItem("ABOUT"));
        items.add(new EntryItem("Privacy Policy"));
        items.add(new EntryItem("Terms & Conditions"));
        items.add(new EntryItem("FAQ"));
        items.add(new SectionItem("USER SETTINGS"));
        items.add(new EntryItem("Sweepstakes Rules"));
        items.add(new EntryItem("Payment Methods"));
        items.add(new EntryItem("Update Your Information"));
        EntryItem entryItem = new EntryItem("Notifications");
        entryItem.showSwitch = true;
        items.add(entryItem);

        EntryAdapter adapter = new EntryAdapter(getActivity(), items);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        //In case of activity result
        IGIManager.getInstance().onPaymentSessionResultCallback = new IGIOnActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Activity results reach this fragment through IGIManager and are passed to the
                // PaymentSession so it can read what the payment picker returned; mPaymentSession
                // is only assigned after an ephemeral key has arrived.
                mPaymentSession.handlePaymentData(requestCode, resultCode, data);
            }
        };

        setHasOptionsMenu(false);
        return view;
    }

    /**
     * interface for mixture of listview item with header ones
     */
    private interface SettingsItem {
        /**
         * Decides both which layout getView inflates and whether the item is cast to SectionItem
         * or EntryItem.
         */
        public boolean isSection();
    }

    /**
     * Model type to show headers on listview with a text value
     */
    private class SectionItem implements SettingsItem {
        private final String title;

        public SectionItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public boolean isSection() {
            return true;
        }
    }

    /**
     * Model type to show entries on listview with a title and an optional switch
     */
    private class EntryItem implements SettingsItem {
        public final String title;
        /**
         * Only the Notifications entry sets this; it switches getView to the switch row whose
         * title comes from the user's notification setting.
         */
        public boolean showSwitch = false;

        public EntryItem(String title) {
            this.title = title;
        }

        @Override
        public boolean isSection() {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // Positions must match the order built in onCreateView; headers and position 10 have no
        // case, since the notifications row is driven by its switch.
        switch (position){
            case 1:
                loadEmailComposer();
                break;
            case 3:
                loadWebUrl(getString(R.string.quadatro_policy_url));
                break;
            case 4:
                loadWebUrl(getString(R.string.quadatro_terms_url));
                break;
            case 5:
                loadWebUrl(getString(R.string.quadatro_faq_url));
                break;
            case 7:
                // Loads a bundled HTML asset instead of a string resource URL, through the same
                // web view fragment.
                loadWebUrl("file:///android_asset/sweepstakes_rules.html");
                break;
            case 8:
                // Payment Methods and Update Your Information both require a signed-in user;
                // otherwise the tap is ignored.
                if (IGIManager.getInstance().currentUser != null){
                    showSelectPaymentScreen();
                }
                break;
            case 9:
                if (IGIManager.getInstance().currentUser != null){
                    IGIShippingInfoFragment newFragment = new IGIShippingInfoFragment();
                    FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
                    // add rather than replace keeps the settings fragment underneath, and the back
                    // stack entry lets Back remove the new fragment.
                    trans.add(fragmentContainer.getId(), newFragment);
                    trans.addToBackStack("IGIShippingInfoFragment");
                    trans.commit();
                }
                break;
        }
    }

    /**
     * The web view fragment receives its address in the arguments Bundle under the key "url".
     */
    private void loadWebUrl(String url){

        IGIWebViewFragment webFragment = new IGIWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url",url);
        webFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(fragmentContainer.getId(), webFragment);
        fragmentTransaction.addToBackStack("IGIWebViewFragment");

        fragmentTransaction.commit();

    }

    private void loadEmailComposer(){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The recipient address is built from the IGIManager subDomain value.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {String.format("%s@company.example", IGIManager.getInstance().subDomain)});

        emailIntent.setType("text/html");

        try {
            // Wrapping in a chooser lets the user pick a mail app; when none can handle the
            // intent, a toast is shown instead of crashing.
            startActivity(Intent.createChooser(emailIntent, "CONTACT US"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }


    // Payment methods

    private PaymentSession mPaymentSession;
    /**
     * Assigned from the retrieved customer's default source when a payment method is selected.
     */
    private CustomerSource defaultCustomerSource;
    /**
     * One dialog instance is shared by the key request and all payment callbacks; the isAdded
     * checks keep it from being shown twice or dismissed when it is not showing.
     */
    private IGIProgressDialogFragment mProgressDialogFragment = IGIProgressDialogFragment.newInstance("Loading...");

    /**
     * Does nothing until setupPaymentSession has run, which happens only after an ephemeral key
     * has been delivered.
     */
    public void showSelectPaymentScreen(){
        if (mPaymentSession != null){
            mPaymentSession.presentPaymentMethodSelection();
        }
    }

    /**
     * Runs each time createEphemeralKey succeeds, replacing any earlier session with a new one
     * bound to the current activity.
     */
    private void setupPaymentSession(){
        mPaymentSession = new PaymentSession(getActivity());
        mPaymentSession.init(new PaymentSession.PaymentSessionListener() {
            @Override
            public void onCommunicatingStateChanged(boolean b) {
            }

            @Override
            public void onError(int i, String s) {
                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismiss();
                }

                IGIUtils.showPromptForTitleAndMessage("Error", s, getActivity());
            }

            @Override
            public void onPaymentSessionDataChanged(PaymentSessionData paymentSessionData) {

                // A non-null selected payment method id means the user picked one; the customer is
                // then fetched so its default source can be read.
                if (paymentSessionData.getSelectedPaymentMethodId() != null){
                    CustomerSession.getInstance().retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
                        @Override
                        public void onCustomerRetrieved(Customer customer) {
                            String source = customer.getDefaultSource();
                            // With no default source nothing is sent to the backend; only the
                            // progress dialog is closed.
                            if (source == null) {
                                if (mProgressDialogFragment.isAdded()) {
                                    mProgressDialogFragment.dismiss();
                                }
                                return;
                            }
                            defaultCustomerSource = customer.getSourceById(source);


                            // Sends the default source id, not the selected payment method id, to
                            // the backend.
                            sendStripeTokenToBackend(source);


                        }

                        @Override
                        public void onError(int i, String s, StripeError stripeError) {
                            if (mProgressDialogFragment.isAdded()) {
                                mProgressDialogFragment.dismiss();
                            }
                            IGIUtils.showPromptForTitleAndMessage("Error", s, getActivity());
                        }
                    });

                }else{

                    if (mProgressDialogFragment.isAdded()) {
                        mProgressDialogFragment.dismiss();
                    }
                }


            }
        }, new PaymentSessionConfig.Builder().build());
    }

    /**
     * Passes the source id to IGIManager.addStripeCard, closes the progress dialog when the reply
     * arrives, and on an error shows the first entry of its "errors" array.
     */
    private void sendStripeTokenToBackend(String source) {
        IGIManager.getInstance().addStripeCard(source, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object responseObject, JSONObject error) {

                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismiss();
                }

                if (error != null){
                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    @Override
    public void createEphemeralKey(String apiVersion, EphemeralKeyUpdateListener keyUpdateListener) {
        if (!mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.show(getActivity().getFragmentManager(), "progress");
        }

        // The signed-in user's access token authenticates the key request; onCreateView only
        // starts the CustomerSession when a user is present.
        String authToken = IGIManager.getInstance().currentUser.accessToken;

        IGIWebServicesClient.getInstance().createStripeEphemeralKey(authToken, apiVersion, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object error, JSONObject errorDescription, int statusCode) {

                final JSONObject parsed;
                if (errorDescription == null){

                    // On success the first callback argument carries the JSON response body, and
                    // its string form is what Stripe receives as the key.
                    parsed = (JSONObject) error;

                        keyUpdateListener.onKeyUpdate(parsed.toString());

                    // The progress dialog stays open here; it is closed later by the payment
                    // session callbacks or by the backend reply.
                    setupPaymentSession();
                    
                } else {

                    if (mProgressDialogFragment.isAdded()) {
                        mProgressDialogFragment.dismiss();
                    }

                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) errorDescription.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }


            }
        });

    }
}
