package com.dw.digife.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.dw.digife.fragments.CancelledJob
import com.dw.digife.fragments.CompletedJob
import com.dw.digife.fragments.MyJobs
import com.dw.digife.fragments.OngoingJob

/**
 * `anInt` goes straight to FragmentStatePagerAdapter as its behavior flag.
 */
class JobTabAdapter(fm: FragmentManager, var anInt: Int):
        FragmentStatePagerAdapter(fm, anInt) {

        // tab titles
        private val tabtitles = arrayOf("Ongoing", "Completed", "Cancelled")

        /**
         * Positions 0 to 2 match the order of `tabtitles`. Since getCount is 3, the MyJobs branch
         * is never reached by the pager.
         */
        override fun getItem(position: Int): Fragment {
                val f: Fragment
                when (position) {
                        0 -> f = OngoingJob()
                        1 -> f = CompletedJob()
                        2 -> f = CancelledJob()
                        else -> f = MyJobs()
                }

                return f
        }

        override fun getCount(): Int {
                return tabtitles.size
        }

        /**
         * Any position outside 0 to 2 throws an index error.
         */
        override fun getPageTitle(position: Int): CharSequence? {
                return tabtitles[position]
        }
}
