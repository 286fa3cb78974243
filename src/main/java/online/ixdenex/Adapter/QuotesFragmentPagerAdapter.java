/*
 * Supplies the two tabs of the quotes screen: page 0 lists requested quotes and page 1 received
 * quotes. Tab titles come from string resources. getCount fixes the pager at two pages, so only
 * positions 0 and 1 are asked for.
 */
package online.ixdenex.Adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import online.ixdenex.Fragments.QuoteReceivedFragment;
import online.ixdenex.Fragments.QuoteRequestedFragment;
import online.ixdenex.R;

public class QuotesFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Only used to resolve the tab title strings.
     */
    private Context mContext;

    public QuotesFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for that position,
        // so each call builds a new instance.
        if (position == 0) {
            // QuoteRequestedFragment needs "QUOTESID"; "all" lists every quote the user requested.
            Bundle args = new Bundle();
            args.putString("QUOTESID", "all");
            Fragment requested = new QuoteRequestedFragment();
            requested.setArguments(args);
            return requested;
        } else if (position == 1) {
            return new QuoteReceivedFragment();
        } else {
            return new QuoteRequestedFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        switch(position){
            case 0:
                return mContext.getString(R.string.requested);
            case 1:
                return mContext.getString(R.string.received);
            default:
                // Any position past the two tabs has no title.
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
