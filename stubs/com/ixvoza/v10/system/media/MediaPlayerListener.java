// Stand-in for the vendor J2ME media API's listener type (outside code, not available): only what the
// app's MediaPlayer names.
package com.ixvoza.v10.system.media;

public interface MediaPlayerListener {}
