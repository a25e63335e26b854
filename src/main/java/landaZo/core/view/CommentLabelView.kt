/*
 * Shows a comment label as a rounded chip with text and an icon, coloured by a three-way state and
 * the theme's dark mode. configureCommentLabel must run first: it stores the id, colour, state and
 * theme, fills the text, starts the icon load through Glide and then paints the chip.
 * setIsSelected only switches between the two writing states and repaints, so a label set up as
 * READING stays as it is. All painting goes through configureUIAccordingToState, which builds a
 * new GradientDrawable background on each call.
 */
package landaZo.core.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import landaZo.common.options.theme.LandaZoThemeParams
import landaZo.core.R

internal class CommentLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State {
        WRITING_IDLE,
        WRITING_SELECTED,
        READING
    }

    internal class Params(
        var id: String,
        var text: String,
        var color: Int,
        var iconUrl: String
    )

    /**
     * Set only by configureCommentLabel; reading it before that throws, since it is lateinit.
     */
    lateinit var labelId: String
        private set
    private var color: Int? = null
    private var state: State? = null
    private var themeParams: LandaZoThemeParams? = null

    init {
        inflate(context, R.layout.landazo_core_layout_comment_label, this)
    }

    fun configureCommentLabel(params: Params,
                              themeParams: LandaZoThemeParams,
                              initialState: State = State.READING) {
        labelId = params.id
        color = params.color
        state = initialState
        this.themeParams = themeParams

        findViewById<TextView>(R.id.landazo_core_tv_label).text = params.text
        loadImage(params.iconUrl)

        configureUIAccordingToState()
    }

    /**
     * Before configuration state is null, so this call sets a writing state, but nothing is
     * painted because color is still null.
     */
    fun setIsSelected(isSelected: Boolean) {
        if (state != State.READING) {
            state = if (isSelected) State.WRITING_SELECTED else State.WRITING_IDLE
            configureUIAccordingToState()
        }
    }

    private fun loadImage(imageUrlString: String) {
        Glide.with(context)
                .load(imageUrlString)
                .into(findViewById<ImageView>(R.id.landazo_core_iv_label))
    }

    private fun configureUIAccordingToState() {
        val isDarkMode = themeParams?.isDarkModeEnabled(context) ?: false

        // Stops here until configureCommentLabel has supplied a colour, so an unconfigured view
        // keeps its default background.
        val intColor = color ?: return
        when (state) {
            State.READING -> {
                // Fills with the label colour at low opacity: 255 * 0.2 = 51 in dark mode, and 255
                // * 0.1 = 25.5, truncated to 25, otherwise.
                setRoundedDrawable(
                    backgroundColor = intColor,
                    alpha = (255 * if (isDarkMode) 0.2 else 0.1).toInt()
                )

                findViewById<TextView>(R.id.landazo_core_tv_label).setTextColor(intColor)
                findViewById<ImageView>(R.id.landazo_core_iv_label).setColorFilter(intColor)
            }

            State.WRITING_IDLE -> {
                // Idle writing state uses a white fill, or the theme's darkenColor in dark mode
                // (white if none is available), with a border in the label colour.
                setRoundedDrawable(
                    backgroundColor = if (isDarkMode)
                        themeParams?.darkenColor
                                ?: Color.WHITE else Color.WHITE,
                    borderColor = intColor
                )

                findViewById<TextView>(R.id.landazo_core_tv_label).setTextColor(intColor)
                findViewById<ImageView>(R.id.landazo_core_iv_label).setColorFilter(intColor)
            }

            State.WRITING_SELECTED -> {
                // 178 of 255 is about 70% opacity; text and icon turn white on top of it.
                setRoundedDrawable(backgroundColor = intColor, alpha = 178)
                findViewById<TextView>(R.id.landazo_core_tv_label).setTextColor(Color.WHITE)
                findViewById<ImageView>(R.id.landazo_core_iv_label).setColorFilter(Color.WHITE)
            }
        }
    }

    private fun setRoundedDrawable(backgroundColor: Int,
                                   alpha: Int? = null,
                                   borderColor: Int? = null) {
        val drawable = GradientDrawable()
        // Density converts dp to pixels: at a density of 2.0 the corner radius is 6px and the
        // stroke is 2px.
        val scale = resources.displayMetrics.density

        drawable.cornerRadius = 3 * scale
        drawable.setColor(backgroundColor)
        alpha?.let {
            drawable.alpha = it
        }
        borderColor?.let {
            drawable.setStroke((1 * scale).toInt(), it)
        }

        background = drawable
    }
}
