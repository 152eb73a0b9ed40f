/*
 * Declares an empty final class with no members or behaviour.
 */
package com.ixvivel.game;

public final class EmptyMarker {
}
