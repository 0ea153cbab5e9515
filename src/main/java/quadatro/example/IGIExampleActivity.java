package quadatro.example;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.igotitinc.igilibraryv2.R;

import quadatro.fragments.IGIManagerCallback;
import quadatro.model.IGIManager;

import org.json.JSONObject;

/**
 * Example host of the library: initializes IGIManager with the API key and subdomain of the
 * settings, shows the events screen once the stored session and the company settings are loaded
 * (with the screen a tapped library notification names over it), and forwards activity results
 * (payment method selection) to the library.
 */
public class IGIExampleActivity extends AppCompatActivity {

    /** Set when the events screen is ready while the activity state is saved; shown on resume. */
    private boolean eventsScreenPending;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quadatro_example_activity);
        IGIManager.getInstance().initialize(getString(R.string.quadatro_example_api_key), IGIManager.QUADATRO_SANDBOX_MODE,
                getString(R.string.quadatro_example_subdomain), getApplicationContext(), new IGIManagerCallback() {
                    @Override
                    public void responseReceived(Object object, JSONObject error) {
                        if (error == null && savedInstanceState == null && !isFinishing()) {
                            if (getSupportFragmentManager().isStateSaved()) {
                                eventsScreenPending = true;
                            } else {
                                showEventsScreen();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (eventsScreenPending && !isFinishing()) {
            eventsScreenPending = false;
            showEventsScreen();
        }
    }

    private void showEventsScreen() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.quadatro_container, IGIManager.getInstance().getEventsFragment())
                .commit();
        showPushedScreen(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showPushedScreen(intent);
    }

    /** A tapped library notification starts the host with the push payload as extras: show the screen it names. */
    private void showPushedScreen(Intent intent) {
        Fragment pushed = IGIManager.IGI_NOTIFICATION_ACTION.equals(intent.getAction())
                ? IGIManager.getInstance().getFragmentForPushPayload(intent.getExtras()) : null;
        if (pushed != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.quadatro_container, pushed).addToBackStack(null).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IGIManager.getInstance().onIGIActivityResult(requestCode, resultCode, data);
    }
}
