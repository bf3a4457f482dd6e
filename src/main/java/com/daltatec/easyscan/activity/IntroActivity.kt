/*
 * Runs a five-page onboarding pager and then hands off to MainActivity. onCreate loads the page
 * messages first, because setupViews reads the first one. It then wires the views, and
 * setupPageListener comes last because it uses the pager, button and text that setupViews assigns.
 * Each page change swaps the caption with a fade and cross-fades the next button's icon on
 * entering or leaving the last page. Finishing from the last page and skipping both store false
 * under "once29" in PrefsManager, commit it, and replace the task with MainActivity.
 */
package com.daltatec.easyscan.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.files.LanguageHelper.Companion as LanguageHelperCompanion
import app.scan.PrefsManager
import com.daltatec.easyscan.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

class IntroActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var pagerAdapter: IntroPagerAdapter
    private lateinit var viewPager: ViewPager2
    private lateinit var nextButton: FloatingActionButton
    private lateinit var infoText: TextView
    /**
     * Caption per page, indexed by pager position, so the string array needs at least as many
     * entries as the adapter's five pages.
     */
    private lateinit var introMessages: Array<String>

    private fun setupViews() {
        findViewById<View>(R.id.btn_skip_intro).setOnClickListener(this)
        nextButton = findViewById(R.id.btn_next)
        nextButton.setOnClickListener(this)
        infoText = findViewById(R.id.tv_intro_sub)

        pagerAdapter = IntroPagerAdapter(this)
        viewPager = findViewById(R.id.container)
        viewPager.adapter = pagerAdapter

        // The page callback sets captions only on a page change, so the first caption is set here
        // by hand.
        infoText.text = introMessages[0]

        val dots: DotsIndicator = findViewById(R.id.dots_indicator)
        dots.setViewPager2(viewPager)
    }

    override fun onClick(v: View) {
        val startIntent: Intent
        when (v.id) {
            R.id.btn_next -> {
                // With five pages lastItemIndex is 4. Positions 0 to 3 advance by one and return,
                // and only position 4 falls through to finish the intro.
                val lastItemIndex: Int = viewPager.adapter!!.itemCount - 1
                if (lastItemIndex != viewPager.currentItem) {
                    viewPager.setCurrentItem(viewPager.currentItem + 1)
                    return
                }
                PrefsManager.INSTANCE.putBoolean("once29", false)
                PrefsManager.INSTANCE.commit()
                startIntent = Intent(this, MainActivity::class.java)
                // CLEAR_TASK together with NEW_TASK makes MainActivity the root of a fresh task,
                // so Back cannot return to the intro.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(startIntent)
                finish()
            }
            // Skip works from any page and runs the same steps as finishing from the last page.
            R.id.btn_skip_intro -> {
                PrefsManager.INSTANCE.putBoolean("once29", false)
                PrefsManager.INSTANCE.commit()
                startIntent = Intent(this, MainActivity::class.java)
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(startIntent)
                finish()
            }
        }
    }

    private fun setupPageListener() {
        // Layer 0 is the next arrow and layer 1 the done check. startTransition fades toward layer
        // 1, and reverseTransition fades back to layer 0.
        val transitionDrawables = arrayOf(
            AppCompatResources.getDrawable(this, R.drawable.round_navigate_next_24),
            AppCompatResources.getDrawable(this, R.drawable.round_done_24)
        )
        val transitionDrawable = TransitionDrawable(transitionDrawables)
        // With cross-fade on, the outgoing icon fades out while the other fades in, instead of
        // being drawn over it.
        transitionDrawable.isCrossFadeEnabled = true

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Marks that the done icon is showing, so the reverse fade runs only when leaving the
            // last page. Example: 3→4 starts the fade, 4→3 reverses it, and 3→2 does nothing.
            private var lastPageActive = false
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                infoText.text = introMessages[position]
                // The caption fades from 25% to full opacity over 300 ms, starting slowly because
                // of the accelerate interpolator.
                val alphaAnimation = AlphaAnimation(0.25f, 1.0f)
                alphaAnimation.interpolator = AccelerateInterpolator()
                alphaAnimation.duration = 300
                infoText.startAnimation(alphaAnimation)

                if (position == viewPager.adapter!!.itemCount - 1) {
                    lastPageActive = true
                    transitionDrawable.startTransition(300)
                    nextButton.setImageDrawable(transitionDrawable)
                } else if (lastPageActive) {
                    transitionDrawable.reverseTransition(300)
                    nextButton.setImageDrawable(transitionDrawable)
                    lastPageActive = false
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen's decor bounds, so the
        // page colours can extend under the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        introMessages = resources.getStringArray(R.array.intro_msg)
        LanguageHelperCompanion.showLanguageOnFirstLaunch(this)
        setupViews()
        setupPageListener()
    }

    inner class IntroPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun createFragment(position: Int): Fragment {
            return IntroSectionFragment.newInstance(position)
        }

        override fun getItemCount(): Int {
            // Fixed at five, which must match the five entries in introImages and introColors and
            // the number of captions.
            return 5
        }
    }

    class IntroSectionFragment : Fragment() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_intro, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // requireArguments throws if the fragment was built without newInstance, and the
            // section number indexes both lookup arrays.
            val sectionNumber = requireArguments().getInt(ARG_SECTION_NUMBER)
            view.findViewById<ImageView>(R.id.img_intro).setImageResource(introImages[sectionNumber])
            // Each entry is parsed from a #RRGGBB string. Pages 0 and 4 share one colour, and
            // pages 1 and 3 share another.
            view.setBackgroundColor(Color.parseColor(introColors[sectionNumber]))
        }

        companion object {
            private const val ARG_SECTION_NUMBER = "section_number"
            private val introImages = intArrayOf(
                R.drawable.intro_1,
                R.drawable.intro_2,
                R.drawable.intro_3,
                R.drawable.intro_4,
                R.drawable.intro_5
            )
            private val introColors = arrayOf(
                "#0091EA",
                "#00B8D4",
                "#00BFA5",
                "#00B8D4",
                "#0091EA"
            )

            /**
             * The position is kept in the arguments Bundle, which the framework restores when it
             * recreates the fragment, so the page keeps its image and colour.
             */
            fun newInstance(sectionNumber: Int): IntroSectionFragment {
                val arguments = Bundle()
                arguments.putInt(ARG_SECTION_NUMBER, sectionNumber)
                val fragment = IntroSectionFragment()
                fragment.arguments = arguments
                return fragment
            }
        }
    }
}
