/*
 * Feeds a three-tab pager, with getCount and getPageTitle both reading tabtitles and getItem
 * building a fresh fragment for the matching index. The order of tabtitles must match the when
 * branches.
 */
package com.dw.digife.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.dw.digife.fragments.CancelledJob
import com.dw.digife.fragments.CompletedJob
import com.dw.digife.fragments.MyJobs
import com.dw.digife.fragments.OngoingJob

/**
 * `behavior` goes straight to FragmentStatePagerAdapter as its behavior flag.
 */
class JobTabAdapter(fm: FragmentManager, var behavior: Int):
        FragmentStatePagerAdapter(fm, behavior) {

        // tab titles
        private val tabtitles = arrayOf("Ongoing", "Completed", "Cancelled")

        /**
         * Position 0 is Ongoing, 1 is Completed and 2 is Cancelled. MyJobs is returned only for a
         * position outside the three counted by getCount.
         */
        override fun getItem(position: Int): Fragment {
                return when (position) {
                        0 -> OngoingJob()
                        1 -> CompletedJob()
                        2 -> CancelledJob()
                        else -> MyJobs()
                }
        }

        override fun getCount(): Int {
                return tabtitles.size
        }

        /**
         * Any position beyond 2 throws ArrayIndexOutOfBoundsException here, unlike getItem's
         * fallback.
         */
        override fun getPageTitle(position: Int): CharSequence? {
                return tabtitles[position]
        }
}
