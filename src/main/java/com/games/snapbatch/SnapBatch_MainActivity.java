/*
 * Hosts the app's main screen: a navigation drawer plus one swappable content fragment in
 * R.id.main_group, chosen by the app status stored through SnapBatch_GamesHelper. Drawer picks,
 * resumes and refresh callbacks all go through UpdateMainList, which starts the AsyncTask for the
 * current status. Each task does its HTTP request and Gson parsing on a background thread, then on
 * the UI thread replaces the content with a result fragment or a no-result fragment. The activity
 * also toggles a notification overlay (tracked by the shared static NotificationOpen flag),
 * uploads a profile photo picked from the camera or gallery, logs out, and stays bound to
 * GcmIntentService while the service holds a reference back to it.
 */
package com.games.snapbatch;

import static com.games.snapbatch.SnapBatch_GamesHelper.GenerateUrl;
import static com.games.snapbatch.SnapBatch_GamesHelper.GetAppStatus;
import static com.games.snapbatch.SnapBatch_Place_Status.AWAITINGGAMES;
import static com.games.snapbatch.SnapBatch_Place_Status.COMPLETEEVENTS;
import static com.games.snapbatch.SnapBatch_Place_Status.NEWGAMES;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SnapBatch_MainActivity extends FragmentActivity implements
        SnapBatch_NavigationDrawerFragment.NavigationDrawerCallbacks, SnapBatch_GameArrayAdapter.ClickedGameAction,
        SnapBatch_NoResultFragment.OnNoResultsPullDownCallBacks,
        SnapBatch_GameListFragment.GameListRefreshCallBacks,
        SnapBatch_LeaderboardListFragment.LeaderboardCallBacks {

    /**
     * Every replace into R.id.main_group passes this tag, so the current main fragment is
     * registered under one name whatever its type.
     */
    final String _fragmentSnapBatchMain = "DYNAMIC_FRAGS";
    /**
     * Static, so it keeps its value across instances of this activity in the same process. It is
     * written only when a leaderboard load returns leaders. SetupTitleBar then shows it for the
     * LEADERBOARD status instead of the generic section title, until a later leaderboard load
     * overwrites it.
     */
    private static String _leaderboard_eventName;
    private SnapBatch_NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Set to the application context in onActivityResult just before the upload task starts; the
     * task reads its cache directory from here.
     */
    public Context _context;
    /**
     * Each worker field keeps the most recently started task of its kind. Every run creates a new
     * instance, because an AsyncTask can be executed only once.
     */
    private AsyncUpdateGameList _gameListWorker;
    private AsyncUpdateHomeScreen _homeScreenWorker;
    private AsyncUpdateLeaderboarList _leaderboardListWorker;
    private AsyncUpdateChallengeTask _challengeWorker;
    private AsyncUpdatePrizeListTask _prizeWorker;
    private AsyncLogoutWorker _logoutWorker;
    private AsyncMarkAll _markAllNotificationsAsReadWorker;
    /**
     * Set when the notification action item is clicked. Both notification tasks later write the
     * unread count into its title, so it must be set before either task finishes.
     */
    private MenuItem _notificationCountMenuItem;
    private AsyncAccountNotification _notificationWorker;
    private AsyncProfileImageUpload _profileImageWorker;

    /**
     * Set when the profile-image action is clicked; its icon is replaced with the downloaded photo
     * after a successful upload.
     */
    MenuItem _profileImageMenuItem;
    /**
     * File Uri passed to every camera app as EXTRA_OUTPUT. onActivityResult reads it back as the
     * image source when the result is judged to come from a camera.
     */
    private Uri outputFileUri;
    private CharSequence mTitle;
    /**
     * Copied from onActivityResult's local decision and read by AsyncProfileImageUpload to choose
     * between uploading the camera file and uploading the decoded gallery bitmap.
     */
    private Boolean isCamera;
    /**
     * Gallery bitmap decoded on the UI thread in onActivityResult. The upload task re-encodes it
     * as PNG into a cache file.
     */
    private Bitmap profileImage;

    /**
     * Set true as soon as the bind is requested, before any connection arrives. doUnbindService
     * uses it to decide whether there is a binding to undo.
     */
    boolean mIsBound;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private GcmIntentService mBoundService;

    /**
     * Called from every onStart; the matching doUnbindService call runs in onDestroy.
     */
    void doBindService() {
        // Bind to the GCM service explicitly by class.
        bindService(new Intent(this, GcmIntentService.class), mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Does nothing when no bind was requested, so extra calls are harmless.
     */
    void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        doBindService();
    }

    /**
     * The connection gives the service a direct reference to this activity, so the service can
     * call back into it while bound. The reference is cleared again when the connection is lost.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Connection established: take the local service object and register this activity with it.
            mBoundService = ((GcmIntentService.LocalBinder) service).getService();
            mBoundService.mainActivity = SnapBatch_MainActivity.this;
        }

        public void onServiceDisconnected(ComponentName className) {
            // Connection lost: unregister and drop the service reference.
            mBoundService.mainActivity = null;
            mBoundService = null;
            Toast.makeText(SnapBatch_MainActivity.this, "Disconnected", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The drawer fragment is declared in the layout and looked up by id, so the layout must
     * contain R.id.navigation_drawer and R.id.drawer_layout. mTitle starts as the activity's own
     * title; onSectionAttached can change it later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snapbatch_main_activity);

        mNavigationDrawerFragment = (SnapBatch_NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mTitle = getTitle();
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        Log.i("SnapBatchMainActivity", "OnCreate");
    }

    /**
     * Releases the service binding made in onStart.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        doUnbindService();
    }

    /**
     * Runs after the hosted fragments have resumed, so the fragment transactions started by
     * UpdateMainList happen on a fully resumed fragment manager. Each return to this screen
     * rebuilds the title bar and starts a fresh network load for the current status.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.i("SnapBatchMainActivity", "OnResume");
        SetupTitleBar();
        UpdateMainList();
    }

    /**
     * Maps a drawer position to a status ordinal. Positions 0 to 6 map one-to-one. Higher
     * positions skip one ordinal, so position 7 selects values()[8] and position 8 selects
     * values()[9]. A position beyond the enum's length minus two throws
     * ArrayIndexOutOfBoundsException. The status is stored first because both SetupTitleBar and
     * UpdateMainList read it back.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        if (position > 6) {
            SnapBatch_GamesHelper.SetAppStatus(this, SnapBatch_Place_Status.values()[position + 1]);
        } else {
            SnapBatch_GamesHelper.SetAppStatus(this, SnapBatch_Place_Status.values()[position]);
        }

        SetupTitleBar();
        UpdateMainList();
    }

    /**
     * When the notification overlay is open, one back press both closes it and still performs the
     * default back action through super.
     */
    public void onBackPressed(){
        if(SnapBatch_GamesHelper.NotificationOpen)
        {
            CloseNotifications();
        }
        super.onBackPressed();
    }

    /**
     * Reloads only while the new-games list is on screen; for any other status the call has no
     * effect.
     */
    public void RefreshNewGames() {
        if (SnapBatch_GamesHelper.GetAppStatus(this) == SnapBatch_Place_Status.NEWGAMES) {
            UpdateMainList();
        }
    }

    /**
     * Numbers 1 to 5 map to the section titles; any other number leaves mTitle unchanged.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.title_section1);
                break;
            case 2:
                mTitle = getString(R.string.title_section2);
                break;
            case 3:
                mTitle = getString(R.string.title_section3);
                break;
            case 4:
                mTitle = getString(R.string.title_section4);
                break;
            case 5:
                mTitle = getString(R.string.title_section5);
                break;
        }
    }

    /**
     * The profile-image item opens the image chooser. Any other item is treated as the
     * notification toggle: it fetches and opens the overlay when closed, or closes it when open.
     * The clicked item is saved first because the async tasks update it later.
     */
    @Override
    public void omActionMenuItemClick(MenuItem item, ListView drawer) {
        int id = item.getItemId();
        if (id == R.id.action_user_profileimage) {
            _profileImageMenuItem = item;
            openImageIntent();
        } else {
            if (SnapBatch_GamesHelper.NotificationOpen == false) {
                _notificationCountMenuItem = item;
                _notificationWorker = new AsyncAccountNotification();
                _notificationWorker.execute();
            } else {
                CloseNotifications();
            }
        }

    }

    /**
     * Expects the fragment that AsyncAccountNotification added under the tag "overlay" to still be
     * attached, which is why every caller checks NotificationOpen before calling. Hiding the
     * container and clearing the flag afterwards lets the next toggle start a new fetch.
     */
    private void CloseNotifications() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragmentManager.findFragmentByTag("overlay")).commit();
        findViewById(R.id.overlay_fragment_container).setVisibility(View.INVISIBLE);
        SnapBatch_GamesHelper.NotificationOpen = false;
    }

    /**
     * Builds one chooser whose main entry is a gallery GET_CONTENT pick, plus one explicit capture
     * intent for each activity that handles ACTION_IMAGE_CAPTURE. Every camera entry is told to
     * write to the same outputFileUri. Request code 32 is the value onActivityResult checks.
     */
    private void openImageIntent() {
        // Determine Uri of camera image to save.
        final File root = new File(Environment.getExternalStorageDirectory(), "sb_profile.PNG");
        outputFileUri = Uri.fromFile(root);
        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            // Setting the component explicitly makes each camera activity appear as its own entry
            // in the chooser instead of a second nested chooser.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, 32);
    }

    /**
     * Only a successful result for request 32 is handled; a cancelled or failed pick leaves every
     * field as it was and starts no upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == 32) {
                // This local decides the branch below; the field of the same name gets a copy so
                // the background upload can read it later.
                final boolean isCamera;
                // Camera apps given EXTRA_OUTPUT write to that file, and a null result Intent is
                // taken to mean a capture. Non-null data counts as a capture only when its action
                // is ACTION_IMAGE_CAPTURE; a gallery pick has no such action and takes the
                // content-Uri path.
                if (data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }
                Uri selectedImageUri = null;
                if (isCamera) {
                    selectedImageUri = outputFileUri;
                    this.isCamera = true;
                    _context = getApplicationContext();
                } else {
                    this.isCamera = false;
                    // The picked content Uri is opened and decoded right away on the UI thread,
                    // and the stream is closed once decoding ends.
                    Uri selectedImage = data.getData();
                    InputStream imageStream = null;
                    try {
                        imageStream = getContentResolver().openInputStream(selectedImage);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Bitmap bmp = BitmapFactory.decodeStream(imageStream);
                    if (imageStream != null) {
                        try {
                            imageStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stored before the null check. When decoding fails, a toast explains it and
                    // the return skips the upload, so the task never runs without a bitmap on this
                    // path.
                    profileImage = bmp;
                    if (bmp == null) {
                        Toast.makeText(this, "Could not open the selected image.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    _context = getApplicationContext();


                }
                // On the gallery path selectedImageUri is still null; the task uses profileImage
                // instead of the Uri in that case.
                _profileImageWorker = new AsyncProfileImageUpload();
                _profileImageWorker.execute(selectedImageUri);
            }
        }


    }

    /**
     * Inflates a fresh custom title view on every call and installs it, so the text always matches
     * the status stored at that moment. The font is loaded from assets each time as well. Statuses
     * without their own case, such as any not listed, show the new-games title through the default
     * branch.
     */
    @SuppressWarnings("deprecation")
    private void SetupTitleBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true); //enable it to display a
        // custom view in the action bar.
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.snapbatch_action_bar_login, null);
        TextView actionBarText = (TextView) v.findViewById(R.id.mytext);
        getActionBar().setCustomView(v);
        Typeface tfs = Typeface.createFromAsset(this.getAssets(), "fonts/bignoodle.ttf");
        if (actionBarText != null)
            actionBarText.setTypeface(tfs, Typeface.NORMAL);

        switch (SnapBatch_GamesHelper.GetAppStatus(this)) {

            case HOME:
                actionBarText.setText(getString(R.string.title_section0));
                actionBar.setTitle(getString(R.string.title_section0));
                break;
            case NEWGAMES:
                actionBarText.setText(getString(R.string.title_section1));
                actionBar.setTitle(getString(R.string.title_section1));
                break;
            case TRIVIAPACK:
                actionBarText.setText(getString(R.string.title_section9));
                actionBar.setTitle(getString(R.string.title_section9));
                break;
            case AWAITINGGAMES:
                actionBarText.setText(getString(R.string.title_section2));
                actionBar.setTitle(getString(R.string.title_section2));
                break;
            case COMPLETEEVENTS:
                actionBarText.setText(getString(R.string.title_section3));
                actionBar.setTitle(getString(R.string.title_section3));
                break;
            case CHALLENGES:
                actionBarText.setText(getString(R.string.title_section4));
                actionBar.setTitle(getString(R.string.title_section4));
                break;
            // Shows the event name from the last non-empty leaderboard load when one exists,
            // falling back to the generic leaderboard title.
            case LEADERBOARD:
                if (_leaderboard_eventName == null) {
                    actionBarText.setText(getString(R.string.title_section5));
                    actionBar.setTitle(getString(R.string.title_section5));
                } else {
                    actionBarText.setText(_leaderboard_eventName);
                    actionBar.setTitle(_leaderboard_eventName);
                }
                break;
            case PRIZES:
                actionBarText.setText(getString(R.string.title_section_prize));
                actionBar.setTitle(getString(R.string.title_section_prize));
                break;
            default:
                actionBarText.setText(getString(R.string.title_section1));
                actionBar.setTitle(getString(R.string.title_section1));
                break;
        }

    }

    /**
     * Switches the action bar back to standard navigation with the built-in title visible, which
     * SetupTitleBar turns off.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }


    /**
     * Any rebuild of the options menu closes an open notification overlay first. The app menu is
     * inflated only while the drawer is closed; returning true makes that menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (SnapBatch_GamesHelper.NotificationOpen) {
            CloseNotifications();
        }

        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.snap_batch__main, menu);
            SetupTitleBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings and help each just start their activity; every other item falls through to the
        // super call at the end.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SnapBatch_SettingsActivity.class);
            startActivity(intent);

        } else if (id == R.id.action_logout) {
            // The server logout runs in the background, and its onPostExecute clears the stored
            // user and moves to the login screen. The Facebook session below is closed right away
            // on the UI thread, without waiting for that request.
            _logoutWorker = new AsyncLogoutWorker();
            _logoutWorker.execute();

            /**
             * Close the active Facebook session and clear its token
             */
            Session session = Session.getActiveSession();
            if (session != null) {
                Session.getActiveSession().closeAndClearTokenInformation();
            }

        } else if (id == R.id.action_help) {
            Intent helpIntent = new Intent(this, SnapBatch_HelpActivity.class);
            startActivity(helpIntent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Regular games open SnapBatch_GameActivity with the list of following games. Challenges open
     * SnapBatch_ChallengeActivity with the event id instead. The ArrayList is passed through the
     * Serializable overload of putExtra, so its elements must be serializable as well.
     */
    @Override
    public void onGameActionClick(boolean isChallenge, SnapBatch_GameListModel model, ArrayList<SnapBatch_NextGameModel> nextGames) {
        if (!isChallenge) {
            Intent gameIntent = new Intent(getApplicationContext(), SnapBatch_GameActivity.class);
            gameIntent.putExtra("gameID", model.gameID);
            gameIntent.putExtra("webGameType", model.webGameType);
            gameIntent.putExtra("nextGames", nextGames);
            startActivity(gameIntent);
        } else {
            Intent challengeIntent = new Intent(getApplicationContext(), SnapBatch_ChallengeActivity.class);
            challengeIntent.putExtra("gameID", model.gameID);
            challengeIntent.putExtra("webGameType", model.webGameType);
            challengeIntent.putExtra("eventID", model.eventID);
            startActivity(challengeIntent);
        }
    }

    /**
     * Chooses the loader for the stored status. The four list-type statuses share
     * AsyncUpdateGameList, which picks the request by status itself. A status with no branch here
     * starts nothing and leaves the current fragment in place.
     */
    private void UpdateMainList() {

        SnapBatch_Place_Status status = GetAppStatus(this);

        if (status == SnapBatch_Place_Status.HOME) {
            _homeScreenWorker = new AsyncUpdateHomeScreen();
            _homeScreenWorker.execute();
        } else if (status == NEWGAMES || status == AWAITINGGAMES || status == COMPLETEEVENTS || status == SnapBatch_Place_Status.TRIVIAPACK) {
            _gameListWorker = new AsyncUpdateGameList();
            _gameListWorker.execute();
        } else if (status == SnapBatch_Place_Status.LEADERBOARD) {
            _leaderboardListWorker = new AsyncUpdateLeaderboarList();
            _leaderboardListWorker.execute();
        } else if (status == SnapBatch_Place_Status.CHALLENGES) {
            _challengeWorker = new AsyncUpdateChallengeTask();
            _challengeWorker.execute();
        } else if (status == SnapBatch_Place_Status.PRIZES) {
            _prizeWorker = new AsyncUpdatePrizeListTask();
            _prizeWorker.execute();
        }

    }

    /**
     * Pull-down on the no-result screen reloads whatever status is current, so an empty screen can
     * recover once data exists.
     */
    @Override
    public void OnCallBack() {
        UpdateMainList();
    }

    @Override
    public void OnGameListPullDownRefresh() {
        UpdateMainList();
    }

    /**
     * Pull-up on the game list has no action; only pull-down reloads.
     */
    @Override
    public void OnGameListPullUpRefresh() {

    }

    @Override
    public void OnRefreshLeaderboard() {
        UpdateMainList();
    }

    /**
     * Builds a fresh dialog for each click and fills its fields from the clicked row's values.
     */
    @Override
    public void OnLeaderboarListItemClick(String username, int totalPoints, String dateJoined, float winningPercentage, String city, int challenges) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.snapbatch_leaderboard_leader_dialog);
        dialog.setTitle("Leader Stats");

        //Get Dialog Items
        TextView textUsername = (TextView) dialog.findViewById(R.id.leader_Username);
        TextView txtTotalPoints = (TextView) dialog.findViewById(R.id.leader_total_points);
        TextView txtDateJoined = (TextView) dialog.findViewById(R.id.leader_dateJoined);
        TextView txtWinningPercentage = (TextView) dialog.findViewById(R.id.leader_winning_percentage);
        TextView txtCity = (TextView) dialog.findViewById(R.id.leader_city);
        TextView txtNumberOfChallenges = (TextView) dialog.findViewById(R.id.leader_challenges);

        //Populate Items

        textUsername.setText("Username: " + username);
        txtTotalPoints.setText("Points Earned: " + String.valueOf(totalPoints));

        Date utcTime;
        try {

            // The pattern has no zone, so the text is read in the device's default time zone.
            // Parsing starts at the beginning and ignores trailing characters such as fractional
            // seconds. Text that does not match shows "Parse Error" in place of the date.
            utcTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateJoined);

            Calendar cal = Calendar.getInstance();
            cal.setTime(utcTime);


            // Calendar.MONTH is zero-based, hence the +1: a month field of 2 prints as 3. The date
            // is shown month/day/year without zero padding.
            txtDateJoined.setText("Member Since: " + String.valueOf(cal.get(Calendar.MONTH) + 1) + "/"
                    + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + "/"
                    + String.valueOf(cal.get(Calendar.YEAR)));
        } catch (ParseException e) {
            e.printStackTrace();

            txtDateJoined.setText("Parse Error");
        }

        // The cast truncates toward zero, so 66.9 prints as 66%.
        txtWinningPercentage.setText("Winning Percentage: " + String.valueOf((int)winningPercentage) + "%");

        txtCity.setText("City: " + city);

        txtNumberOfChallenges.setText("# of Challenges: " + String.valueOf(challenges));

        dialog.show();
    }

    /**
     * Uploads the chosen photo as a multipart "file" part with the stored user's bearer token. On
     * HTTP 200 the response body is read as the URL of the stored image. That image is downloaded,
     * re-encoded as PNG over sb_profile.PNG on external storage, and onPostExecute loads that file
     * as the menu icon. The result is false on a non-200 status or a caught I/O or protocol error.
     */
    public class AsyncProfileImageUpload extends AsyncTask<Uri, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            Toast.makeText(SnapBatch_MainActivity.this, "Upload Started!", Toast.LENGTH_LONG).show();
        }

        @Override
        protected Boolean doInBackground(Uri... params) {


            try {

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(GenerateUrl("accountphoto/upload",
                        "accountId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserID()));
                post.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetToken());
                MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
                multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                String realPath = "";
                // On the gallery path the bitmap is written as PNG into a cache file named "file"
                // and that file is uploaded. On the camera path nothing is written here; the
                // captured file itself is uploaded.
                File f = new File(_context.getCacheDir(), "file");
                if (isCamera == false) {
                    f.createNewFile();

                    Bitmap bitmap = profileImage;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                    byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();
                } else {
                    realPath = params[0].toString().replace("file://", "");
                }

                // Only isCamera decides the branch: the camera branch uploads the captured file,
                // and the else branch uploads the cache file written above.
                if (realPath != null && isCamera) {
                    File file = new File(realPath);
                    FileBody fileBody = new FileBody(file);
                    multipartEntity.addPart("file", fileBody);


                    post.setEntity(multipartEntity.build());


                    HttpResponse response = client.execute(post);
                    String str_response = EntityUtils.toString(response.getEntity());
                    if (response.getStatusLine().getStatusCode() == 200) {

                        // A JSON string body comes wrapped in double quotes; removing every quote
                        // character leaves the bare URL text.
                        URL url = new URL(str_response.replace("\"", ""));
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("User-agent", "Mozilla/4.0");

                        connection.connect();
                        InputStream input = connection.getInputStream();
                        Bitmap image = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();

// Get the external storage directory path
                        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

// Create a file to save the image
                        File file2 = new File(extStorageDirectory, "sb_profile.PNG");


                        FileOutputStream outStream = new FileOutputStream(file2);
                        image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Mirrors the camera branch step for step, except that the uploaded file is
                    // the cache copy of the gallery bitmap.
                    File file = f;
                    FileBody fileBody = new FileBody(file);
                    multipartEntity.addPart("file", fileBody);
                    post.setEntity(multipartEntity.build());

                    HttpResponse response = client.execute(post);
                    String str_response = EntityUtils.toString(response.getEntity());
                    if (response.getStatusLine().getStatusCode() == 200) {


                        URL url = new URL(str_response.replace("\"", ""));
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("User-agent", "Mozilla/4.0");

                        connection.connect();
                        InputStream input = connection.getInputStream();
                        Bitmap image = BitmapFactory.decodeStream(input);
                        input.close();
                        connection.disconnect();

// Get the external storage directory path
                        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

// Create a file to save the image
                        File file2 = new File(extStorageDirectory, "sb_profile.PNG");


                        FileOutputStream outStream = new FileOutputStream(file2);
                        image.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                        outStream.close();

                        return true;
                    } else {
                        return false;
                    }
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only after one of the catches above, so any network or file error counts as
            // a failed upload.
            return false;
        }

        /**
         * On success the icon is rebuilt from the file just saved, not from the bitmap in memory.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Get the external storage directory path
            if (aBoolean == false) {

                Toast.makeText(SnapBatch_MainActivity.this, "File not uploaded. Plese try another image in a different storage.", Toast.LENGTH_LONG).show();
            } else {
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                String pathName = extStorageDirectory + "/" + "sb_profile.PNG";
                Drawable image = Drawable.createFromPath(pathName);
                _profileImageMenuItem.setIcon(image);
            }
        }
    }


    /**
     * Loads the current user's game profile with the bearer token and, on HTTP 200, shows it in
     * SnapBatch_ProfileFragment. A null result covers a missing body, a non-200 status and any
     * caught exception. It only shows a toast and leaves the previous main fragment in place.
     */
    public class AsyncUpdateHomeScreen extends AsyncTask<Void, Void, SnapBatch_UserProfileModel> {

        /**
         * Each task builds its own progress dialog when the task object is created, with this
         * activity as the window context.
         */
        private ProgressDialog Dialog = new ProgressDialog(SnapBatch_MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Loading...");
            // Neither back nor an outside touch can dismiss it, so the screen stays blocked until
            // onPostExecute dismisses it.
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();
        }

        @Override
        protected SnapBatch_UserProfileModel doInBackground(Void... params) {


            HttpGet httpGet = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("api/game/gameprofile/" + SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserID()));
            httpGet.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetToken());
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String result;
                // A response without a body falls through to the final return null.
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    result = convertStreamToString(instream);
                    instream.close();
                    if (response.getStatusLine().getStatusCode() == 200) {
                        Gson gson = new Gson();
                        return gson.fromJson(result, SnapBatch_UserProfileModel.class);
                    } else {
                        return null;
                    }

                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(SnapBatch_UserProfileModel profileModel) {
            if (profileModel == null) {
                Toast.makeText(SnapBatch_MainActivity.this, "Error getting profile", Toast.LENGTH_LONG).show();
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // The fragment receives the status ordinal plus one as its section number, so
                // ordinal 0 becomes 1. commitAllowingStateLoss is used because the task can finish
                // after the activity has saved its state. There commit() would throw
                // IllegalStateException, while this variant applies the change and accepts that it
                // may be lost on restore.
                transaction.replace(R.id.main_group,
                        SnapBatch_ProfileFragment.NewInstance(
                                GetAppStatus(SnapBatch_MainActivity.this).ordinal() + 1,
                                profileModel, SnapBatch_MainActivity.this),
                        _fragmentSnapBatchMain);
                transaction.commitAllowingStateLoss();
            }
            Dialog.dismiss();
        }
    }

    /**
     * Fetches the game list for the current list-type status and shows it in
     * SnapBatch_GameListFragment. For new games only entries whose end time is still ahead are
     * kept. A failed request, an empty list or a fully filtered list all show the no-result
     * fragment with the NoResults text.
     */
    public class AsyncUpdateGameList extends AsyncTask<Void, Void, ArrayList<SnapBatch_GameListModel>> {

        private ProgressDialog Dialog = new ProgressDialog(SnapBatch_MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Loading...");
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();
        }

        @Override
        protected ArrayList<SnapBatch_GameListModel> doInBackground(Void... params) {

            HttpGet httpGet;
            // The status is read again here on the background thread, so it picks the query as it
            // stands when the request starts. Each list status differs only in path and query
            // parameter names.
            switch (GetAppStatus(SnapBatch_MainActivity.this)) {
                case NEWGAMES:
                    httpGet = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("game", "accountId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserID(), "teamId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserTeamID()));
                    break;
                case TRIVIAPACK:
                    httpGet = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("game/triviapack", "teamId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserTeamID(), "accountId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserID()));
                    break;
                case AWAITINGGAMES:
                    httpGet = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("game", "userId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserID(), "teamId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserTeamID()));
                    break;
                case COMPLETEEVENTS:
                    httpGet = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("game", "userId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserID(), "teamCodeId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserTeamID()));
                    break;
                // UpdateMainList starts this task only for the four statuses above, so this branch
                // runs only if the stored status changed before this point. It stores NEWGAMES
                // persistently and loads that list.
                default:
                    SnapBatch_GamesHelper.SetAppStatus(SnapBatch_MainActivity.this, NEWGAMES);
                    httpGet = new HttpGet(SnapBatch_GamesHelper.GenerateUrl("game", "accountId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserID(), "teamId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserTeamID()));
                    break;
            }
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String result;
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    result = convertStreamToString(instream);

                    if (response.getStatusLine().getStatusCode() == 200) {

                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type at
                        // runtime. A plain ArrayList.class would make Gson build map objects
                        // instead of SnapBatch_GameListModel items.
                        Type listOfTestObject = new TypeToken<ArrayList<SnapBatch_GameListModel>>() {
                        }.getType();

                        ArrayList<SnapBatch_GameListModel> list = gson.fromJson(result, listOfTestObject);
                        instream.close();
                        return list;
                    } else {
                        instream.close();
                        return null;
                    }

                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SnapBatch_GameListModel> gameListModels) {
            // Unlike the home screen, an error and an empty list look the same here: both show the
            // no-result fragment.
            if (gameListModels == null || gameListModels.size() == 0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.main_group,
                        SnapBatch_NoResultFragment.NewInstance(GetAppStatus(SnapBatch_MainActivity.this).ordinal() + 1, getString(R.string.NoResults)),
                        _fragmentSnapBatchMain);
                transaction.commitAllowingStateLoss();
            } else {

                ArrayList<SnapBatch_GameListModel> newGameListModel = new ArrayList<SnapBatch_GameListModel>();
                // Only the new-games status filters by time; the other list statuses show the
                // server list unchanged.
                if (GetAppStatus(SnapBatch_MainActivity.this) == NEWGAMES) {

                    for (SnapBatch_GameListModel model : gameListModels) {
                        long ts = System.currentTimeMillis();
                        Date localTime = new Date(ts);
                        Date utcTime;
                        try {
                            // The pattern has no zone, so this parse reads elapseTime as local
                            // wall time. Adding the device's current offset back turns it into the
                            // instant the text names in UTC. On a device at UTC+2, a value of
                            // 12:00 parses as 10:00 UTC, and adding two hours gives 12:00 UTC,
                            // which is 14:00 local. The offset used is the one in force now, not
                            // at the end time.
                            utcTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(model.elapseTime);
                            Date fromGmt = new Date(utcTime.getTime() + TimeZone.getDefault().getOffset(localTime.getTime()));
                            Date now = new Date();

                            // keep only games whose end time is still in the future
                            if (fromGmt.getTime() - now.getTime() > 0l) {
                                newGameListModel.add(model);
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Every new game has already ended. This path dismisses the dialog itself
                    // because the return skips the dismiss at the end of the method.
                    if (newGameListModel.size() < 1) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.main_group,
                                SnapBatch_NoResultFragment.NewInstance(GetAppStatus(SnapBatch_MainActivity.this).ordinal() + 1, getString(R.string.NoResults)),
                                _fragmentSnapBatchMain);
                        transaction.commitAllowingStateLoss();
                        Dialog.dismiss();
                        return;
                    }
                } else {
                    newGameListModel = gameListModels;
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.main_group,
                        SnapBatch_GameListFragment.NewInstance(GetAppStatus(SnapBatch_MainActivity.this).ordinal() + 1, newGameListModel, getApplicationContext()),
                        _fragmentSnapBatchMain);
                transaction.commitAllowingStateLoss();

            }
            Dialog.dismiss();
        }
    }

    /**
     * Requests page 1 of the leaderboard for the user's team and account. On success it shows the
     * leaders with the user's own position and points; otherwise it shows the no-result fragment
     * with the NoLeaderText string.
     */
    public class AsyncUpdateLeaderboarList extends AsyncTask<Void, Void, SnapBatch_LeaderboardModel> {

        private ProgressDialog Dialog = new ProgressDialog(SnapBatch_MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Loading...");
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();
        }

        @Override
        protected SnapBatch_LeaderboardModel doInBackground(Void... params) {

            HttpGet httpGet = new HttpGet(GenerateUrl("game",
                    "teamId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserTeamID(),
                    "accountId", SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserID(),
                    "leaderBoardpage", "1"));
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String result;
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    result = convertStreamToString(instream);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        Gson gson = new Gson();
                        SnapBatch_LeaderboardModel leaderboardModel = gson.fromJson(result, SnapBatch_LeaderboardModel.class);
                        instream.close();
                        return leaderboardModel;
                    } else {
                        instream.close();
                        return null;
                    }

                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(SnapBatch_LeaderboardModel leaderboardModel) {
            // Null (a failed request or non-200 status) and an empty Leaders array are both
            // treated as "no leaders".
            if (leaderboardModel == null || leaderboardModel.Leaders.length == 0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.main_group,
                        SnapBatch_NoResultFragment.NewInstance(GetAppStatus(SnapBatch_MainActivity.this).ordinal() + 1, getString(R.string.NoLeaderText)),
                        _fragmentSnapBatchMain);
                transaction.commitAllowingStateLoss();
            } else {
                // The title is stored and the title bar rebuilt before the fragment swap, so the
                // event name appears together with the list. The static field keeps showing it on
                // later visits to this status.
                _leaderboard_eventName = leaderboardModel.LeaderBoardTitle;
                SetupTitleBar();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.main_group,
                        SnapBatch_LeaderboardListFragment
                                .NewInstance(GetAppStatus(SnapBatch_MainActivity.this).ordinal() + 1, leaderboardModel.Leaders, leaderboardModel.MyPosition, leaderboardModel.MyPoints),
                        _fragmentSnapBatchMain);
                transaction.commitAllowingStateLoss();
            }
            Dialog.dismiss();
        }
    }

    /**
     * Loads page 1 of the user's challenges with the bearer token.
     */
    public class AsyncUpdateChallengeTask extends AsyncTask<Void, Void, SnapBatch_ChallengeModel> {

        private ProgressDialog Dialog = new ProgressDialog(SnapBatch_MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Loading...");
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();
        }


        @Override
        protected SnapBatch_ChallengeModel doInBackground(Void... params) {
            HttpGet httpGet = new HttpGet(GenerateUrl("gamechallenge",
                    "accountid",
                    SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserID(),
                    "page",
                    "1"));
            httpGet.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetToken());
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String result;
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    result = convertStreamToString(instream);

                    if (response.getStatusLine().getStatusCode() == 200) {
                        Gson gson = new Gson();

                        SnapBatch_ChallengeModel model = gson.fromJson(result, SnapBatch_ChallengeModel.class);
                        instream.close();
                        return model;
                    } else {
                        instream.close();
                        return null;
                    }
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * There is no empty or error screen here: the challenge fragment is always shown and
         * receives whatever came back, including null after a failed request. The fragment manager
         * is passed along for use inside that fragment.
         */
        @Override
        protected void onPostExecute(SnapBatch_ChallengeModel challengeModel) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.main_group,
                    SnapBatch_ChallengeMainListFragment.NewInstance(GetAppStatus(SnapBatch_MainActivity.this).ordinal() + 1, challengeModel, getApplicationContext(), fragmentManager),
                    _fragmentSnapBatchMain);
            transaction.commitAllowingStateLoss();
            Dialog.dismiss();
        }
    }

    /**
     * Loads the prize list for the event id taken from the user's team id, and shows either the
     * prize fragment or the no-result fragment with the NoPrizeText string.
     */
    public class AsyncUpdatePrizeListTask extends AsyncTask<Void, Void, SnapBatch_PrizeModel[]> {

        private ProgressDialog Dialog = new ProgressDialog(SnapBatch_MainActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Loading...");
            Dialog.setCancelable(false);
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();
        }


        @Override
        protected SnapBatch_PrizeModel[] doInBackground(Void... params) {
            // Stays null unless a 200 response parses to a non-null body. An exception, a non-200
            // status or a missing body all reach the no-result screen through the null.
            SnapBatch_PrizeModel[] models = null;
            HttpGet httpGet = new HttpGet(GenerateUrl("api/event/" + SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserTeamID() + "/prizes"));
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String result;
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    result = convertStreamToString(instream);

                    if (response.getStatusLine().getStatusCode() == 200) {
                        Gson gson = new Gson();

                        SnapBatch_PrizeMain model = gson.fromJson(result, SnapBatch_PrizeMain.class);
                        instream.close();
                        // Gson returns null for an empty body, so this guard turns that case into
                        // a null list instead of a dereference.
                        models = model != null ? model.PrizeList : null;
                    } else {
                        instream.close();
                    }
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return models;

        }

        @Override
        protected void onPostExecute(SnapBatch_PrizeModel[] prizeModels) {

            // Null and a zero-length array are treated alike.
            if (prizeModels == null || prizeModels.length == 0) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.main_group,
                        SnapBatch_NoResultFragment.NewInstance(GetAppStatus(SnapBatch_MainActivity.this).ordinal() + 1, getString(R.string.NoPrizeText)),
                        _fragmentSnapBatchMain);
                transaction.commitAllowingStateLoss();
            } else {

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.main_group,
                        SnapBatch_PrizeListFragment.NewInstance(GetAppStatus(SnapBatch_MainActivity.this).ordinal() + 1, prizeModels),
                        _fragmentSnapBatchMain);
                transaction.commitAllowingStateLoss();
            }
            Dialog.dismiss();
        }
    }

    /**
     * Sends the logout request with the bearer token and ignores the response. Request errors are
     * caught, so onPostExecute runs on every path and the local logout happens even if the server
     * call failed.
     */
    public class AsyncLogoutWorker extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            HttpPost httpPost = new HttpPost(GenerateUrl("api/Account/Logout/" + SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserID()));
            httpPost.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetToken());
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpPost);
                response.getEntity();

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Deletes the locally stored user before moving on, so the login screen starts with no
            // stored user data. finish() does not stop this method, so the login activity is still
            // started on the next line.
            SnapBatch_DBUserHandler userHandler = new SnapBatch_DBUserHandler(getApplicationContext());
            userHandler.DeleteContent();
            finish();
            Intent intent = new Intent(getApplicationContext(), SnapBatch_LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Posts the mark-as-read request for the stored account with the bearer token and ignores the
     * response.
     */
    public class AsyncMarkAll extends AsyncTask<Uri, Void, Void> {

        @Override
        protected Void doInBackground(Uri... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(GenerateUrl("Notification",
                        "accountID",
                        SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserID()));
                post.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetToken());
                client.execute(post);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The local count is reset to zero whatever the request returned, and the notification
            // menu item's title shows the new value.
            SnapBatch_GamesHelper.UnReadNotificationCount = 0;
            _notificationCountMenuItem.setTitle(String.valueOf(SnapBatch_GamesHelper.UnReadNotificationCount));
        }
    }


    /**
     * Fetches page 1 of the account's notifications. An empty list shows a toast and resets the
     * count. A non-empty list opens the overlay fragment. Both cases then post mark-all-as-read,
     * so each time the list is viewed, everything on the server counts as read.
     */
    public class AsyncAccountNotification extends AsyncTask<Void, Void, SnapBatch_NotificationModel[]> {

        @Override
        protected SnapBatch_NotificationModel[] doInBackground(Void... params) {
            HttpGet httpGet = new HttpGet(GenerateUrl("Notification",
                    "accountId",
                    SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetUserID(),
                    "page",
                    "1"));
            httpGet.addHeader("Authorization", "Bearer " + SnapBatch_DB_User.GetUser(SnapBatch_MainActivity.this).GetToken());
            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String result;
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    result = convertStreamToString(instream);
                    instream.close();
                    if (response.getStatusLine().getStatusCode() == 200) {
                        Gson gson = new Gson();

                        return gson.fromJson(result, SnapBatch_NotificationModel[].class);
                    } else {

                        return null;
                    }
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(SnapBatch_NotificationModel[] notificationModel) {
            // Only an empty array counts as "no notifications". A null result, which comes from a
            // failed request, non-200 status or missing body, shows an error and changes nothing.
            if (notificationModel == null) {
                Toast.makeText(SnapBatch_MainActivity.this, "Error getting notifications", Toast.LENGTH_LONG).show();
                return;
            }
            // An empty array skips the overlay, so NotificationOpen stays false and the next click
            // fetches again.
            if (notificationModel != null && notificationModel.length < 1) {
                Toast.makeText(SnapBatch_MainActivity.this, "No New Notifications Available", Toast.LENGTH_LONG).show();
                SnapBatch_GamesHelper.UnReadNotificationCount = 0;
                _notificationCountMenuItem.setTitle(String.valueOf(SnapBatch_GamesHelper.UnReadNotificationCount));

                _markAllNotificationsAsReadWorker = new AsyncMarkAll();
                _markAllNotificationsAsReadWorker.execute();

            } else {
                // Setting the flag lets back presses, menu rebuilds and the next action click go
                // through CloseNotifications.
                SnapBatch_GamesHelper.NotificationOpen = true;

                FragmentManager fragmentManager = getSupportFragmentManager();

                Fragment frag = SnapBatch_NotificationListFragment.NewInstance(GetAppStatus(SnapBatch_MainActivity.this).ordinal() + 1, notificationModel);

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Added rather than replaced, so the overlay sits above the main fragment without
                // removing it. The "overlay" tag is what CloseNotifications looks up.
                transaction.add(R.id.overlay_fragment_container,
                        frag,
                        "overlay");
                transaction.commitAllowingStateLoss();

                View v = findViewById(R.id.overlay_fragment_container);
                v.setVisibility(View.VISIBLE);
                _markAllNotificationsAsReadWorker = new AsyncMarkAll();
                _markAllNotificationsAsReadWorker.execute();
            }
        }
    }

    /**
     * A newline is appended after every line, including the last, so the result always ends in
     * "\n" when any text was read. A read error returns null, and the stream is always closed
     * here.
     */
    private static String convertStreamToString(InputStream is) {

        // With no charset given, the reader uses the platform default, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Queries the DATA column of the content Uri and returns its value from the first row, or null
     * when the query has no rows. The cursor is closed either way.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

}
