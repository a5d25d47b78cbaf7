package com.valtarex.kvm.base;

/**
 * A thread that updates the screen.
 */
public class ScreenUpdateThread extends Thread
{
}
