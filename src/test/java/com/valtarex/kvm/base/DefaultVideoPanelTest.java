package com.valtarex.kvm.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class DefaultVideoPanelTest
{
    @Test
    void pixelsWrittenIntoTheModelShowInThePanelImage()
    {
        TestSession session = new TestSession();
        TiledIntegerBasedVideoModel model = (TiledIntegerBasedVideoModel) session.getVideoModel();
        model.setVideoSize(8, 4);
        DefaultVideoPanel panel = new DefaultVideoPanel("test");
        panel.set(session);
        panel.setSize(8, 4);

        model.setPointerIndex(2 * 8 + 3);
        model.setPixel(0xFFFF0000);
        model.fillPixels(0xFF00FF00, 6);
        model.setTile(6, 0, 2, 2, new int[] { 1, 2, 3, 0xFF0000FF });
        model.fireVideoRegionUpdated();

        BufferedImage after = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
        panel.paint(after.getGraphics());
        assertEquals(0xFF000000, after.getRGB(2, 2));
        assertEquals(0xFFFF0000, after.getRGB(3, 2));
        assertEquals(0xFF00FF00, after.getRGB(7, 2));
        assertEquals(0xFF00FF00, after.getRGB(1, 3));
        assertEquals(0xFF000000, after.getRGB(2, 3));
        assertEquals(0xFF0000FF, after.getRGB(7, 1));
        assertEquals(0xFF000000, after.getRGB(5, 1));
    }
}
