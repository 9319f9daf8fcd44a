package io.pelnoria.swiff.linux.wine

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.caltania.core.FileUtils
import io.pelnoria.swiff.R
import io.pelnoria.swiff.data.repository.CustomDrive
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** CSIDL value of "My Computer", placed first in the Places bar. */
private const val CSIDL_DRIVES = 0x0011

/** Max entries written to the Places bar. */
private const val MAX_PLACES = 5

/** File holding a drive's volume label. */
private const val LABEL_FILE = ".windows-label"

/**
 * Exposes user-granted folders to Wine. Each drive appears under its own Windows drive letter
 * by being materialized as a real directory under the Wine `$HOME`, filled from the user's SAF
 * tree at launch and copied back into it periodically.
 *
 * Lifecycle per launch:
 *  - [prepare]: mirrors each drive's files from SAF into a local directory and symlinks `X:` →
 *    that directory.
 *  - [start]: spawns a daemon timer that copies each drive back into SAF every 5 seconds.
 *  - [stop]: shuts the timer down, then does one last sync of everything.
 *
 * The mirror directory lives under the Wine `$HOME` and is wiped + rebuilt on each [prepare].
 */
class WineDriveManager(private val context: Context) {

	private var executor: ScheduledExecutorService? = null
	private var drives: List<CustomDrive> = emptyList()

	/**
	 * Materializes the `dosdevices/` symlinks for every configured drive and returns the in-$HOME
	 * per-game save folder (`game-saves/$appKey`).
	 *
	 *  - `C:` → `../drive_c`.
	 *  - `Z:` → `/`.
	 *  - `S:` → the per-game save directory.
	 *  - the custom drive letters → per-custom-drive backing dirs under `$HOME/drives/<lowercase letter>`.
	 *
	 * The SAF tree's contents are *copied* into the backing dir before the drive is linked.
	 */
	fun prepare(appKey: String, drives: List<CustomDrive>): File {
		this.drives = drives
		val dosdevices = File(WinePaths.prefix(context), "dosdevices").also { it.mkdirs() }
		// Wipe stale drive letters from earlier launches.
		dosdevices.listFiles()?.forEach { f ->
			if (f.name.length == 2 && f.name[0] in 'a'..'z' && f.name[1] == ':') {
				f.delete()
			}
		}
		FileUtils.symlink("../drive_c", File(dosdevices, "c:").path)
		FileUtils.symlink("/", File(dosdevices, "z:").path)

		val gameSaves = File(WinePaths.home(context), "game-saves/$appKey").also { it.mkdirs() }
		writeLabel(gameSaves, context.getString(R.string.drive_game_saves))
		link(File(dosdevices, "s:"), gameSaves)

		for (drive in drives) {
			val mirror = File(WinePaths.home(context), "drives/${drive.letter.lowercaseChar()}")
			// Wipe + recopy each launch so the mirror always reflects the SAF source.
			mirror.deleteRecursively()
			mirror.mkdirs()
			// An unreadable tree URI still gets an empty mirror and a drive letter.
			DocumentFile.fromTreeUri(context, Uri.parse(drive.uri))?.let { copyToLocal(it, mirror) }
			writeLabel(mirror, drive.name)
			link(File(dosdevices, "${drive.letter.lowercaseChar()}:"), mirror)
		}
		writePlaces(drives)
		return gameSaves
	}

	/** Writes the drive's `.windows-label` volume label file (trimmed, at most 32 chars). */
	private fun writeLabel(dir: File, name: String) {
		// "  Saves  " becomes "Saves"; a blank name writes no label file.
		val label = name.trim().take(32)
		if (label.isEmpty()) return
		runCatching { File(dir, LABEL_FILE).writeText(label + "\n") }
	}

	/** Fills the common-dialog Places bar with My Computer, the save drive and the custom drives. */
	private fun writePlaces(drives: List<CustomDrive>) {
		val places = buildList {
			add(WineRegistry.dword(CSIDL_DRIVES))
			add(WineRegistry.string("S:\\"))
			drives.forEach { add(WineRegistry.string("${it.letter.uppercaseChar()}:\\")) }
		}.take(MAX_PLACES)
		runCatching {
			WineRegistry.setValues(
				File(WinePaths.prefix(context), "user.reg"),
				"Software\\Microsoft\\Windows\\CurrentVersion\\Policies\\Comdlg32\\Placesbar",
				places.mapIndexed { index, value -> "Place$index" to value }.toMap(),
			)
		}
	}

