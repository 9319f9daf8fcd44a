package io.pelnoria.swiff.data.local.entity

// Stable UUID for the built-in My Likes playlist.
const val MY_LIKES_PLAYLIST_ID = "00000000-0000-0000-0000-000000000001"
