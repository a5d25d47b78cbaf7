package com.valtarex.kvm.dvc7;

public class Dvc7GrayToRGBDecoder extends DvcDecoder
{

    @Override
    void processMPCommand(int c)
    {
        int index;
        index = (c & 0x7F); // packet data is 0 to 127

        index = (index << 1); // now range is 0 to 254

        int pixel = 0xFF000000 | // alpha mask
                (index << 16) | // red
                (index << 8) | // green
                (index); // blue

        // output the pixel
        m_model.setPixel(pixel);
        m_pixelCount++;
        m_framePixelCount++;

        if (m_debugEnabled)
        {
            m_lastStepDescription = "" + m_stepCount + ") Make Pixel (" + pixel + ")";
        }
    }

    @Override
    int getRunLength(int i)
    {
        // gray runs are two longer than the base run length
        return super.getRunLength(i) + 2;
    }

    public int getBytesPerPixel()
    {
        return 1;
    }

}
