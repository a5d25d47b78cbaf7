package com.valtarex.kvm.base;

/**
* Used when the video model requires the current decoder to be rebuilt. 
*/
public class DecoderResetException extends RuntimeException {
}
