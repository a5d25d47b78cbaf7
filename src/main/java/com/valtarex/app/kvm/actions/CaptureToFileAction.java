package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Saves the picture of the video panel in view to an image file the user picks. A name ending
 * in .jpg or .jpeg is saved as JPEG, any other as PNG; a name without an extension gets .png.
 */
public class CaptureToFileAction extends AbstractAction
{
    DefaultViewerMainController m_mainController;

    public CaptureToFileAction(DefaultViewerMainController mainController)
    {
        super(mainController.getAppResourceManager().getString("MainMenu_File_CaptureToFile"));

        m_mainController = mainController;
    }

    /**
     * Paints the video panel in view (the full-screen one in full-screen mode) into an image of
     * the panel's size.
     */
    static BufferedImage captureVideo(DefaultViewerMainController mainController)
    {
        Component panel = (mainController.getMainFrame() != mainController.getMainWindow())
            ? mainController.getFullScreenVideoPanel().getComponent() : mainController.getNormalVideoPanel().getComponent();
        BufferedImage image = new BufferedImage(Math.max(1, panel.getWidth()), Math.max(1, panel.getHeight()),
            BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        panel.paint(g);
        g.dispose();
        return image;
    }

    public void actionPerformed(ActionEvent ae)
    {
        BufferedImage image = captureVideo(m_mainController);

        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("PNG, JPEG", new String[] { "png", "jpg", "jpeg" }));
        if (chooser.showSaveDialog(m_mainController.getMainFrame()) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        File file = chooser.getSelectedFile();
        String name = file.getName().toLowerCase();
        if (name.indexOf('.') < 0)
        {
            file = new File(file.getPath() + ".png");
            name = name + ".png";
        }
        String format = (name.endsWith(".jpg") || name.endsWith(".jpeg")) ? "jpg" : "png";
        try
        {
            ImageIO.write(image, format, file);
        }
        catch (IOException e)
        {
            m_mainController.showErrorMessage(m_mainController.getResource("Capture_Failed") + " " + e.getMessage());
        }
    }
}
