/*
 * Checks that pixels written into a TiledIntegerBasedVideoModel reach what DefaultVideoPanel
 * paints. It also checks that AcceleratedVideoPanel refills its back buffer when that buffer
 * reports itself restored. Both tests use an 8×4 frame, so a pixel index is y·8+x.
 */
package com.valtarex.kvm.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.ImageCapabilities;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.VolatileImage;

import javax.swing.JFrame;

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

        // Index 2·8+3 = 19 is (3,2), which setPixel makes red. The fill then covers indices 20 to
        // 25: (4,2) to (7,2), plus (0,3) and (1,3). That leaves (2,3) untouched.
        model.setPointerIndex(2 * 8 + 3);
        model.setPixel(0xFFFF0000);
        model.fillPixels(0xFF00FF00, 6);
        // The 2×2 tile at (6,0) puts its last value, blue, at (7,1); (5,1) lies outside the tile.
        model.setTile(6, 0, 2, 2, new int[] { 1, 2, 3, 0xFF0000FF });
        model.fireVideoRegionUpdated();

        BufferedImage after = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
        panel.paint(after.getGraphics());
        // Pixels never written read back as opaque black.
        assertEquals(0xFF000000, after.getRGB(2, 2));
        assertEquals(0xFFFF0000, after.getRGB(3, 2));
        assertEquals(0xFF00FF00, after.getRGB(7, 2));
        assertEquals(0xFF00FF00, after.getRGB(1, 3));
        assertEquals(0xFF000000, after.getRGB(2, 3));
        assertEquals(0xFF0000FF, after.getRGB(7, 1));
        assertEquals(0xFF000000, after.getRGB(5, 1));
    }

    /** A back buffer in memory that reports its contents lost and restored, so blank, at its first validation. */
    static class RestoredBuffer extends VolatileImage
    {
        final BufferedImage m_image = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB);
        boolean m_restored = true;

        public int validate(GraphicsConfiguration gc)
        {
            // Returns IMAGE_RESTORED on the first call only and IMAGE_OK afterwards, so the panel
            // sees exactly one restore.
            int code = m_restored ? IMAGE_RESTORED : IMAGE_OK;
            m_restored = false;
            return code;
        }

        public boolean contentsLost() { return false; }
        public BufferedImage getSnapshot() { return m_image; }
        public Graphics2D createGraphics() { return m_image.createGraphics(); }
        public ImageCapabilities getCapabilities() { return new ImageCapabilities(false); }
        public int getWidth() { return 8; }
        public int getHeight() { return 4; }
        public int getWidth(ImageObserver o) { return 8; }
        public int getHeight(ImageObserver o) { return 4; }
        public Object getProperty(String name, ImageObserver o) { return null; }
    }

    @Test
    void restoredBackBufferIsRefilledFromTheImage()
    {
        TestSession session = new TestSession();
        TiledIntegerBasedVideoModel model = (TiledIntegerBasedVideoModel) session.getVideoModel();
        model.setVideoSize(8, 4);
        AcceleratedVideoPanel panel = new AcceleratedVideoPanel("test");
        new JFrame().add(panel);
        panel.set(session);
        // 32 = 8·4, so the whole frame is green before the buffer is swapped in.
        model.fillPixels(0xFF00FF00, 32);
        model.fireVideoRegionUpdated();
        RestoredBuffer buffer = new RestoredBuffer();
        panel.m_volatileImage = buffer;

        Graphics g = new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB).getGraphics();
        g.setClip(0, 0, 8, 4);
        panel.paintComponent(g);
        // Green in a buffer that started blank shows the panel copied the model's image into it
        // after the restore.
        assertEquals(0xFF00FF00, buffer.m_image.getRGB(5, 2));
    }
}
