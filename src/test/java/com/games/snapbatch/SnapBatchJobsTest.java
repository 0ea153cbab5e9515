/*
 * Walks the games module's jobs against the games server: signing in, starting from a stored
 * account, drawer sections, notifications, playing and skipping games, challenges, the profile
 * photo, settings and push messages. setUp resets the static user and notification state the
 * module keeps between screens, runs AsyncTask background work on the calling thread and binds the
 * push service so screens reach the same service object the tests call. Each job builds a screen,
 * drives it with clicks or direct listener calls, idles the main looper so posted results land,
 * then takes the recorded Intent with next and builds the screen it names. Server state is checked
 * afterwards by plain HTTP requests through body and status.
 */
package com.games.snapbatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belravel.nba.mobile.snapbatch.SnapBatchLauncherActivity;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import stubs.StubServer;

/**
 * The games module's jobs, each from its start (the splash screen, the login screen or a push payload),
 * against the games server stand-in (stubs.SnapBatchServer, seed stubs/data/snapbatch/seed.json).
 */
@RunWith(RobolectricTestRunner.class)
public class SnapBatchJobsTest {
    private Application app;
    /**
     * Created once per test; setUp binds it under its own component name, so a bindService call
     * for that component receives its binder.
     */
    private GcmIntentService pushService;

    @Before
    public void setUp() throws InterruptedException {
        StubServer.start();
        // background work of the AsyncTasks runs at once, their results arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // These statics live for the whole process, so a user or unread count left by one test
        // would leak into the next; they are reset before each test.
        SnapBatch_DB_User.GlobalUser = null;
        SnapBatch_GamesHelper.NotificationOpen = false;
        SnapBatch_GamesHelper.UnReadNotificationCount = 0;
        pushService = Robolectric.buildService(GcmIntentService.class).create().get();
        // With this binding the screens and the test act on one service instance, so a push
        // handled by the test reaches a bound screen.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GcmIntentService.class), pushService.onBind(null));
    }

    // ---- start and account ----

