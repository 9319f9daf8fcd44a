// Stand-in for the J2ME emulator's compiler-generated javax.bluetooth outline helper (outside host
// program, not available): only the member the app calls.
package javax.bluetooth;

public final class UUID$$ExternalSyntheticBUOutline0 {
    private UUID$$ExternalSyntheticBUOutline0() {}

    public static void m(String message) {}
}
