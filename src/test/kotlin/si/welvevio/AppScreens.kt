package si.welvevio

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Opens the app's screens under Robolectric the way the device would: launches an activity, then each
 * activity it starts, and reads the texts a screen shows.
 */
object AppScreens {

    /** Launches [first] and follows the app's own activities it starts; returns the one left showing. */
    fun launch(first: Class<out Activity>, intent: Intent? = null): Activity {
        var shown = start(first, intent)
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            val type = next.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() }
            if (type == null || !Activity::class.java.isAssignableFrom(type)) break
            @Suppress("UNCHECKED_CAST")
            val started = start(type as Class<out Activity>, next)
            if (!started.isFinishing || shown.isFinishing) shown = started
        }
        return shown
    }

    private fun start(type: Class<out Activity>, intent: Intent?): Activity {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** The texts on [activity]'s screen, in layout order: classic TextViews and Compose text nodes. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The texts shown in [view] and the views inside it. */
    fun texts(view: View): List<String> {
        val texts = mutableListOf<String>()
        collect(view, texts)
        return texts
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is RootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode, texts)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }

    private fun collect(node: SemanticsNode, texts: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.isNotBlank()) texts.add(it.text) }
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.isNotBlank()) texts.add(it.text) }
        node.children.forEach { collect(it, texts) }
    }
}
