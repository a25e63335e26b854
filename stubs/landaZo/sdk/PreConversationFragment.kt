// Stand-in for the comments SDK (landaZo.sdk), not served by any registry: the pre-conversation
// screen, showing the conversation id, its comment count and its comments as the comments server
// gives them (GET comments/<conversationId>), and a sign-in button while no SSO user is set.
package landaZo.sdk

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.IOException
import landaZo.common.options.theme.LandaZoThemeMode
import landaZo.common.options.theme.LandaZoThemeParams
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class PreConversationFragment : Fragment() {

    private lateinit var list: LinearLayout
    private var textColor = Color.BLACK

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val conversationId = args.getString(ARG_ID)!!
        val context = requireContext()
        val scroll = ScrollView(context)
        if (args.getBoolean(ARG_THEMED)) {
            scroll.setBackgroundColor(args.getInt(ARG_COLOR))
            if (args.getBoolean(ARG_DARK)) textColor = Color.WHITE
        }
        list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        scroll.addView(list)
        line("Conversación $conversationId", true)
        if (LandaZo.userId == null) {
            list.addView(Button(context).apply {
                text = "Inicia sesión para comentar"
                setOnClickListener { LandaZo.loginDelegate?.startLoginUIFlow(it.context) }
            })
        }
        load(conversationId)
        return scroll
    }

    private fun line(text: String, bold: Boolean = false) = list.addView(TextView(list.context).apply {
        this.text = text
        setTextColor(textColor)
        setPadding(0, 12, 0, 12)
        if (bold) setTypeface(typeface, Typeface.BOLD)
    })

    private fun load(conversationId: String) {
        val main = Handler(Looper.getMainLooper())
        val base = baseUrl() ?: return line("No se pudieron cargar los comentarios")
        val request = Request.Builder().url(base + "comments/" + conversationId).build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { if (isAdded) line("No se pudieron cargar los comentarios") }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { if (it.isSuccessful) it.body?.string() else null }
                val json = try { body?.let { JSONObject(it) } } catch (e: Exception) { null }
                main.post {
                    if (!isAdded) return@post
                    if (json == null) return@post line("No se pudieron cargar los comentarios")
                    line("${json.optInt("count")} comentarios")
                    val comments = json.optJSONArray("comments")
                    for (i in 0 until (comments?.length() ?: 0)) {
                        val comment = comments!!.getJSONObject(i)
                        line(comment.optString("author"), true)
                        line(comment.optString("text"))
                    }
                }
            }
        })
    }

    /** The comments server: the app's setting sso_baseurl (res/values/urls.xml), the stand-in server. */
    private fun baseUrl(): String? = LandaZo.context?.let { c ->
        val id = c.resources.getIdentifier("sso_baseurl", "string", c.packageName)
        if (id == 0) null else c.getString(id).ifEmpty { null }
    }

    companion object {
        private const val ARG_ID = "conversation_id"
        private const val ARG_THEMED = "themed"
        private const val ARG_DARK = "dark"
        private const val ARG_COLOR = "color"

        internal fun newInstance(conversationId: String, theme: LandaZoThemeParams?) = PreConversationFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_ID, conversationId)
                if (theme != null) {
                    putBoolean(ARG_THEMED, true)
                    putBoolean(ARG_DARK, theme.themeMode == LandaZoThemeMode.DARK)
                    putInt(ARG_COLOR, theme.primaryColor)
                }
            }
        }
    }
}
