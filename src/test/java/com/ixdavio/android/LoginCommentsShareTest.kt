/*
 * Covers sign-in through the screen-set dialog, the menu rows that depend on whether a reader is
 * signed in, the article and gallery conversations, and sharing with a short link. Helpers walk a
 * view tree depth-first (views) and join the texts of its TextViews (text). screenSet finds the
 * last showing dialog that holds an EditText, types an e-mail into it and presses a named button.
 * menuRow dismisses every showing dialog before opening the menu again, so each call reads rows
 * built for the current account. current reads User.current through a callback and returns
 * whatever that callback set before returning.
 */
package com.ixdavio.android

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ralsabex.nativecore.User
import com.ralsabex.nativecore.UserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Job 10: sign-in through the stand-in screen set, comments through the comments stand-in, sharing with a short link. */
@RunWith(ProvidersRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LoginCommentsShareTest {

    /**
     * A pre-order walk: the view itself comes first, then each child's subtree in child order.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Texts are joined with newlines, so a menu row matches a label only when its TextViews hold
     * exactly that text.
     */
    private fun text(v: View) = views(v).filterIsInstance<TextView>().joinToString("\n") { it.text }

    /** Opens Home's menu dialog and returns its row with this text, after a full layout of the list. */
    private fun menuRow(home: Activity, label: String): View {
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        // Idling a second lets the dismissals finish before the menu button is pressed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        home.findViewById<View>(R.id.menu_button).performClick()
        StartApp.settle(500)
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler)
        // The list is measured 720 px wide (360 dp at xhdpi) and 20000 px tall, so every menu row
        // is laid out and childCount covers the whole menu, not only what would fit on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 20000)
        // `first` fails the test if no row's text equals the label.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { text(it) == label }
    }

    /**
     * A row counts as shown when its layout height is above 1 pixel.
     */
    private fun rowShown(row: View) = row.layoutParams.height > 1

    /** The stand-in screen set on screen: fills the e-mail and presses its button. */
    private fun screenSet(email: String?, button: String = "Continuar"): Dialog {
        // `last` picks the most recently shown dialog with a text field, and it fails if none is
        // showing.
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && views(it.window!!.decorView).any { v -> v is EditText } }
        val form = dialog.window!!.decorView
        assertTrue(text(form).contains("Iniciar sesión"))
        // A null e-mail leaves the field as it is and only presses the button.
        if (email != null) views(form).filterIsInstance<EditText>().first().setText(email)
        views(form).filterIsInstance<Button>().first { it.text == button }.performClick()
        StartApp.settle(1000)
        return dialog
    }

    private fun current(): User.Account? {
        var account: User.Account? = null
        // If User.current has not called back by the time it returns, this returns null, the same
        // as a signed-out reader.
        User.current { account = it }
        return account
    }

    private fun signIn() {
        StartApp.launch("ph://login")
        screenSet("lector@example.com")
    }

    @Test
    fun signInFromTheMenuThenLogOut() {
        val home = StartApp.launch()
        assertTrue(rowShown(menuRow(home, "Iniciar sesión")))
        // menuRow is called again because each call reopens the menu, and the row must be clicked
        // in the open dialog.
        menuRow(home, "Iniciar sesión").performClick()
        val login = shadowOf(home).nextStartedActivity
        assertEquals("ph://login", login.dataString)

        val signingIn = StartApp.open(login)
        screenSet("lector@example.com")
        assertEquals("lector@example.com", current()?.profile?.email)
        // Once signed in, the sign-in row is hidden, while the log-out and profile rows are shown.
        assertFalse(rowShown(menuRow(signingIn, "Iniciar sesión")))
        val logout = menuRow(signingIn, "Cerrar sesión")
        assertTrue(rowShown(logout) && rowShown(menuRow(signingIn, "Mi perfil")))

        logout.performClick()
        StartApp.settle(500)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StartApp.settle(500)
        assertNull(current())
        assertTrue(rowShown(menuRow(signingIn, "Iniciar sesión")))
    }

    @Test
    fun cancellingTheScreenSetLeavesTheReaderSignedOut() {
        val home = StartApp.launch("ph://login")
        // Pressing Cancelar must leave nobody signed in, with the sign-in row still shown.
        screenSet("lector@example.com", "Cancelar")
        assertNull(current())
        assertTrue(rowShown(menuRow(home, "Iniciar sesión")))
        // An address the screen does not accept signs nobody in and keeps it open.
        StartApp.launch("ph://login")
        // The dialog returned is the same one pressed, and it must still be showing.
        assertTrue(screenSet("no-es-un-correo").isShowing)
        assertNull(current())
    }

    @Test
    fun signedInReaderSeesTheArticleConversation() {
        signIn()
        val news = StartApp.launch("ph://news/a1")
        news.findViewById<View>(R.id.comments).performClick()
        StartApp.settle()
        val screen = text(news.window.decorView)
        assertTrue(screen, screen.contains("Conversación news-a1"))
        // The dump is the failure message for each check on the article conversation.
        assertTrue(screen, screen.contains("3 comentarios"))
        assertTrue(screen, screen.contains("Las brigadas pasaron por Arecibo esta mañana."))
        // SSO completed with the signed-in account: the conversation asks nobody to sign in.
        assertFalse(screen, screen.contains("Inicia sesión para comentar"))
    }

    @Test
    fun signedOutReaderSignsInFromTheGalleryConversation() {
        val gallery = StartApp.launch("ph://gallery/g1")
        gallery.findViewById<View>(R.id.comments).performClick()
        StartApp.settle()
        val screen = text(gallery.window.decorView)
        assertTrue(screen, screen.contains("Conversación gallery-g1") && screen.contains("1 comentarios"))
        // The conversation's sign-in button must start UserActivity on the gigya-login-screen
        // screen.
        views(gallery.window.decorView).filterIsInstance<Button>().first { it.text == "Inicia sesión para comentar" }.performClick()
        val intent = shadowOf(gallery).nextStartedActivity
        assertEquals(UserActivity::class.java.name, intent.component?.className)
        assertEquals("gigya-login-screen", intent.getStringExtra(UserActivity.EXTRA_START_SCREEN))

        val user = StartApp.open(intent)
        screenSet("lector@example.com")
        StartApp.settle()
        // After sign-in the activity finishes with RESULT_OK, and its result carries
        // RESULT_ACCOUNT as the text "true".
        assertTrue(user.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(user).resultCode)
        assertEquals("true", shadowOf(user).resultIntent.getStringExtra(UserActivity.RESULT_ACCOUNT))
    }

    @Test
    fun sharingAnArticleSharesItsShortLink() {
        val news = StartApp.launch("ph://news/a1")
        news.findViewById<View>(R.id.share).performClick()
        StartApp.settle()
        val chooser = shadowOf(news).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text must hold a short link on the local server followed by " via". It must
        // not hold the article's slug, so the long address is not shared.
        assertTrue(text, Regex("http://127\\.0\\.0\\.1:8089/s/\\w+ via").containsMatchIn(text))
        assertFalse(text, text.contains("la-recuperacion"))
    }

    @Test
    fun aShortLinkIsFetchedOnceThenServedFromTheCache() {
        val news = StartApp.launch("ph://news/a3")
        // This drains the activities started at launch, so the next started activity can only come
        // from share.
        while (shadowOf(news).nextStartedActivity != null) Unit
        news.findViewById<View>(R.id.share).performClick()
        // Nothing is started before settling, so the chooser waits for the short link to be
        // fetched.
        assertNull(shadowOf(news).nextStartedActivity)
        StartApp.settle()
        val first = shadowOf(news).nextStartedActivity
        assertNotNull(first)
        news.findViewById<View>(R.id.share).performClick()
        // The second click is read with no settle in between, so a chooser must already be started
        // from the cached link, with the same text as the first.
        val second = shadowOf(news).nextStartedActivity
        StartApp.settle(500)
        assertEquals(first.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT),
            second.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}
