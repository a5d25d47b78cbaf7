package com.valtarex.kvm.dvc7;

public class Dvc7ToRGBDecoder extends DvcDecoder
{

    public Dvc7ToRGBDecoder()
    {
        // 7 bit colour: 2 bits red, 3 bits green, 2 bits blue
        m_colorMap = new int[0x80];

        for (int i = 0; i < m_colorMap.length; ++i)
        {
            m_colorMap[i] = 0xFF000000 | // alpha mask
                    ((((i & 0x60) >>> 5) * 0x55) << 16) | // red
                    ((((i & 0x1C) >>> 2) * 0xFF / 7) << 8) | // green
                    ((i & 0x03) * 0x55); // blue
        }
    }

    @Override
    void processMPCommand(int c)
    {
        int pixel = m_colorMap[c & 0x7F]; // packet data is 0 to 127

        // output the pixel
        m_model.setPixel(pixel);
        m_pixelCount++;
        m_framePixelCount++;

        if (m_debugEnabled)
        {
            m_lastStepDescription = "" + m_stepCount + ") Make Pixel (" + Integer.toHexString(pixel) + ")";
        }

        // updates the last two colours
        updateLastTwoColorsForMP();
    }

    public int getBytesPerPixel()
    {
        return 1;
    }

}
