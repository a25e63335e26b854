// Stand-in for the comments SDK's public surface (landaZo.common.options.theme), not served by
// any registry: the colours of a conversation screen.
package landaZo.common.options.theme

enum class LandaZoThemeMode { LIGHT, DARK }

class LandaZoThemeParams(
    val overrideStyle: Boolean,
    val themeMode: LandaZoThemeMode,
    val primaryColor: Int
)
