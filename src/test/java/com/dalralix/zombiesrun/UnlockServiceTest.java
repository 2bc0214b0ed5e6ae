/*
 * Robolectric tests of UnlockService: each request builds the service with an intent holding a
 * Messenger and a password, runs handleIntent, then idles the main looper so any reply reaches the
 * Handler, which stores its "hash" bytes in answers. The tests check reply count, length and
 * repeatability, and that an empty password gets no reply.
 */
package com.dalralix.zombiesrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Another app hands UnlockService a password and a Messenger, and gets the password's hash back. */
@RunWith(RobolectricTestRunner.class)
public class UnlockServiceTest {

    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty list.
     */
    private final List<byte[]> answers = new ArrayList<>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answers.add(msg.getData().getByteArray("hash"));
        }
    });

    private void ask(String pwd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnlockService.class)
                .putExtra("messenger", messenger).putExtra("pwd", pwd);
        Robolectric.buildIntentService(UnlockService.class, intent).create().handleIntent();
        // Replies reach the handler only while the main looper runs, so without this idle no
        // answer would be recorded before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordIsAnsweredWithItsHash() {
        ask("brains");
        ask("brains");
        ask("braains");
        assertEquals(3, answers.size());
        // Same password twice gives equal 24-byte hashes, while "braains" differs.
        assertEquals(24, answers.get(0).length);
        assertTrue(Arrays.equals(answers.get(0), answers.get(1)));
        assertFalse(Arrays.equals(answers.get(0), answers.get(2)));
    }

    @Test
    public void emptyPasswordGetsNoAnswer() {
        ask("");
        assertTrue(answers.isEmpty());
    }
}
