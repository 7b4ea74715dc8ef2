/*
 * Feeds a ViewPager one HistoryDayFragment per entry of dates, in list order, so a page index
 * equals a list index and the page count equals the list size.
 */
package si.welvevio.views.history

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import org.joda.time.DateTime

class HistoryPagerAdapter(var dates: List<DateTime>, fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {

    override fun getCount(): Int {
        return dates.size
    }

    override fun getItem(position: Int): Fragment {
        return HistoryDayFragment.createInstance(dates[position])
    }

}
