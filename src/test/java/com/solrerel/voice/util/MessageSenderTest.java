package com.solrerel.voice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageSenderTest {

    // invokeCallback used to throw ClassCastException for any registered callback.
    @Test
    public void aRegisteredCallbackGetsTheResultOnce() {
        final List<String> results = new ArrayList<>();
        MessageSender.registerCallback("s-9", new MessageSender.SendCallback() {
            @Override
            public void onResult(String sessionId, boolean success) {
                results.add(sessionId + ":" + success);
            }
        });

        assertTrue(MessageSender.invokeCallback("s-9", false));
        assertFalse(MessageSender.invokeCallback("s-9", true));
        assertEquals("[s-9:false]", results.toString());
    }
}
