/*
 * Declares an empty package-private class with no members of its own.
 */
package com.valtarex.protocols.app;

class ProxyClient$1 {
}
