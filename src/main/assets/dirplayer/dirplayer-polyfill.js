// Stand-in for the DirPlayer Shockwave polyfill (third-party web engine, not bundled): /assets/dirplayer/dirplayer-polyfill.js does nothing in this build.
