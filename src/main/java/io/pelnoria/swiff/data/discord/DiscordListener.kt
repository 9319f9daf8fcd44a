/*
 * Callbacks that deliver connection, authentication, account, friend and invite events, with
 * account and friend data passed as plain strings.
 */
package io.pelnoria.swiff.data.discord

interface DiscordListener {
    fun onConnection(state: Int)

    fun onAuthResult(success: Boolean, userId: String, username: String, code: Int, message: String)

    fun onAccount(account: String)

    fun onFriends(friends: String)

    fun onInviteResult(inviteId: String, success: Boolean, message: String)
}
