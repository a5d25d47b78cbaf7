/*
 * Declares an empty package-private class with no fields, methods or constructors.
 */
package com.valtarex.protocols.app;

class ProxyServer$1 {
}
