package com.synetra.meetings;

import static launch.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import app.call.CallManager;

import com.quaravel.roseslibrary.library.AppUtils;
import com.synetra.R;
import com.synetra.home.ui.ClsHomeScreenActivity;
import com.synetra.jivelibrary.meeting.MeetingView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import launch.AppStart;

@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills a meeting form and sends it; the form's clicks count only a second after it opened. */
    static Intent submit(Activity form) throws InterruptedException {
        Thread.sleep(1100);
        form.findViewById(R.id.submitIv).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        return shadowOf(form).getNextStartedActivity();
    }

    static MeetingView meeting(int index) {
        return MeetingManager.getInstance().getMeetingController().getMeetings().get(index);
    }

    /** The screen of the index-th open meeting (its tab). */
    static View panel(int index) {
        return meeting(index).initAndGetMeetingView();
    }

    /** The text of the first shown TextView under view whose text contains part, or null. */
    static String shown(View view, String part) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(part)) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String found = shown(((ViewGroup) view).getChildAt(i), part);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the shown view whose text is exactly text (the n-th one, in view order). */
    static void click(View view, String text, int n) {
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(view, text, found);
        AppStart.tap(found.get(n));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first of the screen's windows (its popups and menus among them) that matches. */
    static View window(Activity screen, java.util.function.Predicate<View> matches) {
        return org.robolectric.shadows.ShadowWindowManagerImpl.class.cast(org.robolectric.shadow.api.Shadow.extract(
                screen.getWindowManager())).getViews().stream().filter(matches).findFirst().get();
    }

    static void collect(View view, String text, java.util.List<View> found) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** The meetings screen that home's Meetings entry opened for Ann, signed in from the start. */
    static ClsMeetingStartupActivity meetings;

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        MeetingManager.resetInstance();
        CallManager.resetInstance();
        ClsHomeScreenActivity home = AppStart.home("ann@example.org", "Ann", "secret1");
        AppStart.menu(home, "Meetings");
        meetings = AppStart.next(home, ClsMeetingStartupActivity.class);
    }

    /** The call engine leaves the dialogue server as the app's task removal has it leave, then the stand-in stops. */
    @After
    public void stopBackend() throws InterruptedException {
        CallManager.getInstance().hangUp();
        Thread.sleep(400);
        Backend.stop();
    }

    /** The form that the meetings screen's button opens. */
    static <T extends Activity> T form(int button, Class<T> type) throws InterruptedException {
        meetings.findViewById(button).performClick();
        return AppStart.next(meetings, type);
    }

    /** Ann starts a meeting; Bob joins it by its number and password; each sees the other. */
    public static String startMeeting(String topic, String password) throws Exception {
        ClsStartMeetingActivity start = form(R.id.startMeetingButton, ClsStartMeetingActivity.class);
        type(start, R.id.topicNameEdtTxt, topic);
        type(start, R.id.pswdEdtTxt, password);
        type(start, R.id.nameEdtTxt, "Ann");
        ClsJiveMeetingActivity screen = Robolectric.buildActivity(ClsJiveMeetingActivity.class, submit(start)).setup().get();
        waitFor(() -> shown(screen.getWindow().getDecorView(), topic + "  #") != null);
        String title = shown(screen.getWindow().getDecorView(), topic + "  #");
        return title.substring(title.indexOf('#') + 1);
    }

    public static ClsJiveMeetingActivity joinMeeting(String number, String password) throws Exception {
        ClsJoinMeetingActivity join = form(R.id.joinMeetingButton, ClsJoinMeetingActivity.class);
        type(join, R.id.meetingIdEdtTxt, number);
        type(join, R.id.pswdEdtTxt, password);
        type(join, R.id.nameEdtTxt, "Bob");
        return Robolectric.buildActivity(ClsJiveMeetingActivity.class, submit(join)).setup().get();
    }

    /** The host ends the meeting: both tabs close, and the completed meeting can't be joined again. */
    @Test
    public void endAndCompleteMeeting() throws Exception {
        String number = startMeeting("Q3 Review", "");
        ClsJiveMeetingActivity screen = joinMeeting(number, "");
        waitFor(() -> shown(screen.getWindow().getDecorView(), "Ann") != null);
        assertFalse(meeting(0).getMeetingController().isPrivateCall());
        MeetingManager.getInstance().getMeetingController().getMeetings().get(0).showCloseConfirm();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 40 && MeetingManager.getInstance().getMeetingController() != null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        assertEquals(null, MeetingManager.getInstance().getMeetingController());
        assertTrue(screen.isFinishing());
        ClsJoinMeetingActivity join = form(R.id.joinMeetingButton, ClsJoinMeetingActivity.class);
        type(join, R.id.meetingIdEdtTxt, number);
        type(join, R.id.nameEdtTxt, "Cy");
        Thread.sleep(1100);
        join.findViewById(R.id.submitIv).performClick();
        waitFor(() -> join.findViewById(R.id.submitIv).isEnabled());
        assertEquals("Meeting Id or Password is not correct.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Ann and Bob in one meeting, Bob's tab in front; the screen that shows both tabs. */
    static ClsJiveMeetingActivity annAndBob() throws Exception {
        ClsJiveMeetingActivity screen = joinMeeting(startMeeting("Weekly", "pw"), "pw");
        waitFor(() -> shown(panel(0), "Bob") != null && shown(panel(1), "Ann") != null);
        return screen;
    }

    /** Bob and Ann write in the meeting's message box; each one's message list shows the other's text and name. */
    @Test
    public void meetingChat() throws Exception {
        annAndBob();
        // The message box takes a click a second after it opened.
        Thread.sleep(1100);
        meeting(1).getAvPanel().getEditText().setText("Hello all");
        panel(1).findViewById(R.id.sendButton).performClick();
        waitFor(() -> shown(panel(0).findViewById(R.id.meetingMessages), "Hello all") != null);
        assertEquals("Bob", shown(panel(0).findViewById(R.id.meetingMessages), "Bob"));
        meeting(0).getAvPanel().getEditText().setText("Hi Bob");
        panel(0).findViewById(R.id.sendButton).performClick();
        waitFor(() -> shown(panel(1).findViewById(R.id.meetingMessages), "Hi Bob") != null);
        assertEquals("Ann", shown(panel(1).findViewById(R.id.meetingMessages), "Ann"));
    }

    /** Bob mutes: Ann sees him muted; with a wired headset in, he switches his audio to the speaker. */
    @Test
    public void muteAndSwitchDevice() throws Exception {
        ClsJiveMeetingActivity screen = annAndBob();
        click(panel(1), "Mute", 0);
        waitFor(() -> shown(panel(0), "Bob (muted)") != null);
        assertEquals("Unmute", shown(panel(1), "Unmute"));
        android.media.AudioManager audio = screen.getSystemService(android.media.AudioManager.class);
        audio.setSpeakerphoneOn(false);
        java.util.List<android.media.AudioDeviceInfo> devices = new java.util.ArrayList<>();
        for (int type : new int[]{android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET}) {
            devices.add(org.robolectric.shadows.AudioDeviceInfoBuilder.newBuilder().setType(type).build());
        }
        shadowOf(audio).setOutputDevices(devices);
        click(panel(1), "Audio device", 0);
        click(window(screen, v -> v.findViewById(app.chat.ViewIds.layoutHeadset) != null), "Speaker", 0);
        assertTrue(audio.isSpeakerphoneOn());
    }

    /** Ann calls Bob privately: his phone rings with a notification, he accepts, Ann hears so. */
    @Test
    public void privateCallRingsAndIsAccepted() throws Exception {
        ClsJiveMeetingActivity screen = annAndBob();
        // Ann opens Bob's menu in her participant list and picks a private call.
        androidx.recyclerview.widget.RecyclerView members = panel(0).findViewById(R.id.participantRecycler);
        for (int i = 0; i < members.getChildCount(); i++) {
            if ("Bob".equals(((TextView) members.getChildAt(i).findViewById(R.id.participantName)).getText().toString())) {
                members.getChildAt(i).findViewById(R.id.participantKickButton).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        click(window(screen, v -> shown(v, "Private Call") != null), "Private Call", 0);
        android.app.AlarmManager alarms = screen.getSystemService(android.app.AlarmManager.class);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = started(screen, com.synetra.meetings.privatecall.PrivateCallNotificationService.class);
        android.app.Notification notification = shadowOf(Robolectric.buildService(com.synetra.meetings.privatecall.PrivateCallNotificationService.class, ring)
                .create().startCommand(0, 1).get()).getLastForegroundNotification();
        com.synetra.meetings.privatecall.ClsPvtCallActivity call = Robolectric.buildActivity(com.synetra.meetings.privatecall.ClsPvtCallActivity.class,
                shadowOf(notification.fullScreenIntent).getSavedIntent()).setup().get();
        assertTrue(shown(call.getWindow().getDecorView(), "Private call from Ann") != null);
        // Back only reminds him to answer: the ringing call stays on screen.
        call.onBackPressed();
        assertFalse(call.isFinishing());
        call.findViewById(R.id.call_accept).performClick();
        waitFor(() -> shown(panel(0), "Bob accepted your private call.") != null);
        assertTrue(call.isFinishing());
    }

    /** The latest start of the given service, skipping the others started before. */
    static Intent started(Activity activity, Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(activity.getApplication()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A captured frame as the screen capture hands it on: a gzipped JPEG. */
    static byte[] frame() throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(bytes)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, gzip);
        }
        return bytes.toByteArray();
    }

    /** Bob shares his screen; Ann sees it in the meeting and opens it full screen. */
    @Test
    public void shareScreenAndViewFullScreen() throws Exception {
        ClsJiveMeetingActivity screen = annAndBob();
        click(panel(1), "Share screen", 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Stop sharing", shown(panel(1), "Stop sharing"));
        // The capture stand-in: the projection hands its frames to the capturer's callback.
        ((com.synetra.jivelibrary.screenshare.videoshare.ScreenCapturer) field(field(meeting(1).getMeetingController(),
                "screenShare"), "consentDialog")).getCallback().onFrame(frame());
        View shared = panel(0).findViewById(R.id.sharedScreen);
        waitFor(() -> shared.getVisibility() == View.VISIBLE);
        shared.performClick();
        com.synetra.jivelibrary.screenshare.ui.ClsFullScreenViewActivity full = Robolectric.buildActivity(
                com.synetra.jivelibrary.screenshare.ui.ClsFullScreenViewActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.ImageView) full.findViewById(R.id.imageView)).getDrawable() != null);
        click(panel(1), "Stop sharing", 0);
        assertEquals("Share screen", shown(panel(1), "Share screen"));
    }

    /** Bob sends two files from his message box's attach popup; each arrives whole on Ann's side, block by block. */
    @Test
    public void sendFileToMembers() throws Exception {
        ClsJiveMeetingActivity screen = annAndBob();
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sendFile(screen, "notes.txt", 'a');
        // The second file leaves once Ann has confirmed the first.
        sendFile(screen, "plan.txt", 'A');
    }

    /** A file whose name has no extension is sent too: Bob keeps a copy, Ann's message list shows it and its blocks arrive whole. */
    @Test
    public void sendFileWithoutExtension() throws Exception {
        ClsJiveMeetingActivity screen = annAndBob();
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sendFile(screen, "README", 'r');
    }

    /** On a device set to Arabic, whose digits are not ASCII, a file still arrives whole. */
    @Test
    public void sendFileOnADeviceInArabic() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("ar"));
        try {
            ClsJiveMeetingActivity screen = annAndBob();
            shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            sendFile(screen, "notes.txt", 'a');
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    static void sendFile(ClsJiveMeetingActivity screen, String name, char first) throws Exception {
        byte[] content = attachFile(screen, name, first);
        // The sender keeps its own copy; the second one is Ann's, written from the blocks.
        for (int i = 0; i < 600 && copies(content) < 2; i++) Thread.sleep(50);
        assertEquals(2, copies(content));
    }

    /** Bob attaches a new file of the given name from his message box; Ann's message list shows it. Its content. */
    static byte[] attachFile(ClsJiveMeetingActivity screen, String name, char first) throws Exception {
        java.io.File file = new java.io.File(screen.getCacheDir(), name);
        byte[] content = new byte[3000];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (first + i % 26);
        java.nio.file.Files.write(file.toPath(), content);
        Thread.sleep(1100);
        panel(1).findViewById(R.id.attachButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View popup = window(screen, v -> v.findViewById(R.id.fileButton) != null);
        Thread.sleep(1100);
        popup.findViewById(R.id.fileButton).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(provide("com.example.documents", file)));
        waitFor(() -> shown(panel(0).findViewById(R.id.meetingMessages), name) != null);
        return content;
    }

    /** Bob picks a picture from his message box's gallery grid (the device's pictures); Ann receives it. */
    @Test
    public void sendGalleryPicture() throws Exception {
        java.io.File picture = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] content = java.nio.file.Files.readAllBytes(picture.toPath());
        // The device's pictures, as its media store lists them.
        provide(android.provider.MediaStore.AUTHORITY, picture);
        annAndBob();
        Thread.sleep(1100);
        panel(1).findViewById(R.id.attachmentsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.GridView grid = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        grid.getChildAt(0).performClick();
        waitFor(() -> shown(panel(0).findViewById(R.id.meetingMessages), "beach.png") != null);
        for (int i = 0; i < 600 && copies(content) < 2; i++) Thread.sleep(50);
        assertEquals(2, copies(content));
    }

    /** A content provider on the device serving one file, as a document picker or the media store does: its content URI. */
    static android.net.Uri provide(String authority, java.io.File file) {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(authority, new android.content.ContentProvider() {
            public boolean onCreate() { return true; }
            public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
                String[] columns = projection != null ? projection : new String[]{"_display_name", "_size", "_data"};
                android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    row[i] = columns[i].equals("_size") ? (Object) file.length() : columns[i].equals("_data") ? file.getAbsolutePath() : file.getName();
                }
                cursor.addRow(row);
                return cursor;
            }
            public String getType(android.net.Uri uri) { return null; }
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
            public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
            public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
        });
        android.net.Uri uri = android.net.Uri.parse("content://" + authority + "/" + file.getName());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** How many files under the meeting files' directory hold exactly this content. */
    static long copies(byte[] content) throws Exception {
        try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(
                new java.io.File(com.quaravel.jivemsglib.lib.FileUtils.baseDir).toPath())) {
            return paths.filter(java.nio.file.Files::isRegularFile).filter(path -> {
                try {
                    return java.util.Arrays.equals(java.nio.file.Files.readAllBytes(path), content);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    /** Another member's account, and the call engine of his app on another device, under the account's number. */
    static app.call.MeetingManager otherApp(String email, String name) throws Exception {
        AppStart.account(email, name, "secret2");
        String number = backend.AccountRoutes.account(email).number;
        app.call.MeetingManager engine = new app.call.MeetingManager();
        engine.initialize(meetings, meetings, null, number, name, number, app.network.DataUtils.BASE_URL, "", "dev" + number, "Tablet", "jive", "App",
                "android", "", "dialoguephonemember", 30000);
        return engine;
    }

    /** Cy, on another device: the call engine of his app calls Ann; her phone is to ring once his meeting is up. */
    static app.call.MeetingManager cyCallsAnn() throws Exception {
        app.call.MeetingManager cy = otherApp("cy@example.org", "Cy");
        Thread.sleep(500);
        cy.startCallRequest(AppUtils.userId, "Ann", "community1");
        java.util.ArrayList<?> pending = (java.util.ArrayList<?>) field(cy, "pendingRequests");
        waitFor(() -> !pending.isEmpty());
        cy.retryPendingRequest(((app.dialogue.message.MeetingRequest) pending.get(0)).getId());
        android.app.AlarmManager alarms = meetings.getSystemService(android.app.AlarmManager.class);
        waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        return cy;
    }

    /** Cy calls Ann: her phone rings with the call's notification; she accepts and joins its meeting, a call. */
    @Test
    public void incomingCallRingsAndIsAccepted() throws Exception {
        app.call.MeetingManager cy = cyCallsAnn();
        android.app.AlarmManager alarms = meetings.getSystemService(android.app.AlarmManager.class);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = started(meetings, com.synetra.dialoguelogic.meetings.callnotification.CallNotificationService.class);
        android.app.Notification notification = shadowOf(Robolectric.buildService(
                com.synetra.dialoguelogic.meetings.callnotification.CallNotificationService.class, ring)
                .create().startCommand(0, 1).get()).getLastForegroundNotification();
        ClsJiveMeetingActivity call = Robolectric.buildActivity(ClsJiveMeetingActivity.class,
                shadowOf(notification.fullScreenIntent).getSavedIntent()).setup().get();
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Incoming call from Cy", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) ask).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(meetings).peekNextStartedActivity() != null);
        ClsJiveMeetingActivity meeting = Robolectric.buildActivity(ClsJiveMeetingActivity.class,
                shadowOf(meetings).getNextStartedActivity()).setup().get();
        waitFor(() -> shown(meeting.getWindow().getDecorView(), "Cy  #") != null);
        assertTrue(call.isFinishing());
        assertTrue(meeting(0).getMeetingController().isPrivateCall());
        cy.disconnect();
    }

    /** Cy stops calling before Ann answers: her phone stops ringing. */
    @Test
    public void ringingStopsWhenTheCallerStops() throws Exception {
        app.call.MeetingManager cy = cyCallsAnn();
        cy.sendCloseDecline((app.dialogue.message.MeetingRequest) ((java.util.ArrayList<?>) field(cy, "pendingRequests")).get(0));
        boolean[] stopped = {false};
        waitFor(() -> {
            Intent next = started(meetings, com.synetra.dialoguelogic.meetings.callnotification.CallNotificationService.class);
            return stopped[0] |= next != null && "ACTION_STOP_FOREGROUND_SERVICE".equals(next.getAction());
        });
        cy.disconnect();
    }

    /** Ann schedules a meeting on the start form; the form closes and the meeting that the dialogue server confirms is kept. */
    static ClsStartMeetingActivity schedule(String topic) throws Exception {
        ClsStartMeetingActivity start = form(R.id.startMeetingButton, ClsStartMeetingActivity.class);
        type(start, R.id.topicNameEdtTxt, topic);
        type(start, R.id.nameEdtTxt, "Ann");
        ((android.widget.CheckBox) start.findViewById(R.id.scheduleCheckBox)).setChecked(true);
        Thread.sleep(1100);
        start.findViewById(R.id.submitIv).performClick();
        waitFor(start::isFinishing);
        waitFor(() -> MeetingManager.getInstance().getRecords().size() == 1);
        return start;
    }

    /** Ann schedules a meeting: the dialogue server confirms it and the meeting is kept on the device. */
    @Test
    public void scheduleMeeting() throws Exception {
        ClsStartMeetingActivity start = schedule("Planning");
        app.dialogue.message.MeetingData kept = MeetingManager.getInstance().getRecords().get(0);
        assertEquals("Planning", kept.getMeetingName());
        assertEquals("Ann", kept.getMemberName());
        assertEquals(((TextView) start.findViewById(R.id.timeEdtTxt)).getText().toString(), kept.getTime());
        assertEquals(((TextView) start.findViewById(R.id.durationEdtTxt)).getText().toString(), kept.getDuration());
    }

    /** Bob asks to join the meeting Ann scheduled: the dialogue server hands his request to Ann's device, where the kept meeting opens, she its host. */
    @Test
    public void joinRequestOpensScheduledMeetingAsHost() throws Exception {
        schedule("Planning");
        app.dialogue.message.MeetingData kept = MeetingManager.getInstance().getRecords().get(0);
        app.call.MeetingManager bob = otherApp("bob@example.org", "Bob");
        // Bob's app asks as CallManager.requestCall has its engine ask.
        bob.sendUpdate(kept.getMeetingId(), "join", bob.getLocalId(), bob.getCommunityId());
        waitFor(() -> shadowOf(meetings).peekNextStartedActivity() != null);
        Intent open = shadowOf(meetings).getNextStartedActivity();
        com.synetra.meetings.info.MeetingInitData init = (com.synetra.meetings.info.MeetingInitData) open.getSerializableExtra("clsInitiateMeetingData");
        assertEquals(kept.getMeetingId(), init.meetingId);
        assertEquals("host", init.role);
        ClsJiveMeetingActivity screen = Robolectric.buildActivity(ClsJiveMeetingActivity.class, open).setup().get();
        waitFor(() -> shown(screen.getWindow().getDecorView(), "Planning  #") != null);
        bob.disconnect();
    }
}
