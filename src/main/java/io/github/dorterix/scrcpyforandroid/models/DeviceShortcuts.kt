package io.github.dorterix.scrcpyforandroid.models

import org.json.JSONArray
import org.json.JSONObject

/** The ordered quick devices, stored as a JSON array. */
class DeviceShortcuts(
    private val items: List<DeviceShortcut> = emptyList(),
) : List<DeviceShortcut> by items {

    fun marshalToString(): String = JSONArray().apply {
        items.forEach { shortcut ->
            put(
                JSONObject()
                    .put("id", shortcut.id)
                    .put("name", shortcut.name)
                    .put("host", shortcut.host)
                    .put("port", shortcut.port)
                    .put("mdnsPort", shortcut.mdnsPort ?: JSONObject.NULL)
                    .put("scrcpyProfileId", shortcut.scrcpyProfileId)
            )
        }
    }.toString()

    /** Moves the entry at [from] to [to], counted in the list without it. */
    fun move(from: Int, to: Int): DeviceShortcuts {
        val reordered = items.toMutableList()
        reordered.add(to, reordered.removeAt(from))
        return DeviceShortcuts(reordered)
    }

    /** Gives every entry of [host] the new connect port, and the mDNS port when one is passed. */
    fun update(host: String, connectPort: Int, mdnsPort: Int? = null): DeviceShortcuts =
        DeviceShortcuts(items.map {
            if (it.host == host) it.copy(port = connectPort, mdnsPort = mdnsPort ?: it.mdnsPort) else it
        })

    override fun equals(other: Any?) = other is DeviceShortcuts && items == other.items

    override fun hashCode() = items.hashCode()

    companion object {
        /** Blank or malformed text gives an empty list. */
        fun unmarshalFrom(json: String): DeviceShortcuts = runCatching {
            val array = JSONArray(json)
            DeviceShortcuts((0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                DeviceShortcut(
                    id = item.getString("id"),
                    name = item.optString("name"),
                    host = item.getString("host"),
                    port = item.getInt("port"),
                    mdnsPort = if (item.isNull("mdnsPort")) null else item.getInt("mdnsPort"),
                    scrcpyProfileId = item.optString("scrcpyProfileId", "global"),
                )
            })
        }.getOrElse { DeviceShortcuts() }
    }
}
