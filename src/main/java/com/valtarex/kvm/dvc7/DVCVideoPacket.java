/*
 * Read-only view of a packet's frame size, encoded bytes and frame-boundary flags.
 */
package com.valtarex.kvm.dvc7;

public interface DVCVideoPacket
{
    int getWidth();

    int getHeight();

    byte[] getVideoData();

    int getVideoDataLength();

    boolean getIsBOF();

    boolean getIsEOF();
}
