package com.valtarex.kvm.base;

/**
 * A session with no connection, holding a TiledIntegerBasedVideoModel.
 */
class TestSession extends AbstractKvmSession
{
    TestSession()
    {
        m_videoModel = new TiledIntegerBasedVideoModel();
    }

    public void requestScreenRefresh()
    {
    }

    public VideoPacketFactory getVideoPacketFactory()
    {
        return null;
    }
}
