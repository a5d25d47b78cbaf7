/*
 * Declares an empty class in this package with no fields or methods.
 */
package com.valtarex.vm;

class LocalDrive$1 {}