	/**
	 * Starts the periodic $HOME → SAF sync. Idempotent: a second call is a no-op.
	 */
	fun start() {
		// With no drives there is nothing to copy back, so no thread is started.
		if (executor != null || drives.isEmpty()) return
		val e = Executors.newSingleThreadScheduledExecutor { r ->
			Thread(r, "Wine drive sync").apply { isDaemon = true }
		}
		// Fixed delay means a slow sync never overlaps the next one; the first run comes 5 seconds
		// after start.
		e.scheduleWithFixedDelay({ runCatching { sync() }.onFailure { Log.e("Wine", "Drive sync failed: ${it.message}", it) } }, 5L, 5L, TimeUnit.SECONDS)
		executor = e
	}

	/** Stops the periodic sync and performs one last copy-back. */
	fun stop() {
		executor?.shutdownNow()
		executor = null
		// One last sync so anything the game wrote in the last interval is still in SAF.
		sync()
	}

	@Synchronized
	private fun sync() {
		for (drive in drives) {
			val mirror = File(WinePaths.home(context), "drives/${drive.letter.lowercaseChar()}")
			// Drives whose tree URI no longer resolves are skipped this round.
			val tree = DocumentFile.fromTreeUri(context, Uri.parse(drive.uri)) ?: continue
			copyToDocument(mirror, tree)
		}
	}

	/**
	 * Replaces [link] with a symlink to [target], unless [link] is already a symlink that
	 * resolves to the same place.
	 */
	private fun link(link: File, target: File) {
		if (Files.isSymbolicLink(link.toPath())) {
			// Canonicalizing can throw an IOException; any failure counts as "not correct" and the
			// link is recreated.
			val alreadyCorrect = runCatching {
				link.canonicalFile == target.canonicalFile
			}.getOrDefault(false)
			if (alreadyCorrect) return
		}
		// exists() follows the link and is false for a dangling symlink, so the symlink check is
		// needed to remove one.
		if (link.exists() || Files.isSymbolicLink(link.toPath())) {
			link.delete()
		}
		FileUtils.symlink(target, link)
	}

	/** Copies SAF tree contents into the local filesystem mirror (read-only from SAF's perspective). */
	private fun copyToLocal(source: DocumentFile, target: File) {
		for (child in source.listFiles()) {
			// Skips names that could escape the mirror or climb out of it, so each dest stays a
			// direct child of target.
			val name = child.name?.takeIf { it != "." && it != ".." && !it.contains('/') && !it.contains('\\') } ?: continue
			val dest = File(target, name)
			when {
				child.isDirectory -> {
					dest.mkdirs()
					copyToLocal(child, dest)
				}
				child.isFile -> {
					context.contentResolver.openInputStream(child.uri)?.use { input ->
						FileOutputStream(dest).use { output -> input.copyTo(output) }
					}
				}
			}
		}
	}

	/**
	 * Copies the local filesystem mirror back into the SAF tree. Files without a matching SAF
	 * counterpart get created; existing SAF files get overwritten (by name). Never deletes — if
	 * a game deleted a file via Wine, the user's SAF tree keeps it.
	 */
	private fun copyToDocument(source: File, target: DocumentFile) {
		val children = source.listFiles() ?: return
		for (child in children) {
			// Never sync the label file back into SAF.
			if (child.name == LABEL_FILE) continue
			if (child.isDirectory) {
				// A same-named SAF entry of the other kind is not reused; if creation fails, that
				// subtree is skipped.
				val dir = target.findFile(child.name)?.takeIf { it.isDirectory }
					?: target.createDirectory(child.name) ?: continue
				copyToDocument(child, dir)
			} else if (child.isFile) {
				val doc = target.findFile(child.name)?.takeIf { it.isFile }
					?: target.createFile("application/octet-stream", child.name) ?: continue
				// "wt" truncates, so a file that shrank locally leaves no old trailing bytes in
				// the SAF copy.
				context.contentResolver.openOutputStream(doc.uri, "wt")?.use { output ->
					child.inputStream().use { it.copyTo(output) }
				}
			}
		}
	}
}
