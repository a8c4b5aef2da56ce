/*
 * Submits feedback through FeedbackActivity against a local HTTP server that
 * RemoteConfigTest.startServer starts with a config file and a feedback file, where it records
 * what is posted. setUp starts the server and opens the screen through FeedbackActivity.start, and
 * tearDown stops the server. One test posts and reads the recorded JSON back. The other stops the
 * server before submitting and expects a failure toast and an open screen.
 */
package com.calmenix.booster;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.calmenix.booster.ui.activity.settings.FeedbackActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Feedback, posted to the server stand-in (stubs/server) on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private Path feedback;
    private HttpServer server;
    private FeedbackActivity screen;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own temporary folder, so the file exists only if this test's post
        // reached the server.
        feedback = folder.getRoot().toPath().resolve("feedback.jsonl");
        server = RemoteConfigTest.startServer(Paths.get("stubs/server/config.json"), feedback);
        FeedbackActivity.start(app);
        screen = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void feedbackReachesServerAndScreenCloses() throws Exception {
        EditText text = (EditText) screen.findViewById(R.id.feedback_info);
        View submit = screen.findViewById(R.id.feedback_submit);
        assertFalse(submit.isEnabled());
        text.setText("Boost froze");
        // Typing and then clearing must leave the submit button disabled again.
        text.setText("");
        assertFalse(submit.isEnabled());
        // performClick calls the click listener even on a disabled view, so this checks that
        // submitting with no text shows no toast.
        submit.performClick();
        assertEquals(0, ShadowToast.shownToastCount());

        text.setText("Boost froze on the lock screen");
        ((EditText) screen.findViewById(R.id.feedback_email)).setText("user@example.com");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Submission completes off the test thread, so the test waits until the screen finishes.
        RemoteConfigTest.waitFor(() -> screen.isFinishing());

        assertEquals(screen.getString(R.string.menu_feedback_submit_success), ShadowToast.getTextOfLatestToast());
        // The whole file is parsed as a single JSON object after trimming, so exactly one post is
        // expected.
        JSONObject posted = new JSONObject(new String(Files.readAllBytes(feedback), StandardCharsets.UTF_8).trim());
        assertEquals("Boost froze on the lock screen", posted.getString("feedbackInfo"));
        assertEquals("user@example.com", posted.getString("email"));
        // The assertion's message is the urlInfo value itself, so a failure shows what was sent.
        assertTrue(posted.getString("urlInfo"), posted.getString("urlInfo").contains("&ver="));
    }

    @Test
    public void unreachableServerShowsFailureAndScreenStays() {
        // With the server stopped before the click, the post cannot connect, and the test waits
        // for whatever toast appears.
        server.stop(0);
        ((EditText) screen.findViewById(R.id.feedback_info)).setText("Boost froze");
        screen.findViewById(R.id.feedback_submit).performClick();
        RemoteConfigTest.waitFor(() -> ShadowToast.shownToastCount() > 0);

        assertEquals(screen.getString(R.string.menu_feedback_submit_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // No file means the server received nothing.
        assertFalse(Files.exists(feedback));
    }
}
