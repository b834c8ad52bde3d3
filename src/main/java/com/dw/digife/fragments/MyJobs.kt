/*
 * A screen that holds a TabLayout and a ViewPager and keeps them in step. setupWithViewPager links
 * tab taps to pages. The page-change listener added last links swipes back to tab selection.
 * JobTabAdapter is built from the activity's fragment manager, with a page count taken from the
 * TabLayout's tab count at the moment it is created.
 */
package com.dw.digife.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dw.digife.R
import com.dw.digife.adapters.JobTabAdapter
import com.google.android.material.tabs.TabLayout

class MyJobs:Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_jobs,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TabLayout>(R.id.tb_my_jobs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vp_my_jobs))

        requireView().findViewById<TabLayout>(R.id.tb_my_jobs).setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })

        // The tab count is read once here, so the adapter keeps that count even if the number of
        // tabs changes later.
        val jobTabAdapter = JobTabAdapter(activity!!.supportFragmentManager,requireView().findViewById<TabLayout>(R.id.tb_my_jobs).tabCount)
        requireView().findViewById<ViewPager>(R.id.vp_my_jobs).adapter = jobTabAdapter

        // With this listener, swiping between pages moves the selected-tab indicator, so the tabs
        // follow the pager as well as the other way round.
        requireView().findViewById<ViewPager>(R.id.vp_my_jobs).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(R.id.tb_my_jobs)))
    }
}
