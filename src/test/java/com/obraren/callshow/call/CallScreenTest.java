/*
 * Drives the call screen as telecom would: the app's in-call service is bound, handed a recording
 * adapter and sent ParcelableCalls, and the test then builds the activities the service starts.
 * Helpers save themes, fire the video surface, move the clock a second at a time and register two
 * SIM accounts, while a contacts provider in this class names one number and the shadow media
 * player records each source played. The tests cover the theme chosen on ringing, answering and
 * the timer, the keypad, hanging up into the post-call pages, the background bubble and
 * notification, SIM display and choice, and the ad page closing on no fill.
 */
package com.obraren.callshow.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;
import com.google.gson.Gson;
import com.obraren.callshow.R;
import com.obraren.callshow.activity.CallActivity;
import com.obraren.callshow.activity.CallEndAdActivity;
import com.obraren.callshow.activity.CallEndedActivity;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.bean.BannerData;
import com.obraren.callshow.manager.BannerManager;
import com.obraren.callshow.media.CallTextureView;
import com.obraren.callshow.util.ThemeManager;
import com.obraren.callshow.view.InCallFloatView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * A call is driven the way telecom drives it: the app's CallService is bound, given an in-call
 * adapter that records what the app asks of the call, and fed ParcelableCalls.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
    /**
     * The only number the contacts provider names; every other number gets an empty cursor.
     */
    private static final String CONTACT = "13800000001";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Each request the app makes of telecom through the adapter, in order, as short strings such
     * as answer or dtmf 5.
     */
    private final List<String> telecom = new ArrayList<>();
    /**
     * Each data source a media player was asked to play, in order, so tests can tell which theme
     * video ran.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * The service's binder as telecom sees it; telecomSends pushes calls through it.
     */
    private IInCallService binder;

    @Before
    public void bindCallService() throws Exception {
        CallService service = Robolectric.setupService(CallService.class);
        // Robolectric's shadow gives the service a Phone on a dead adapter; without it the
        // service builds its Phone, and every Call, on the adapter telecom hands it below.
        ReflectionHelpers.setField(service, "mPhone", null);
        // Binding with the in-call service action returns the service's stub, and asInterface
        // gives the same interface telecom calls.
        binder = IInCallService.Stub.asInterface(service.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        // The default adapter ignores every request; only the four the tests check are recorded.
        binder.setInCallAdapter(new IInCallAdapter.Default() {
            @Override
            public void answerCall(String id, int videoState) {
                telecom.add("answer");
            }

            @Override
            public void disconnectCall(String id) {
                telecom.add("disconnect");
            }

            @Override
            public void playDtmfTone(String id, char digit) {
                telecom.add("dtmf " + digit);
            }

            @Override
            public void phoneAccountSelected(String id, PhoneAccountHandle account, boolean setDefault) {
                telecom.add("account " + account.getId());
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each source is accepted as 1000 ms of media with no preparation delay, so players
            // prepare without a file on disk.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        ProviderInfo contacts = new ProviderInfo();
        contacts.authority = ContactsContract.AUTHORITY;
        // Creates the contacts provider under the contacts authority so the screen's name lookups
        // reach it.
        Robolectric.buildContentProvider(Contacts.class).create(contacts);
    }

    /** Telecom adding (or updating) call "id" from number in the given state. */
    private void telecomSends(String id, int state, String number, boolean add) throws Exception {
        telecomSends(id, state, number, add, null);
    }

    /** The same, on the given SIM's account. */
    private void telecomSends(String id, int state, String number, boolean add, PhoneAccountHandle sim) throws Exception {
        // Child and conferenceable id lists are empty; the account handle stays null unless a SIM
        // is passed.
        ParcelableCall call = new ParcelableCall.ParcelableCallBuilder().setId(id).setState(state).setAccountHandle(sim)
                .setHandle(Uri.fromParts("tel", number, null)).setChildCallIds(Collections.emptyList())
                .setConferenceableCallIds(Collections.emptyList()).createParcelableCall();
        if (add) {
            binder.addCall(call);
        } else {
            binder.updateCall(call);
        }
        // Idling the main looper lets the service handle the call and start its activity before
        // the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next activity intent the application recorded as started, or null when none is
     * left.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ThemeData theme(String id, int type, String phoneNumber) {
        ThemeData theme = new ThemeData();
        theme.setId(id);
        theme.setType(type);
        theme.setTheme(true);
        theme.setPhoneNumber(phoneNumber);
        // Only the theme without a number is marked current, so a numberless call saves the
        // current theme and any other saves a contact theme.
        theme.setCurrentTheme(phoneNumber == null);
        ThemeManager.saveTheme(theme);
        return theme;
    }

    /** The TextureView gets its surface (the hardware does that on a phone). */
    private static void surfaceReady(CallActivity activity) {
        CallTextureView video = activity.findViewById(R.id.in_call_video);
        // Calls the listener the call screen installed, as the platform would once a surface
        // exists, so playback waiting on the surface can start.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The clock moves a second at a time, as the call timer's one-second chain expects. */
    private static void secondsPass(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private ActivityController<CallActivity> ringing() throws Exception {
        // Call 1 rings from CONTACT; the intent the service starts is used to build the call
        // screen.
        telecomSends("1", Call.STATE_RINGING, CONTACT, true);
        return Robolectric.buildActivity(CallActivity.class, nextStarted()).setup();
    }

    /** Rings, taps 接听; telecom answers: the "state" intent reaches the call screen. */
    private ActivityController<CallActivity> answered() throws Exception {
        ActivityController<CallActivity> call = ringing();
        // The tap only asks telecom to answer; the screen gets its state intent after telecom
        // reports the call active.
        call.get().findViewById(R.id.in_call_answer).performClick();
        assertEquals("answer", telecom.get(0));
        telecomSends("1", Call.STATE_ACTIVE, CONTACT, false);
        Intent state = nextStarted();
        assertTrue(state.hasExtra("state"));
        // The screen is already open, so the state intent reaches it through onNewIntent, as with
        // a running activity.
        call.newIntent(state);
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    @Test
    public void ringingCallPlaysTheContactsThemeElseTheCurrentOne() throws Exception {
        // Both a contact theme and a current theme are saved, so the first call has to pick the
        // contact's.
        ThemeData contactTheme = theme("c1", ThemeData.TYPE_VIDEO, CONTACT);
        theme("cur", ThemeData.TYPE_VIDEO, null);
        try (ActivityController<CallActivity> call = ringing()) {
            // The contacts provider turns CONTACT into 张三 on the ringing screen.
            assertEquals("张三", text(call.get(), R.id.in_call_name));
            surfaceReady(call.get());
            // Playback begins only once the surface is ready; the first source played is the
            // contact's video path.
            assertEquals(DataSource.toDataSource(ThemeManager.getContactVideoPath(contactTheme.getId())), played.get(0));

            // a second call rings from a number with no theme of its own
            telecomSends("2", Call.STATE_RINGING, "10086", true);
            // The second call's intent goes to the screen already open, which switches to the new
            // caller.
            call.newIntent(nextStarted());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("10086", text(call.get(), R.id.in_call_name));
            surfaceReady(call.get());
            // 10086 has no theme of its own, so the second source played is the current theme's
            // video.
            assertEquals(DataSource.toDataSource(ThemeManager.getCurrentVideoPath()), played.get(1));
        }
    }

    @Test
    public void callerWithoutContactThemeGetsTheCurrentImageElseNothing() throws Exception {
        try (ActivityController<CallActivity> call = ringing()) {
            // With no theme saved at all, the image is hidden and no surface listener is set, so
            // no video can start.
            assertEquals(View.GONE, call.get().findViewById(R.id.in_call_image).getVisibility());
            assertNull(call.get().<CallTextureView>findViewById(R.id.in_call_video).getSurfaceTextureListener());
        }
        theme("img", ThemeData.TYPE_WALLPAPER, null);
        // Built directly with a ring extra rather than through telecom; only the chosen image is
        // checked here.
        try (ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class,
                new Intent(app, CallActivity.class).putExtra("ring", true)).setup()) {
            ImageView image = call.get().findViewById(R.id.in_call_image);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertEquals(ThemeManager.getCurrentImagePath(),
                    shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
        }
    }

    @Test
    public void answeredCallShowsNameAndOneRunningTimer() throws Exception {
        try (ActivityController<CallActivity> call = answered()) {
            assertEquals("张三", text(call.get(), R.id.inCallPhoneNumberTv));
            assertEquals(View.GONE, call.get().findViewById(R.id.inCallCardNoTv).getVisibility());   // one SIM
            secondsPass(3);
            assertEquals("00:03", text(call.get(), R.id.inCallTimeTv));
            // a second "state" intent restarts the count; it must not start a second clock
            call.newIntent(new Intent(app, CallActivity.class).putExtra("state", true));
            secondsPass(2);
            // Counted from the restart: 2 more seconds read 00:02, where an uninterrupted count
            // would read 00:05.
            assertEquals("00:02", text(call.get(), R.id.inCallTimeTv));
        }
    }

    @Test
    public void keypadSendsDigitsToTheCall() throws Exception {
        try (ActivityController<CallActivity> call = answered()) {
            call.get().findViewById(R.id.in_call_keypad).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup keys = call.get().findViewById(R.id.keyboard_grid);
            // The grid runs row by row as 1 to 9, *, 0, #: index 4 is the key 5 and index 11 is #,
            // as the recorded tones show.
            keys.getChildAt(4).performClick();
            keys.getChildAt(11).performClick();
            // The answer from answered() stays first, so exactly the two tones follow it.
            assertEquals(List.of("answer", "dtmf 5", "dtmf #"), telecom);
            call.get().findViewById(R.id.keyboard_hide).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Hiding the keypad brings its open button back into view.
            assertTrue(call.get().findViewById(R.id.in_call_keypad).isShown());
        }
    }

    @Test
    public void hangingUpShowsTheEndedPageWithTheDuration() throws Exception {
        try (ActivityController<CallActivity> call = answered()) {
            // 65 seconds is 1 minute 5 seconds, so the ended page reads 通话时长 01:05.
            secondsPass(65);
            call.get().findViewById(R.id.inCallActionIv).performClick();
            assertEquals("disconnect", telecom.get(1));
            // Telecom's disconnect report, not the tap, finishes the screen and starts the
            // post-call pages.
            telecomSends("1", Call.STATE_DISCONNECTED, CONTACT, false);
            assertTrue(call.get().isFinishing());
            Intent ad = nextStarted();   // the post-call ad page over the ended page, closing on no fill
            assertEquals(CallEndAdActivity.class.getName(), ad.getComponent().getClassName());
            // With no banner config set, the ad page finishes right after setup.
            assertTrue(Robolectric.buildActivity(CallEndAdActivity.class, ad).setup().get().isFinishing());
            try (ActivityController<CallEndedActivity> ended =
                         Robolectric.buildActivity(CallEndedActivity.class, nextStarted()).setup()) {
                assertEquals("张三", text(ended.get(), R.id.call_ended_name));
                assertEquals("通话时长 01:05", text(ended.get(), R.id.call_ended_duration));
            }
        }
    }

    @Test
    public void backgroundCallShowsBubbleAndNotificationThatReturnToIt() throws Exception {
        try (ActivityController<CallActivity> call = answered()) {
            // Pausing and stopping sends the call screen to the background, where the bubble and
            // the notification appear.
            call.pause().stop();
            ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
            InCallFloatView bubble = (InCallFloatView) wm.getViews().stream()
                    .filter(v -> v instanceof InCallFloatView).findFirst().get();
            secondsPass(2);
            // The bubble shows the call's running time, 00:02 after two seconds in the background.
            assertEquals("00:02", bubble.getText().toString());
            Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(1001);
            assertEquals("正在通话", shown.extras.getString(Notification.EXTRA_TITLE));
            // The title is fixed and the text mirrors the timer, 00:02 here.
            assertEquals("00:02", shown.extras.getString(Notification.EXTRA_TEXT));
            // Only-alert-once lets the text change every second without alerting again each time.
            assertTrue((shown.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
            // targetSdk 31+ needs an explicit mutability flag
            assertTrue(shadowOf(shown.contentIntent).isImmutable());
            assertEquals(CallActivity.class.getName(),
                    shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
            // dismissed by the user, it stays away while the call goes on
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
            // A second passes after the cancel: the bubble moves to 00:03 while the notification
            // is not posted again.
            secondsPass(1);
            assertEquals("00:03", bubble.getText().toString());
            assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(1001));

            bubble.performClick();
            // Tapping the bubble starts the call screen; delivering that intent and resuming
            // brings the call back to the foreground.
            call.newIntent(nextStarted()).start().resume();
            assertFalse(wm.getViews().contains(bubble));
            assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(1001));
            // The screen's timer carries on from the bubble's count, 00:03, rather than
            // restarting.
            assertEquals("00:03", text(call.get(), R.id.inCallTimeTv));
        }
    }

    /** Two SIMs, 卡1 and 卡2, as call-capable accounts; the second one's handle. */
    private PhoneAccountHandle twoSims() {
        // Granted so the app may read the registered phone accounts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelecomManager tm = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle handle = null;
        for (String sim : new String[]{"卡1", "卡2"}) {
            handle = new PhoneAccountHandle(new android.content.ComponentName(app, CallService.class), sim);
            tm.registerPhoneAccount(PhoneAccount.builder(handle, sim).setIsEnabled(true).build());
        }
        // Both accounts are registered; the loop leaves handle on the last one, 卡2.
        return handle;
    }

    @Test
    public void panelOpeningOnASecondSimCallShowsItsCardNumber() throws Exception {
        // The active call is on 卡2, the second of the two SIMs.
        telecomSends("1", Call.STATE_ACTIVE, CONTACT, true, twoSims());
        try (ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class, nextStarted()).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, call.get().findViewById(R.id.inCallCardNoTv).getVisibility());
            // The second account shows as card number 2.
            assertEquals("2", text(call.get(), R.id.inCallCardNoTv));
        }
    }

    @Test
    public void simChoiceSelectsTheTappedAccount() throws Exception {
        twoSims();
        // A call waiting for an account makes the screen open a dialog to pick a SIM.
        telecomSends("1", Call.STATE_SELECT_PHONE_ACCOUNT, "10086", true);
        try (ActivityController<CallActivity> call =
                     Robolectric.buildActivity(CallActivity.class, nextStarted()).setup()) {
            RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
            // Rows follow registration order, so row 1 is 卡2.
            assertEquals("卡2", ((TextView) rows.getChildAt(1)).getText().toString());
            rows.getChildAt(1).performClick();
            // The tap selects 卡2 with telecom and requests nothing else.
            assertEquals(List.of("account 卡2"), telecom);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void postCallAdPageWaitsForTheAdThenClosesOnNoFill() {
        BannerData.BannerInfo slot = new Gson().fromJson("{\"redirectDto\":{\"redirectId\":\"a1\"}}",
                BannerData.BannerInfo.class);
        // The config under key 11 holds one banner with redirect id a1.
        BannerManager.getInstance().setBannerConfigs(java.util.Map.of("11", List.of(slot)));
        try (ActivityController<CallEndAdActivity> page = Robolectric.buildActivity(CallEndAdActivity.class).create()) {
            // Right after create the page is still waiting for the ad.
            assertFalse(page.get().isFinishing());
            shadowOf(Looper.getMainLooper()).idle();
            // Once the posted ad work has run and found no fill, the page finishes.
            assertTrue(page.get().isFinishing());
        }
        // Cleared so the shared manager carries no config into other tests.
        BannerManager.getInstance().setBannerConfigs(null);
    }

    /** The phone's contacts: one name for CONTACT. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The single value fits only a one-column projection, as addRow throws when the row's
            // length differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the lookup URI's last segment is matched, so CONTACT gets one row and any other
            // number an empty cursor.
            if (CONTACT.equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"张三"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
