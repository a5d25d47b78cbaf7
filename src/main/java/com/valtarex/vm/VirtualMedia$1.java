package com.valtarex.vm;

/**
 * Marker type of the constructor VirtualMedia uses to create its VirtualMedia$LoginStatus.
 */
class VirtualMedia$1
{
}