    @Test
    public void loginScreenStoresTheAccountAndStartsTheGames() {
        // With no stored user the splash screen is expected to start the login screen.
        Activity splash = Robolectric.buildActivity(SnapBatch_SplashScreenActivity.class).setup().get();
        idle();
        Activity login = Robolectric.buildActivity(SnapBatch_LoginActivity.class, next(splash, SnapBatch_LoginActivity.class)).setup().get();
        type(login, R.id.login_name, "fan@example.com");
        // A wrong password first: the toast and the still empty user table show that a failed
        // login stores nothing.
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_button).performClick();
        idle();
        assertEquals(login.getString(R.string.snapbatch_login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(new SnapBatch_DBUserHandler(app).getAllUsers().isEmpty());

        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        idle();
        // A good login starts the main games screen and finishes the login screen.
        next(login, SnapBatch_MainActivity.class);
        assertTrue(login.isFinishing());
        SnapBatch_DB_User stored = new SnapBatch_DBUserHandler(app).getAllUsers().get(0);
        // The stored user name differs from the email typed, so it is taken from the login reply,
        // and the team id is stored with it.
        assertEquals("lebronfan", stored.GetUserName());
        assertEquals("5", stored.GetUserTeamID());
    }

    @Test
    public void teamAppLauncherLogsTheStoredUserIn() {
        // A user stored as the login screen leaves one, so the launcher takes the stored-account
        // path.
        storeUser("lebronfan", "secret1");
        SnapBatchLauncherActivity launcher = Robolectric.buildActivity(SnapBatchLauncherActivity.class).setup().get();
        idle();
        SnapBatch_MainActivity main = Robolectric.buildActivity(SnapBatch_MainActivity.class, next(launcher, SnapBatch_MainActivity.class)).setup().get();
        idle();
        // The main screen's start stores a social app id and a push registration id; the
        // registration id is checked only by its prefix of package name and sender id.
        assertEquals("YOUR_APP_ID", app.getSharedPreferences("TeamFacebookID", 0).getString("fbid", null));
        String regid = app.getSharedPreferences(SnapBatch_Init.PREF_USER_GCM, Context.MODE_PRIVATE).getString(SnapBatch_Init.PROPERTY_REG_ID, "");
        assertTrue(regid.startsWith(app.getPackageName() + ":YOUR_GCM_SENDER_ID:"));
        SnapBatch_DB_User user = SnapBatch_DB_User.GlobalUser;
        assertEquals("1001", user.GetUserID());
        assertEquals("Casey", user.GetFirstName());
        // The unread count is set during start from the server's notifications for this user.
        assertEquals(2, SnapBatch_GamesHelper.UnReadNotificationCount);
        // The profile picture is written to external storage under a fixed file name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "sb_profile.PNG").exists());
        assertEquals("lebronfan", text(main, R.id.user_username));
        assertEquals("\u2605\u2605\u2605 Pro", text(main, R.id.user_gamestatus));
        assertEquals("3/7/2014", text(main, R.id.user_date_joined));
    }

    @Test
    public void startWithRefusedOrInactiveAccountGoesToLogin() {
        // A stored password the server refuses makes the splash screen delete the stored user and
        // send the player to login with a toast.
        storeUser("lebronfan", "changed");
        Activity splash = Robolectric.buildActivity(SnapBatch_SplashScreenActivity.class).setup().get();
        idle();
        next(splash, SnapBatch_LoginActivity.class);
        assertEquals("Failed authentication. Please login.", ShadowToast.getTextOfLatestToast());
        assertTrue(new SnapBatch_DBUserHandler(app).getAllUsers().isEmpty());

        // The second account is refused as inactive; the toast differs but the path to login is
        // the same.
        storeUser("gone_fan", "secret5");
        splash = Robolectric.buildActivity(SnapBatch_SplashScreenActivity.class).setup().get();
        idle();
        next(splash, SnapBatch_LoginActivity.class);
        assertEquals("You account is not active! Please contact SnapBatch Team", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutEndsTheSessionAndClearsTheUser() {
        SnapBatch_MainActivity main = startMain("courtside", "secret2");
        // The token is kept before log out so the server can be asked afterwards whether it still
        // takes it.
        String token = SnapBatch_DB_User.GlobalUser.GetToken();
        // A social session is opened so the log out can be seen closing it.
        Session.openActiveSession(main, true, null);
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertEquals(SnapBatch_HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Help only starts its screen; log out also finishes main and empties the user table.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        idle();
        next(main, SnapBatch_LoginActivity.class);
        assertTrue(main.isFinishing());
        assertNull(Session.getActiveSession());
        assertTrue(new SnapBatch_DBUserHandler(app).getAllUsers().isEmpty());
        // 401 shows the server no longer accepts the token once the user logged out.
        assertEquals(401, status("access/api/Account?userId=1002", token));
    }

    // ---- drawer sections ----

    @Test
    public void drawerSectionsShowTheirContent() {
        SnapBatch_MainActivity main = startMain("lebronfan", "secret1");
        // expected[i] is a text section i shows and titles[i] its action bar title; both arrays
        // follow the drawer's eight positions in order.
        String[] expected = {"lebronfan", "First Basket: 50pts", "Arena Trivia 1: 10pts", "Overtime?: 40pts",
                "Season Opener vs Boston", "courtside challenged you to First Basket for 50 points", "courtside", "Tonight vs Chicago"};
        String[] titles = {"My Profile", "New Games", "Trivia Pack", "Awaiting Results", "Completed Events", "Challenges", "Season Leaders", "Prizes"};
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        for (int position = 0; position < expected.length; position++) {
            // performItemClick with a null view runs the drawer's listener for that position as a
            // tap would.
            drawer.performItemClick(null, position, position);
            idle();
            assertTrue(expected[position], shows(main, expected[position]));
            assertEquals(titles[position], ((TextView) main.getActionBar().getCustomView()).getText().toString());
        }
        // The last section picked in the loop, position 7, is the stored app status afterwards.
        assertEquals(SnapBatch_Place_Status.PRIZES, SnapBatch_GamesHelper.GetAppStatus(main));
        // findText matches only shown views, so this text must not be visible in the prizes
        // section.
        assertFalse(shows(main, "Opening Tip"));

        // the leaderboard: my place, and a tap on a leader shows the leader's stats
        drawer.performItemClick(null, 6, 6);
        idle();
        assertEquals("2", text(main, R.id.myleader_position));
        ListView leaders = (ListView) main.findViewById(android.R.id.list);
        // Row 1 is the second leader; the dialog its tap opens names that leader.
        leaders.performItemClick(leaders.getChildAt(1), 1, 1);
        idle();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.leader_Username);
        assertEquals("Username: courtside", ((TextView) dialog).getText().toString());
    }

    @Test
    public void notificationsOverlayListsMarksReadAndOpensTheGame() {
        SnapBatch_MainActivity main = startMain("courtside", "secret2");
        Menu menu = menu(main);
        // The notifications item's title is the unread count, and opening the overlay resets it to
        // zero.
        assertEquals("2", menu.findItem(R.id.action_notifications).getTitle().toString());
        // Called with the menu built by menu(), so the title change shows on that same Menu
        // object.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_notifications));
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.overlay_fragment_container).getVisibility());
        assertEquals("0", menu.findItem(R.id.action_notifications).getTitle().toString());
        ListView list = (ListView) main.findViewById(R.id.overlay_fragment_container).findViewById(android.R.id.list);
        // The overlay list has no row views until it is laid out.
        layout(main);
        assertEquals("Overtime? is open: play now", ((TextView) list.getChildAt(0).findViewById(R.id.notification_message)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent game = next(main, SnapBatch_GameActivity.class);
        // The notification row hands its game id and web game type to the game screen.
        assertEquals("2006", game.getStringExtra("gameID"));
        assertEquals("poll", game.getStringExtra("webGameType"));

        // Back while the overlay is open hides it and clears NotificationOpen.
        main.onBackPressed();
        assertFalse(SnapBatch_GamesHelper.NotificationOpen);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.overlay_fragment_container).getVisibility());
    }

    // ---- games ----

    @Test
    public void playGameAndReportThroughTheBridge() {
        SnapBatch_MainActivity main = startMain("rookie_q", "secret4");
        // The first new game's play button starts it, with the other new games queued as
        // nextGames.
        pressOnFirstNewGame(main, R.id.play_game);
        Intent start = next(main, SnapBatch_GameActivity.class);
        assertEquals("2001", start.getStringExtra("gameID"));
        // nextGames lists the games after this one: two here, one after the next step.
        ArrayList<?> queued = (ArrayList<?>) start.getSerializableExtra("nextGames");
        assertEquals(2, queued.size());

        Activity game = Robolectric.buildActivity(SnapBatch_GameActivity.class, start).setup().get();
        idle();
        Menu menu = menu(game);
        WebView page = (WebView) game.findViewById(R.id.game_webview);
        // The page URL is GAME_BASE_URL, the game type as a path, then account and game ids as
        // query parameters.
        assertEquals(SnapBatch_GamesHelper.GAME_BASE_URL + "trivia/?embed=false&accountId=1004&gameId=2001", shadowOf(page).getLastLoadedUrl());
        // The page's script bridge is registered under the name Android; calling its methods here
        // acts as the page would.
        SnapBatch_WebInterface bridge = (SnapBatch_WebInterface) shadowOf(page).getJavascriptInterface("Android");
        bridge.UpdateTitle("50", "First Basket");
        // Allowing back for this game makes the next-game item visible; that item is held in a
        // static of SnapBatch_GamesHelper.
        bridge.UpdateAllowBackButton(true, "2001");
        idle();
        // The title joins game name and points as name - points pts.
        assertEquals("First Basket - 50 pts", game.getActionBar().getTitle().toString());
        assertTrue(SnapBatch_GamesHelper.InGameMenuNextButton.isVisible());
        // Next game starts the first queued game with the queue one shorter.
        menu.performIdentifierAction(R.id.action_next_game, 0);
        Intent second = next(game, SnapBatch_GameActivity.class);
        assertEquals("2002", second.getStringExtra("gameID"));
        assertEquals(1, ((ArrayList<?>) second.getSerializableExtra("nextGames")).size());

        // the second game ends on the page: skipped at the server, back to the new games
        game = Robolectric.buildActivity(SnapBatch_GameActivity.class, second).setup().get();
        // The second game screen is built from the second Intent, so the bridge below is that
        // screen's own.
        page = (WebView) game.findViewById(R.id.game_webview);
        ((SnapBatch_WebInterface) shadowOf(page).getJavascriptInterface("Android")).EndGame("2002");
        idle();
        // Ending the game from the page shows an expired toast before returning to main.
        assertEquals("Game Expired.", ShadowToast.getTextOfLatestToast());
        main = Robolectric.buildActivity(SnapBatch_MainActivity.class, next(game, SnapBatch_MainActivity.class)).setup().get();
        idle();
        // One game is still listed and another is gone, as the server's list now reads.
        assertTrue(shows(main, "First Basket: 50pts"));
        assertFalse(shows(main, "Halftime Lead: 30pts"));
    }

    @Test
    public void backInAGameAsksToSkipIt() {
        // Main is started only to log a user in; the game screen gets its Intent by hand.
        startMain("courtside", "secret2");
        Intent start = new Intent(app, SnapBatch_GameActivity.class).putExtra("gameID", "2001").putExtra("webGameType", "trivia");
        Activity game = Robolectric.buildActivity(SnapBatch_GameActivity.class, start).setup().get();
        WebView page = (WebView) game.findViewById(R.id.game_webview);
        // the platform hands the back key to the page's key listener
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog skip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to skip this question?", shadowOf(skip).getMessage().toString());
        // Confirming the skip tells the server, returns to main and finishes the game screen.
        skip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        next(game, SnapBatch_MainActivity.class);
        assertTrue(game.isFinishing());
        // The skipped game id, quoted, no longer appears in the account's game list.
        assertFalse(body("access/api/game?accountId=1002&teamId=5", null).contains("\"2001\""));
    }

    @Test
    public void completedEventOpensItsFinishedGames() {
        SnapBatch_MainActivity main = startMain("lebronfan", "secret1");
        // Position 4 is Completed Events.
        select(main, 4);
        ExpandableListView events = (ExpandableListView) main.findViewById(android.R.id.list);
        layout(main);
        // Group 0's click starts the finished games screen with the event id and changes the
        // stored status.
        events.performItemClick(events.getChildAt(0), 0, 0);
        Intent open = next(main, SnapBatch_FinishedGameActivity.class);
        assertEquals("300", open.getStringExtra("eventID"));
        assertEquals(SnapBatch_Place_Status.COMPLETEGAMES, SnapBatch_GamesHelper.GetAppStatus(main));

        Activity finished = Robolectric.buildActivity(SnapBatch_FinishedGameActivity.class, open).setup().get();
        idle();
        layout(finished);
        assertEquals("Season Opener vs Boston", finished.getActionBar().getTitle().toString());
        TextView won = findText(finished.getWindow().getDecorView(), "75 pts");
        TextView lost = findText(finished.getWindow().getDecorView(), "0 pts");
        // Won points show in green and lost points in red.
        assertEquals(android.graphics.Color.GREEN, won.getCurrentTextColor());
        assertEquals(android.graphics.Color.RED, lost.getCurrentTextColor());
        // Back from the finished games sets the status to completed events again.
        finished.onBackPressed();
        assertEquals(SnapBatch_Place_Status.COMPLETEEVENTS, SnapBatch_GamesHelper.GetAppStatus(main));
    }

    // ---- challenges ----

    @Test
    public void challengeAPlayerBeforeTheGame() {
        SnapBatch_MainActivity main = startMain("lebronfan", "secret1");
        // The first new game's challenge button starts the challenge screen for that game.
        pressOnFirstNewGame(main, R.id.challenge_game);
        Activity challenge = Robolectric.buildActivity(SnapBatch_ChallengeActivity.class, next(main, SnapBatch_ChallengeActivity.class)).setup().get();
        idle();
        layout(challenge);
        assertTrue(shows(challenge, "bench_mob"));
        assertFalse(shows(challenge, "rookie_q"));

        // The search box is found by its place in the layout: first child of the first child of
        // the challenge group.
        EditText search = (EditText) ((ViewGroup) ((ViewGroup) challenge.findViewById(R.id.challenge_group)).getChildAt(0)).getChildAt(0);
        // Typing filters the player list by name.
        search.setText("ben");
        idle();
        layout(challenge);
        assertFalse(shows(challenge, "courtside"));
        ListView players = (ListView) challenge.findViewById(android.R.id.list);
        players.performItemClick(players.getChildAt(0), 0, 0);
        AlertDialog send = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the opponent, the game and the points at stake.
        assertEquals("Challenge bench_mob to First Basket? The loser gives up 50 points.", shadowOf(send).getMessage().toString());
        send.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(challenge.getString(R.string.sent_challenge), ShadowToast.getTextOfLatestToast());
        assertEquals("2001", next(challenge, SnapBatch_GameActivity.class).getStringExtra("gameID"));
        // The server's game profile for this account now counts two challenges.
        assertTrue(body("access/api/game/gameprofile/1001", null).contains("\"NumberofChallenges\":2"));
    }

    @Test
    public void denyAndAcceptPendingChallenges() {
        SnapBatch_MainActivity main = startMain("bench_mob", "secret3");
        // Position 5 is Challenges.
        select(main, 5);
        ListView pending = (ListView) main.findViewById(android.R.id.list);
        // Rows are looked up by text after layout rather than by a fixed index.
        int row = row(pending, "rookie_q challenged you to Overtime? for 40 points");
        pending.performItemClick(pending.getChildAt(row), row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to challenge rookie_q? If rookie_q wins and you lose, you will lose 40 points off your total.",
                shadowOf(dialog).getMessage().toString());
        // Negative denies the challenge, and the row leaves the list once the reply is handled.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(-1, row(pending, "rookie_q challenged you to Overtime? for 40 points"));

        row = row(pending, "courtside challenged you to First Basket for 50 points");
        pending.performItemClick(pending.getChildAt(row), row, row);
        // Positive accepts and starts the challenged game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2001", next(main, SnapBatch_GameActivity.class).getStringExtra("gameID"));

        // an accept answered after the player left the challenges for the new games opens nothing
        row = row(pending, "courtside challenged you to Halftime Lead for 30 points");
        pending.performItemClick(pending.getChildAt(row), row, row);
        ArrayList<Runnable> accept = new ArrayList<>();
        // The accept's background work is held in a list instead of run, then the executor is
        // reset so the section change runs normally.
        ShadowPausedAsyncTask.overrideExecutor(accept::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        select(main, 1);
        // The held accept runs only after the player moved to position 1, so its result opens
        // nothing.
        accept.get(0).run();
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // The server's challenge list records one denied and one accepted challenge for this
        // account.
        String challenges = body("access/api/gamechallenge?accountid=1003&page=1", SnapBatch_DB_User.GlobalUser.GetToken());
        assertTrue(challenges, challenges.contains("rookie_q vs bench_mob: Overtime? (denied)"));
        assertTrue(challenges, challenges.contains("courtside vs bench_mob: First Basket (accepted)"));
    }

    // ---- profile photo and settings ----

    @Test
    public void changeTheProfilePhoto() throws IOException {
        SnapBatch_MainActivity main = startMain("courtside", "secret2");
        Menu menu = menu(main);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_user_profileimage));
        // The menu item starts a picker for a result; only its request code is checked.
        assertEquals(32, shadowOf(main).getNextStartedActivityForResult().requestCode);

        Uri picked = Uri.parse("content://media/external/images/1");
        // The picked image's content URI is served from a generated PNG.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        // The result arrives as if the picker returned the chosen image.
        shadowOf(main).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertEquals("Upload Started!", ShadowToast.getTextOfLatestToast());
        // The server's profile now holds a photo path with this account's id, and the menu icon
        // becomes a bitmap.
        assertTrue(body("access/api/game/gameprofile/1002", null).contains("photos/1002-"));
        assertTrue(menu.findItem(R.id.action_user_profileimage).getIcon() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void saveSettingsAndRefuseABadUsername() {
        SnapBatch_MainActivity main = startMain("bench_mob", "secret3");
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SnapBatch_SettingsActivity settings = Robolectric.buildActivity(SnapBatch_SettingsActivity.class, next(main, SnapBatch_SettingsActivity.class)).setup().get();
        idle();
        // Settings are filled from the server's account.
        EditTextPreference lastName = (EditTextPreference) settings.findPreference("settings_lastname");
        assertEquals("Ortiz", lastName.getText());
        assertEquals("@benchmob", ((EditTextPreference) settings.findPreference("settings_twitterHandle")).getText());

        // change calls the preference's listener directly and requires it to accept the value.
        change(lastName, "Ortiz-Diaz");
        Preference username = settings.findPreference("settings_username");
        // A name with a space and then a three-character name are each refused with their own
        // toast, so the stored name keeps its old value.
        assertFalse(username.getOnPreferenceChangeListener().onPreferenceChange(username, "ben ch"));
        assertEquals("Username cannot have spaces.", ShadowToast.getTextOfLatestToast());
        assertFalse(username.getOnPreferenceChangeListener().onPreferenceChange(username, "ben"));
        assertEquals("Username must be between 4 to 12 characters.", ShadowToast.getTextOfLatestToast());
        Preference email = settings.findPreference("settings_email");
        // An email without an at sign is refused.
        assertFalse(email.getOnPreferenceChangeListener().onPreferenceChange(email, "bench-at-example"));
        change((android.preference.CheckBoxPreference) settings.findPreference("settings_allow_offers"), true);

        // The server's account shows the accepted changes, while the refused user name never
        // reached it.
        String account = body("access/api/Account?userId=1003", SnapBatch_DB_User.GlobalUser.GetToken());
        assertTrue(account, account.contains("\"LastName\":\"Ortiz-Diaz\""));
        assertTrue(account, account.contains("\"Username\":\"bench_mob\""));
        assertTrue(account, account.contains("\"AllowOffers\":true"));
    }

    @Test
    public void settingsWithoutHandleOrZipStoreNoPromptText() {
        SnapBatch_MainActivity main = startMain("courtside", "secret2");
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SnapBatch_SettingsActivity settings = Robolectric.buildActivity(SnapBatch_SettingsActivity.class, next(main, SnapBatch_SettingsActivity.class)).setup().get();
        idle();
        // With no handle stored the summary shows prompt text; saving another field must not send
        // that prompt as a value.
        assertEquals("Enter your @handle", settings.findPreference("settings_twitterHandle").getSummary().toString());
        change(settings.findPreference("settings_lastname"), "Reyes");

        String account = body("access/api/Account?userId=1002", SnapBatch_DB_User.GlobalUser.GetToken());
        assertTrue(account, account.contains("\"LastName\":\"Reyes\""));
        assertFalse(account, account.contains("Enter your"));
    }

    // ---- push messages ----

    @Test
    public void pushMessagesOpenTheirScreens() {
        // Each row: push action, notification title, screen the tap opens, and the app status the
        // push stores.
        String[][] pushes = {
                {"GameChallenge", "New Challenge!", SnapBatch_MainActivity.class.getName(), "CHALLENGES"},
                {"GameLeaderBoard", "Leaderboard Update", SnapBatch_MainActivity.class.getName(), "LEADERBOARD"},
                {"AccountSettings", "SnapBatch Notification", SnapBatch_SettingsActivity.class.getName(), "NEWGAMES"},
                {"ReminderMessage", "Game Reminder", SnapBatch_MainActivity.class.getName(), "NEWGAMES"},
                {"NoobMessage", "Welcome Message", SnapBatch_MainActivity.class.getName(), "NEWGAMES"},
                {"MiaMessage", "We Miss You", SnapBatch_MainActivity.class.getName(), "NEWGAMES"},
                {"GameResults", "SnapBatch Message", SnapBatch_MainActivity.class.getName(), "NEWGAMES"},
        };
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String[] push : pushes) {
            // onHandleIntent runs the service's work on this thread, so the notification is posted
            // by the time it returns.
            pushService.onHandleIntent(push(push[0], "Tonight: " + push[0]));
            // Only notification 0 is read; cancelAll at the end of each round keeps it the one
            // just posted.
            Notification shown = shadowOf(manager).getAllNotifications().get(0);
            assertEquals(push[1], shadowOf(shown).getContentTitle().toString());
            assertEquals("Tonight: " + push[0], shadowOf(shown).getContentText().toString());
            // The content intent's saved Intent gives the screen the tap opens.
            Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(push[2], opens.getComponent().getClassName());
            assertEquals(push[3], SnapBatch_GamesHelper.GetAppStatus(app).name());
            manager.cancelAll();
        }
        // A Game push shows no notification; the unread count after all pushes so far is three.
        pushService.onHandleIntent(push("Game", "A game"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertEquals(3, SnapBatch_GamesHelper.UnReadNotificationCount);

        // the games are open (bound to the service): a push shows their new games
        SnapBatch_GamesHelper.SetAppStatus(app, SnapBatch_Place_Status.HOME);
        SnapBatch_MainActivity main = startMain("lebronfan", "secret1");
        assertTrue(shows(main, "lebronfan"));
        // A GameList push while main is bound refreshes the new games it shows once the looper is
        // idled.
        pushService.onHandleIntent(push("GameList", "New games are up"));
        idle();
        assertTrue(shows(main, "First Basket: 50pts"));

        // a challenge push as GCM delivers it: the app's receiver hands it to the service, whose notification opens the challenges
        manager.cancelAll();
        // Clearing started services makes the next started service the one this broadcast causes.
        shadowOf(app).clearStartedServices();
        // The broadcast carries the receive action the app's receiver listens for; the receiver
        // hands the push on by starting the service.
        app.sendBroadcast(push("GameChallenge", "courtside challenged you").setAction("com.google.android.c2dm.intent.RECEIVE"));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the service start without running it, so the recorded Intent is
        // handled by hand.
        pushService.onHandleIntent(started);
        Intent opens = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        SnapBatch_MainActivity challenges = Robolectric.buildActivity(SnapBatch_MainActivity.class, opens).setup().get();
        idle();
        assertTrue(shows(challenges, "courtside challenged you to First Basket for 50 points"));
    }

    // ---- helpers ----

    private SnapBatch_MainActivity startMain(String username, String password) {
        // Stores the user, lets the splash screen log in, requires it to start main and finish,
        // then builds main and idles so its loads land.
        storeUser(username, password);
        Activity splash = Robolectric.buildActivity(SnapBatch_SplashScreenActivity.class).setup().get();
        idle();
        Intent main = next(splash, SnapBatch_MainActivity.class);
        assertTrue(splash.isFinishing());
        SnapBatch_MainActivity activity = Robolectric.buildActivity(SnapBatch_MainActivity.class, main).setup().get();
        idle();
        return activity;
    }

    /** The local user as the login screen leaves it. */
    private void storeUser(String username, String password) {
        SnapBatch_DBUserHandler db = new SnapBatch_DBUserHandler(app);
        // Earlier rows are removed so the table holds exactly this one user.
        db.DeleteContent();
        SnapBatch_DB_User user = new SnapBatch_DB_User();
        user.SetUserName(username);
        user.SetPassword(password);
        user.SetIsFacebookLogin(false);
        user.SetUserTeamID("5");
        db.addTeam(user);
        // GlobalUser is cleared so the splash screen logs in from the stored row, not from a user
        // kept in memory.
        SnapBatch_DB_User.GlobalUser = null;
    }

    private static void select(SnapBatch_MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.navigation_drawer)).performItemClick(null, position, position);
        idle();
        // Laid out after the switch so the section's list has row views.
        layout(main);
    }

    /** Opens the first new game's row (a tap on the game) and presses one of its buttons. */
    private static void pressOnFirstNewGame(SnapBatch_MainActivity main, int button) {
        select(main, 1);
        ExpandableListView games = (ExpandableListView) main.findViewById(android.R.id.list);
        // The first group is expanded so its first child row exists as view 1, after the group's
        // own view 0.
        games.expandGroup(0);
        layout(main);
        games.getChildAt(1).findViewById(button).performClick();
    }

    private static Intent push(String action, String message) {
        Bundle extras = new Bundle();
        // sb_action picks the kind of push and sb_message becomes the notification text.
        extras.putString("sb_action", action);
        extras.putString("sb_message", message);
        return new Intent().putExtras(extras);
    }

    private static int row(ListView list, String text) {
        // Lays out the list's screen first, then returns the first row view holding the text, or
        // -1; this index counts child views, which equal adapter positions only while the list
        // shows its top.
        layout((Activity) list.getContext());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) return i;
        }
        return -1;
    }

    private static void change(Preference preference, Object value) {
        // Calls the listener as the preference screen would and fails if it refuses the value.
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
        idle();
    }

    private static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the Intent it returns, so each call sees the following
        // start; null means nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The options menu, built as the window builds it. */
    private static Menu menu(Activity activity) {
        // The PopupMenu only supplies an empty Menu; the activity's onCreatePanelMenu fills it
        // with its options.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private static void layout(Activity activity) {
        idle();
        View decor = activity.getWindow().getDecorView();
        // A fixed 480 by 1600 pixel size; lists create row views only during layout, so getChildAt
        // before this returns null.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 1600);
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity activity, String text) {
        layout(activity);
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    private static TextView findText(View view, String text) {
        // Only shown views match; the search goes depth first and returns the first exact match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A request to the games server stand-in, as the app would send it. */
    private static String body(String path, String token) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://localhost:8765/snapbatch/" + path).openConnection();
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            // The \A delimiter makes next() read the whole stream as one token; an empty body has
            // no token and gives an empty string.
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in).useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (IOException e) {
            // getInputStream throws for error statuses too, so any failed request reads as an
            // empty body.
            return "";
        }
    }

    private static int status(String path, String token) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://localhost:8765/snapbatch/" + path).openConnection();
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            // getResponseCode returns error statuses such as 401 without throwing; -1 means the
            // request itself failed.
            return c.getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }

    private static byte[] png() throws IOException {
        // An 8 by 8 image, all black as created, that ImageIO encodes to PNG bytes for the content
        // resolver.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
