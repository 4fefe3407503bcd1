package com.synetra.meetings;

import static com.synetra.meetings.MeetingJobsTest.shown;
import static com.synetra.meetings.MeetingJobsTest.type;
import static launch.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synetra.R;
import com.synetra.jivelibrary.screenshare.videoshare.ScreenDataReceiver;
import com.synetra.jivelibrary.screenshare.videoshare.ScreenDataSender;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.transfer.DataBlock;

@RunWith(RobolectricTestRunner.class)
public class MeetingRulesTest {

    @Before
    public void startBackend() throws Exception {
        new MeetingJobsTest().startBackend();
    }

    @After
    public void stopBackend() throws InterruptedException {
        new MeetingJobsTest().stopBackend();
    }

    /** A meeting needs a topic, then a name; nothing is sent without them. */
    @Test
    public void startFormNeedsTopicAndName() throws Exception {
        ClsStartMeetingActivity start = MeetingJobsTest.form(R.id.startMeetingButton, ClsStartMeetingActivity.class);
        TextView error = start.findViewById(R.id.errorMsgTV);
        start.submitMeeting();
        assertEquals("Enter Meeting topic.", error.getText().toString());
        type(start, R.id.topicNameEdtTxt, "Weekly");
        start.submitMeeting();
        assertEquals("Enter your name.", error.getText().toString());
        assertNull(org.robolectric.Shadows.shadowOf(start).getNextStartedActivity());
    }

    /** A member who joins without the screen and audio sockets gets no share or mute tools. */
    @Test
    public void toolsFollowTheJoinersSockets() throws Exception {
        String number = MeetingJobsTest.startMeeting("Weekly", "pw");
        ClsJoinMeetingActivity join = MeetingJobsTest.form(R.id.joinMeetingButton, ClsJoinMeetingActivity.class);
        ((CheckBox) join.findViewById(R.id.screenSktCheckBox)).setChecked(false);
        ((CheckBox) join.findViewById(R.id.audioSktCheckBox)).setChecked(false);
        type(join, R.id.meetingIdEdtTxt, number);
        type(join, R.id.pswdEdtTxt, "pw");
        type(join, R.id.nameEdtTxt, "Bob");
        Robolectric.buildActivity(ClsJiveMeetingActivity.class, MeetingJobsTest.submit(join)).setup();
        waitFor(() -> shown(MeetingJobsTest.panel(1), "Ann") != null);
        View bob = MeetingJobsTest.panel(1);
        assertNull(shown(bob, "Share screen"));
        assertNull(shown(bob, "Mute"));
        assertTrue(bob.findViewById(R.id.attachButton).isShown());
        assertTrue(shown(MeetingJobsTest.panel(0), "Share screen") != null);
    }

    /** Screen blocks come together into the newest frame whatever their order; older frames and the stop header. */
    @Test
    public void screenBlocksMakeTheNewestFrame() throws Exception {
        byte[] image = new byte[5000];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(image);
        }
        List<ArrayList<DataBlock>> frames = new ArrayList<>();
        ScreenDataSender sender = new ScreenDataSender(1200, 1, frames::add);
        sender.enqueue(zipped.toByteArray());
        sender.enqueue(zipped.toByteArray());
        waitFor(() -> frames.size() == 2);
        List<byte[]> shown = new ArrayList<>();
        int[] stops = {0};
        ScreenDataReceiver receiver = new ScreenDataReceiver(1200, new ScreenDataReceiver.ReceiveCallback() {
            public void onData(byte[] data) { shown.add(data); }
            public void onStart() { }
            public void onStop() { stops[0]++; }
        });
        ArrayList<DataBlock> second = frames.get(1);
        Collections.reverse(second);
        for (DataBlock block : second) receiver.onData(block.getData());
        for (DataBlock block : frames.get(0)) receiver.onData(block.getData());
        assertEquals(1, shown.size());
        assertTrue(java.util.Arrays.equals(image, shown.get(0)));
        byte[] stop = new byte[15];
        stop[0] = '0';
        receiver.onData(stop);
        assertEquals(1, stops[0]);
    }

    /** A phone call on Bob's device mutes him in the meeting; Ann sees it. */
    @Test
    public void phoneCallMutesTheMeeting() throws Exception {
        ClsJiveMeetingActivity screen = MeetingJobsTest.annAndBob();
        org.robolectric.Shadows.shadowOf(screen.getSystemService(android.telephony.TelephonyManager.class))
                .setCallState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK);
        waitFor(() -> shown(MeetingJobsTest.panel(0), "Bob (muted)") != null);
    }
}
