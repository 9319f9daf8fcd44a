package io.pelnoria.swiff.data.runtime

import android.content.Context
import android.util.Log
import io.pelnoria.swiff.domain.AdBlockRules
import io.pelnoria.swiff.domain.parseAdBlockRules
import org.json.JSONArray
import org.json.JSONObject

/**
 * The bundled ad filter list, parsed once and cached. Falls back to empty
 * rules when the asset cannot be read or parsed.
 */
object AdBlocker {
    private const val ASSET = "html5/adblock.txt"

    @Volatile
    private var cached: AdBlockRules? = null

    /**
     * Double-checked: the lock is only taken until a result is stored, and the inner check stops
     * two threads from both reading the asset.
     */
    fun rules(context: Context): AdBlockRules = cached ?: synchronized(this) {
        cached ?: runCatching {
            val text = context.assets.open(ASSET).use { it.readBytes().decodeToString() }
            parseAdBlockRules(text)
        }.getOrElse {
            Log.e("Runtime", "Could not read the ad filter list: ${it.message}", it)
            AdBlockRules.Empty
        }.also { cached = it }
    }

    /** The cosmetic hide/unhide rules as a JSON string. */
    fun cosmeticPayload(rules: AdBlockRules): String =
        JSONObject()
            .put("generic", JSONArray(rules.genericHide))
            .put("domains", rules.hostHide.toJson())
            .put("unhide", rules.hostUnhide.toJson())
            .toString()

    private fun Map<String, List<String>>.toJson(): JSONObject = JSONObject().also { obj ->
        forEach { (host, sels) -> obj.put(host, JSONArray(sels)) }
    }
}
