// Stand-in for the J2ME emulator's loader (outside host program, not available): only the members the app calls.
package ru.lorbetia.j2meloader.applist;

public class AppItem {}
