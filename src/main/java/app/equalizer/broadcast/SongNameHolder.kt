package app.equalizer.broadcast

class SongNameHolder private constructor() {
    // Null values are ignored; the last non-null name is kept.
    var playerPackage: String? = ""
        set(value) {
            value?.let { field = it }
        }

    companion object {
        val instance: SongNameHolder by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SongNameHolder()
        }
    }
}
