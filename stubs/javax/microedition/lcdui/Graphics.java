// Stand-in for the J2ME (MIDP) emulator (outside host program, not available): only the members the app calls.
package javax.microedition.lcdui;

public class Graphics {}
