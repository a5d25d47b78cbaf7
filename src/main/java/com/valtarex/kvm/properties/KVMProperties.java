package com.valtarex.kvm.properties;

/**
 * Values of the KVM session properties.
 */
public class KVMProperties
{
    /** Values of the "mouse_accel" property: the mouse acceleration the target applies. */
    public static final Integer PROP_MOUSE_ACCEL_NONE = Integer.valueOf(0);
    public static final Integer PROP_MOUSE_ACCEL_WINDOWS = Integer.valueOf(1);
    public static final Integer PROP_MOUSE_ACCEL_LINUX = Integer.valueOf(2);
}
