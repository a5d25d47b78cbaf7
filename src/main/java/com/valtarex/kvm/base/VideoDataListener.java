package com.valtarex.kvm.base;

/**
 * Notified of changes to a <code>VideoModel</code>.
 */
public interface VideoDataListener
{
    public void videoPropertyChanged();

    public void propertyChanged(String propertyName, Object oldValue, Object newValue);

    public void videoSizeChanged(int width, int height);

    public void newFrameAction();

    /**
     * The model reports the corners of the changed region: (minX, minY) to (maxX, maxY).
     */
    public void videoRegionUpdated(int x, int y, int width, int height);

    public void frameCompleteAction();
}
