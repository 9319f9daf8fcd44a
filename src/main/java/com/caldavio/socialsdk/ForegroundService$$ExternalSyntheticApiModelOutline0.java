/*
 * Declares an empty final class with no fields or methods.
 */
package com.caldavio.socialsdk;

public final /* synthetic */ class ForegroundService$$ExternalSyntheticApiModelOutline0 {
}
