package com.bridetra.code.analytics.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings a config response applies to the process-wide RecordConfig. */
@RunWith(RobolectricTestRunner.class)
public class RecordConfigResponseHandlerTest {

    @Test
    public void appliesTheServerSettings() {
        // Process-wide singleton: finally puts back every setting changed here so other tests see
        // the defaults.
        RecordConfig config = RecordConfig.getInstance();
        int interval = config.getMaxReportInterval();
        RecordConfigResponseHandler handler = new RecordConfigResponseHandler();
        try {
            handler.onResponse(null); // what updateConfig's request to "" gets
            assertTrue(config.isOpen());
            assertEquals(interval, config.getMaxReportInterval());

            // enabled 1 turns reporting off; flush_interval 30 becomes getMaxReportInterval 30.
            handler.onResponse("{\"code\":0,\"enabled\":1,\"flush_interval\":30}");
            assertFalse(config.isOpen());
            assertEquals(30, config.getMaxReportInterval());

            // 0 keeps a setting; enabled 2 turns reporting back on.
            handler.onResponse("{\"code\":0,\"enabled\":2,\"flush_interval\":0}");
            assertTrue(config.isOpen());
            assertEquals(30, config.getMaxReportInterval());

            // 1001: the app id is invalid and nothing else is applied.
            handler.onResponse("{\"code\":1001,\"enabled\":1,\"flush_interval\":5}");
            assertFalse(config.isValid());
            assertTrue(config.isOpen());
            assertEquals(30, config.getMaxReportInterval());
        } finally {
            // setFlushInterval sets the value getMaxReportInterval returns.
            config.setFlushInterval(interval);
            config.setOpen(true);
            config.setValid(true);
        }
    }
}
