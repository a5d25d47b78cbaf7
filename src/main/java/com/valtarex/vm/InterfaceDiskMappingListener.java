package com.valtarex.vm;

public interface InterfaceDiskMappingListener
	{
		void listenerDiskMapping(int driveType, int anchorPoint, boolean attached);
	}
