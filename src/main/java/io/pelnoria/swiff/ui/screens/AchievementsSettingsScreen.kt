/*
 * Shows the Newgrounds settings page by adding a custom account row to the shared settings page.
 * When signed in, the row shows the account name and asks before logging out; otherwise it opens a
 * login in a full-screen dialog. The login runs in one of two runtimes, picked by the chosen web
 * player, and hands back cookies that a finish function turns into a session. The runtime holders,
 * the pending flag and closeLogin are shared by the row, the dialog and the disposal effect.
 * Closing the dialog, a failure and leaving the screen therefore all dispose through
 * AchievementsDisposeResult.
 */
package io.pelnoria.swiff.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.runtime.WebPlayer
import io.pelnoria.swiff.ui.components.ConfirmationDialog
import io.pelnoria.swiff.ui.player.NewgroundsLegacyLoginRuntime
import io.pelnoria.swiff.ui.player.NewgroundsLoginRuntime
import io.pelnoria.swiff.ui.settings.GlobalSettingsPage
import io.pelnoria.swiff.ui.settings.SETTINGS_NEWGROUNDS
import io.pelnoria.swiff.ui.settings.SettingsValueItem
import io.pelnoria.swiff.ui.state.MainViewModel
import kotlinx.coroutines.launch

/** The Newgrounds settings page ("settingsAchievements"). */
@Composable
fun AchievementsSettingsScreen(model: MainViewModel, onBack: () -> Unit) {
    val loggedIn by model.newgroundsLoggedIn.collectAsState()
    val accountName by model.newgroundsAccountName.collectAsState()
    // Raised by the signed-in row; while it is true the logout confirmation is shown.
    var confirmLogout by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The open login: GeckoView for the GeckoView web player, else Android WebView.
    val loginRuntime = remember { mutableStateOf<NewgroundsLoginRuntime?>(null) }
    val legacyLoginRuntime = remember { mutableStateOf<NewgroundsLegacyLoginRuntime?>(null) }
    // Raised while cookies are being checked, so further page loads don't start a second check.
    val loginPending = remember { mutableStateOf(false) }
    var loginError by remember { mutableStateOf("") }
    // Builds a fresh AchievementsDisposeResult over both holders and disposes it at once. It is
    // used for dismissing the dialog, for errors, and is handed to the finish functions.
    val closeLogin = { AchievementsDisposeResult(loginRuntime, legacyLoginRuntime).dispose() }
    // Compose disposes the object returned here when the screen leaves composition, so an open
    // login is torn down then too.
    DisposableEffect(Unit) { AchievementsDisposeResult(loginRuntime, legacyLoginRuntime) }
    // The page shows the login as it is now, then the account as Newgrounds has it.
    LaunchedEffect(Unit) {
        model.refreshNewgroundsLogin()
        model.refreshNewgroundsAccount()
    }
    // Runs the finish step at most once while loginPending is raised, so repeated cookie callbacks
    // are dropped. The flag is not lowered here; the finish functions receive it.
    val completeLogin = { finish: suspend () -> Unit ->
        if (!loginPending.value) {
            loginPending.value = true
            scope.launch { finish() }
        }
    }
    // Keeps the message for the sign-in row, then closes whatever login is open.
    val failLogin = { message: String ->
        loginError = message
        closeLogin()
    }
    GlobalSettingsPage(
        categoryId = SETTINGS_NEWGROUNDS,
        model = model,
        onBack = onBack,
        customSettings = mapOf(
            // The signed-in account, or the row that opens the Newgrounds login.
            "newgroundsAccount" to { state ->
                if (loggedIn) {
                    SettingsValueItem(
                        title = stringResource(R.string.newgrounds),
                        value = accountName,
                        icon = { Icon(painterResource(R.drawable.newgrounds_logo), null, Modifier.size(24.dp)) },
                        onClick = { confirmLogout = true },
                    )
                } else {
                    // The row shows the last login error, which is empty until a failure; each tap
                    // clears it before starting a new login. A null general state takes the
                    // WebView branch, since only an explicit GECKOVIEW picks the other one.
                    SettingsValueItem(
                        title = stringResource(R.string.newgrounds_sign_in),
                        value = loginError,
                        icon = { Icon(painterResource(R.drawable.newgrounds_logo), null, Modifier.size(24.dp)) },
                        onClick = {
                            loginError = ""
                            if (state.general?.webPlayer == WebPlayer.GECKOVIEW) {
                                // If onFatal fires inside this constructor, failLogin's closeLogin
                                // runs before the runtime is stored in the holder. That is why the
                                // error check after both branches closes it again.
                                loginRuntime.value = NewgroundsLoginRuntime(
                                    context,
                                    model.newgroundsLoginProxy(),
                                    onCookies = { cookies -> completeLogin { finishNewgroundsV2Login(model, cookies, closeLogin, loginPending) } },
                                    onFatal = failLogin,
                                )
                            } else {
                                legacyLoginRuntime.value = NewgroundsLegacyLoginRuntime(
                                    context,
                                    onCookies = { cookies -> completeLogin { finishNewgroundsLegacyLogin(model, cookies, closeLogin, loginPending) } },
                                    onError = failLogin,
                                )
                            }
                            // GeckoView may fail while its runtime is still being built.
                            if (loginError.isNotEmpty()) closeLogin()
                        },
                    )
                }
            },
        ),
    )
    // Whichever runtime is open supplies the view, the GeckoView one first; with neither, no
    // dialog is shown.
    val loginView = loginRuntime.value?.contentView ?: legacyLoginRuntime.value?.contentView
    if (loginView != null) {
        // The dialog is not limited to the platform's default width. Dismissing it disposes the
        // runtime through closeLogin.
        Dialog(onDismissRequest = closeLogin, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            AndroidView(factory = { loginView }, modifier = Modifier.fillMaxSize())
        }
    }
    if (confirmLogout) {
        // Logout runs only on confirmation; both buttons clear the flag, which closes the dialog.
        ConfirmationDialog(
            title = stringResource(R.string.newgrounds_logout),
            onDismiss = { confirmLogout = false },
            confirmText = stringResource(R.string.newgrounds_logout),
            onConfirm = {
                confirmLogout = false
                model.logoutNewgrounds()
            },
        )
    }
}
