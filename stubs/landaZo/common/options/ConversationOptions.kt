// Stand-in for the comments SDK's public surface (landaZo.common.options), not served by any
// registry: how a conversation screen is shown.
package landaZo.common.options

import landaZo.common.options.theme.LandaZoThemeParams

class ConversationOptions(val theme: LandaZoThemeParams?) {
    class Builder {
        private var theme: LandaZoThemeParams? = null

        fun addTheme(theme: LandaZoThemeParams) = apply { this.theme = theme }

        fun build() = ConversationOptions(theme)
    }
}
