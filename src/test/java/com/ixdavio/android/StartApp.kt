package com.ixdavio.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdavio.standin.StandInServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start on the Robolectric host: Robolectric boots the Application named in the manifest; this starts the
 * stand-in server, launches the launcher activity (or the activity that `-Dstart.link=ph://...` resolves to), follows
 * activities that hand over and finish (DeepLink), lets the app's network calls complete, and leaves
 * target/start/<name>.png and target/start/<name>.txt (the visible view tree).
 */
@RunWith(ProvidersRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val link = System.getProperty("start.link").orEmpty()
        val screen = launch(link)
        val name = System.getProperty("start.name") ?: if (link.isEmpty()) "launcher" else "link"
        val dump = save(screen, name)
        println("start: ${screen.javaClass.name}\n$dump")
        assertTrue(dump.isNotBlank())
    }

    companion object {
        /** Starts what a user starts: the launcher, or the activity a link resolves to; returns the screen in front. */
        fun launch(link: String = "", extras: Intent.() -> Unit = {}): Activity {
            StandInServer.start(8089)
            val context = RuntimeEnvironment.getApplication()
            val intent = if (link.isEmpty())
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
            else Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.packageName)
            intent.extras()
            return open(intent)
        }

        /** Resolves an intent through the manifest, as the system would, and brings that activity up. */
        fun open(intent: Intent): Activity {
            val context = RuntimeEnvironment.getApplication()
            val info = context.packageManager.resolveActivity(intent, 0)?.activityInfo
                ?: error("no activity for $intent")
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(info.name) as Class<out Activity>
            val controller: ActivityController<out Activity> = Robolectric.buildActivity(cls, intent).setup()
            settle()
            val activity = controller.get()
            if (activity.isFinishing) shadowOf(activity).nextStartedActivity?.let { return open(it) }
            return activity
        }

        /** Runs the main looper until the app's network calls have come back (bounded). */
        fun settle(millis: Long = 3000) {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }

        /** Scrolls a list to a row and lays it out there, as the next frame would; returns the row's holder. */
        fun show(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
            return list.findViewHolderForAdapterPosition(position)!!
        }

        /** Visible texts and view classes of the screen, one view a line. */
        fun dump(view: View, depth: Int = 0, out: StringBuilder = StringBuilder()): String {
            if (view.visibility != View.VISIBLE) return out.toString()
            val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            out.append("  ".repeat(depth)).append(view.javaClass.simpleName)
            if (id != null) out.append(" #").append(id)
            if (view is TextView && !view.text.isNullOrBlank()) out.append(" \"").append(view.text).append('"')
            out.append('\n')
            if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), depth + 1, out)
            return out.toString()
        }

        fun save(activity: Activity, name: String): String {
            val root = activity.window.decorView
            val dir = File("target/start").apply { mkdirs() }
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val text = dump(root)
            File(dir, "$name.txt").writeText("${activity.javaClass.name}\n$text")
            return text
        }
    }
}
