/*
 * Checks video model defaults: getProperty returns the given default only for a property never
 * set. A ByteBasedVideoModel whose pointer index is still -1 after setVideoSize ignores a fill.
 */
package com.valtarex.kvm.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VideoModelTest
{
    @Test
    void propertyNeverSetGivesTheDefault()
    {
        TiledIntegerBasedVideoModel model = new TiledIntegerBasedVideoModel();
        model.setProperty("mode", "textmode");
        assertEquals("", model.getProperty("other", ""));
        assertEquals("textmode", model.getProperty("mode", ""));
    }

    @Test
    void fillBeforeTheFrameStartsLeavesTheBufferAlone()
    {
        ByteBasedVideoModel model = new ByteBasedVideoModel();
        model.setVideoSize(8, 4);
        model.fillPixels(7, 4);
        assertEquals(-1, model.getPointerIndex());
        assertEquals(-1, model.getPixelAt(0));
    }
}
