package com.valtarex.vm;

/**
 * Marker type of the constructor VirtualMedia uses to create its LoginStatus.
 */
class VirtualMedia$1
{
}
