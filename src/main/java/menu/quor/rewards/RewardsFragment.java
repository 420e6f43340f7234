/*
 * Shows one of three pages on how rewards work, chosen by an integer passed through newInstance.
 * onCreateView inflates the page and styles the header with the theme color and title font. It
 * then picks the image, heading and text: 1 is ordering and earning, 2 is contests, and any other
 * value is leveling up. The hosting context must implement FragmentInteractionListener, or
 * attaching throws.
 */
package menu.quor.rewards;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import garteto.AppSession;
import garteto.DrawableIds;
import garteto.FeatureFlags;
import com.squareup.picasso.Picasso;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewAnimations;

public class RewardsFragment extends Fragment {


	/**
	 * Set only in onCreateView, from the fragment's arguments.
	 */
	public int howNumber;
	
	public FragmentInteractionListener listener;


	public RewardsFragment() {
		// Required empty public constructor.
	}


	/**
	 * Creating the fragment through this method ensures the arguments bundle exists. onCreateView
	 * reads that bundle without a null check, and getArguments returns null for a fragment built
	 * with the bare constructor.
	 */
	public static RewardsFragment newInstance(int how) {
		RewardsFragment fragment = new RewardsFragment();
		Bundle args = new Bundle();
		// This key must match the one read in onCreateView.
		args.putInt("how_number", how);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onDetach() {
		super.onDetach();
		// Releases the listener reference taken in onAttach.
		listener = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails at attach time when the host does not implement the interface, so the listener is
		// non-null from attach until detach.
		if(context instanceof FragmentInteractionListener) {
			this.listener = (FragmentInteractionListener) context;
		}
		else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		getArguments();
		
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(LayoutIds.fragment_rewards_how, container, false);

		ThemeUtils.applyTheme(view);
		
		AppSession.getInstance().getCampus();
		AppSession.getInstance().getUser();
		
		// getInt returns 0 when the key is absent, and 0 falls through to the level-up page.
		this.howNumber = getArguments().getInt("how_number");
	
		TextView header = view.findViewById(ResourceIds2.title);
		TextView desc = view.findViewById(ResourceIds2.description);
		ImageView icon = view.findViewById(ResourceIds2.icon);
		String headerText = "";
		String descText = "";
	
		
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
		header.setTextColor(ThemeUtils.primaryColor());
		header.setTypeface(ThemeUtils.titleTypeface());
		if(howNumber== 1) {
			// Picasso loads the drawable into the icon asynchronously.
			Picasso.get().load( DrawableIds.img_how_order_earn ).into(icon);
			headerText = "ORDER & EARN POINTS";
			descText = "With every dollar you spend, you'll earn Points. Get special bonuses for reordering the usual & for ordering on back-to-back days.\n\nPlus there are point multipliers & bonuses for trying new locations & item specials. You'll earn bonus points for rating orders, opening messages & inviting friends!";
			
		} else if(howNumber== 2) {
			Picasso.get().load( DrawableIds.img_how_contests ).into(icon);
			headerText = "ENTER CONTESTS";
			descText = "Use your points to enter tons of Contests. Every contest has a limited number of entries so act fast!\n\nPrizes are constantly updated & drawn when a contest is full. Unlock exclusive contests as you level up.";
		}
		else {
			Picasso.get().load( DrawableIds.img_how_level_up ).into(icon);
			headerText = "LEVEL UP & EARN FASTER";
			// When this feature key is present, the text drops the list of per-action bonuses and
			// mentions unlocking contests instead.
			if( FeatureFlags.hasFeatureWithKey("FEA_REWARDS_DISABLELEVELSELECTCELL") ) {
				descText = "Each new Level unlocks additional contests and powers you with MORE points for completing challenges and tasks.";
			}
			else {
				descText = "Complete challenges to upgrade your Level & earn bonus points."
						+	"\n\nEach new Level powers you with MORE points for: every dollar spent, reordering the usual, ordering on consecutive days, rating orders & opening messages.";
			}
		}
		
		header.setText(headerText);
		desc.setText(descText);
		ViewAnimations.styleIcon(icon);

		return view;
	}

	/**
	 * Declares no methods; onAttach only checks that the host implements it.
	 */
	public interface FragmentInteractionListener {

	}
	
	
}
