/*
 * Hosts the history screen: it inflates a toolbar-and-frame layout, makes the toolbar a flat bar
 * with a centered title and an up arrow, and puts a HistoryFragment into the frame. An optional
 * DateTime goes from createIntent into a serializable extra, is read back in onCreate and is
 * passed to HistoryFragment.createInstance, which uses today when it is null.
 */
package si.welvevio.views.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.joda.time.DateTime
import si.welvevio.R
import si.welvevio.databinding.ActivityFrameWithToolbarBinding
import si.welvevio.helpers.adjustToolbarTopPaddingToStatusBarHeight

class HistoryActivity : AppCompatActivity() {

    private var _binding: ActivityFrameWithToolbarBinding? = null
    /**
     * Non-null accessor over _binding; it throws if used before onCreate assigns it or after
     * onDestroy clears it.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ActivityFrameWithToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setTitleCentered(true)

        setSupportActionBar(binding.toolbar)
        setTitle(R.string.history_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0F
        binding.toolbarDivider.visibility = View.GONE

        binding.toolbar.adjustToolbarTopPaddingToStatusBarHeight()

        // The safe cast gives null when no date was put in the intent, which is what createIntent
        // does by default.
        val selectedDate = intent.extras?.getSerializable(ARG_DATE) as? DateTime

        val historyFragment = HistoryFragment.createInstance(selectedDate)
        supportFragmentManager.beginTransaction().replace(binding.frameLayout.id, historyFragment).commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow just closes this activity.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private val ARG_DATE = "argDate"

        fun createIntent(context: Context, date: DateTime? = null): Intent {
            val intent = Intent(context, HistoryActivity::class.java)
            intent.putExtra(ARG_DATE, date)
            return intent
        }
    }

}
