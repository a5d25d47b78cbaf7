/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.valtarex.kvm.avsp;

public class SessionLogAgent 
{
}
