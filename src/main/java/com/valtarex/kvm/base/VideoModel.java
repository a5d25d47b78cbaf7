package com.valtarex.kvm.base;

/**
 * Holds the pixels of the remote screen. Decoders write through a pointer that runs row by row;
 * listeners hear of new sizes, frames and updated regions.
 */
public interface VideoModel
{
    public void addListener(VideoDataListener listener);

    public void removeListener(VideoDataListener listener);

    public void setVideoSize(int width, int height);

    public int getPixelArrayWidth();

    public int getPixelArrayHeight();

    public void setAutoDetectEndOfFrame(boolean isEnabled);

    public int getPointerIndex();

    public void setPointerIndex(int position);

    /**
     * Writes one pixel at the pointer and advances it.
     */
    public void setPixel(int pixel);

    /**
     * Copies length pixels from position to the pointer, one at a time, and advances the pointer.
     */
    public void copyPixels(int position, int length);

    /**
     * Writes the pixel length times from the pointer on and advances the pointer.
     */
    public void fillPixels(int pixel, int length);

    public int getPixelAt(int position);

    public Object getPixelData();

    public java.awt.image.ColorModel getColorModel();

    public void clear();

    public void fireNewFrameAction();

    public void fireFrameCompleteAction();

    public void fireVideoRegionUpdated();

    public void setProperty(String key, Object value);

    public Object getProperty(String key, Object defaultValue);

    public void firePropertyChanged(String key, Object oldValue, Object newValue);
}
