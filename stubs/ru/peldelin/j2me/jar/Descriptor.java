// Stand-in for the J2ME emulator's loader (outside host program, not available): only the members the app calls.
package ru.peldelin.j2me.jar;

public class Descriptor {
    public String getName() { return null; }
}
