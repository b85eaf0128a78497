/*
 * Supplies the pager with one page per title, mapping positions 0 to 3 to the list, month,
 * category and yearly category fragments.
 */
package de.belronex.ldtaschengeld

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(
    fa: FragmentActivity,
    private val listOfTitle: List<String>
) : FragmentStateAdapter(fa) {

    override fun getItemCount(): Int {
        return listOfTitle.size
    }

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> TaschengeldFragment()
            1 -> MonthFragment()
            2 -> CategoryFragment()
            3 -> CategoryFragmentYear()
            else -> {
                TaschengeldFragment()
            }
        }
    }
}
