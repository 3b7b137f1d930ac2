/*
 * Pages a fixed array of three string resources through FragmentStatePagerAdapter, creating a
 * SlideFragment for each position. Each fragment receives its text resource id as an argument. The
 * fragment reads the id back from its arguments when its view is created, so the text survives the
 * fragment manager recreating it. The mode is stored and returned unchanged; nothing here uses it.
 */
package net.quaritor.snap.ui.adapters;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.quaritor.snap.R;

/**
 * The onboarding slides of WelcomeActivity, one page per slide text. The mode is the screen
 * orientation the pager was built for.
 */
public class WelcomeSlidePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The array order is the page order and its length the page count.
     */
    private static final int[] SLIDES = {R.string.welcome_slide_enrol, R.string.welcome_slide_apps, R.string.welcome_slide_start};

    private final int mode;

    public WelcomeSlidePagerAdapter(FragmentManager fragmentManager, int mode) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position runs from 0 to 2; a larger one throws ArrayIndexOutOfBoundsException.
        return SlideFragment.newInstance(SLIDES[position]);
    }

    @Override
    public int getCount() {
        return SLIDES.length;
    }

    /** One slide: its text centred on the page. */
    public static class SlideFragment extends Fragment {
        private static final String KEY_TEXT = "text";

        static SlideFragment newInstance(int textResId) {
            SlideFragment fragment = new SlideFragment();
            // Arguments, not fields, because Android recreates fragments through the no-argument
            // constructor and restores only their arguments.
            Bundle arguments = new Bundle();
            arguments.putInt(KEY_TEXT, textResId);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            // requireArguments throws IllegalStateException when no arguments were set, so only
            // instances from newInstance can show a slide.
            text.setText(requireArguments().getInt(KEY_TEXT));
            return text;
        }
    }
}
