// Stand-in for the camera maker's IjkPlayer options (no registry serves the player): it only keeps
// what it is given, keyed by category (4 player, 1 format, 2 codec) and name, for a test to read.
package tv.danmaku.ijk.media.widget

class IjkMpOptions {
    val options = LinkedHashMap<String, Any>()

    fun setOption(category: Int, name: String, value: Any) {
        options["$category:$name"] = value
    }

    fun setPlayerOption(name: String, value: Any) = setOption(4, name, value)

    fun setFormatOption(name: String, value: Any) = setOption(1, name, value)

    fun setCodecOption(name: String, value: Any) = setOption(2, name, value)

    companion object {
        @JvmStatic
        fun defaultOptions() = IjkMpOptions()
    }
}
