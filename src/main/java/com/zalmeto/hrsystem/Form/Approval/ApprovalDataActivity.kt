/*
 * Shows a two-tab document approval screen. The activity sets the action bar title and up arrow,
 * then gives the pager an adapter that serves the HR and ticketing filter fragments. It links the
 * tab strip to the pager, so the tab labels come from the adapter's page titles.
 */
package com.zalmeto.hrsystem.Form.Approval

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zalmeto.hrsystem.R
import kotlinx.android.synthetic.main.activity_approval_data.*

class ApprovalDataActivity : AppCompatActivity() {


    // Keeps one instance of each fragment in a fixed list, so a position indexes the list and the
    // list size is the page count.
    class TabPagerAdapter(fm:FragmentManager) : FragmentPagerAdapter(fm){


        private val pages = listOf(
                ApprovalDataHRSystemFragment(),
                ApprovalDataTicketingSystemFragment()
        )
        override fun getItem(position: Int): Fragment {
            return pages[position]
        }

        override fun getCount(): Int {
            return pages.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when(position){
                0 -> "HRSystem"
                1 -> "TicketingSystem"
                else -> "Tidak Ada"
            }
        }
    }

    //set variable baru
    lateinit var i : Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_data)
        val actionBar = supportActionBar
        actionBar?.title = "Document Approval"

        actionBar?.setDisplayHomeAsUpEnabled(true)

        viewpager_main.adapter = TabPagerAdapter(supportFragmentManager)
        // With a limit of two and only two pages, neither page's view is destroyed when the user
        // switches tabs.
        viewpager_main.offscreenPageLimit = 2
        tabs_main.setupWithViewPager(viewpager_main)
    }


    // Treats the up arrow exactly like the back button.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
