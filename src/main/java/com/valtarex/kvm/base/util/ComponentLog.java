package com.valtarex.kvm.base.util;

/**
 * The log handed to the video components.
 */
public class ComponentLog
{
}
