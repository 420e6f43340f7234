/*
 * Binds a list of Challenge objects to list rows that all use one layout. getView inflates a row
 * or reuses one, then fills its title, description, icon, points and status icon from the
 * challenge. It then calls updateLabels, which builds accessibility descriptions from the text
 * just set. The row widgets are stored in adapter fields, so they refer to the row bound most
 * recently, and updateLabels reads them from there. The challenge's integer type becomes a
 * ChallengeType by indexing values().
 */
package menu.quor.rewards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garteto.AppLog;
import garteto.AppSession;
import garteto.Campus;
import garteto.Challenge;
import garteto.DrawableIds;
import garteto.FeatureFlags;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewAnimations;
import garteto.ViewHelper;

public class ChallengeAdapter extends BaseAdapter {

	/**
	 * Constant order matters because Challenge.type integers are mapped by ordinal through
	 * values(), so 0 is c_none and 13 is c_numberOfFacilityEntries. A type outside 0 to 13 throws
	 * ArrayIndexOutOfBoundsException wherever it is converted.
	 */
	public enum ChallengeType {
		
		c_none,
		c_numberOfOrders,
		c_numberOfReorders,
		c_numberOfOrdersRated,
		c_numberOfMessagesOpened,
		c_consecutiveDaysAppOpens,
		c_numberOfReferrals,
		c_orderFromDifferentRestaurantsCount,
		c_specificRestaurantOrder,
		c_specificCafeteriaOrder,
		c_specificItemOrder,
		c_specificValueOrder,
		c_numberOfContestEntries,
		
		c_numberOfFacilityEntries,
		
		
		;
		     
		/**
		 * Returns the constants in declaration order, the same sequence values() gives, in a new
		 * array on each call.
		 */
		public static ChallengeType[] allTypes() {
			return new ChallengeType[] {
				c_none,
				c_numberOfOrders,
				c_numberOfReorders,
				c_numberOfOrdersRated,
				c_numberOfMessagesOpened,
				c_consecutiveDaysAppOpens,
				c_numberOfReferrals,
				c_orderFromDifferentRestaurantsCount,
				c_specificRestaurantOrder,
				c_specificCafeteriaOrder,
				c_specificItemOrder,
				c_specificValueOrder,
				c_numberOfContestEntries,
				c_numberOfFacilityEntries,
				
			};
		}
	};
	
	/**
	 * Each item is cast to Challenge in getView, so any other object in the list throws
	 * ClassCastException.
	 */
	public ArrayList<Object> items;
	public final LayoutInflater inflater;
	public final Context context;

	
	
	/**
	 * These hold the widgets of the row that getView bound most recently. updateLabels reads them,
	 * so its result describes that row.
	 */
	public ImageView iconView;
	public TextView pointsText;
	public ImageView pointsIcon;
	public TextView progressText;
	public TextView descriptionText;
	public ImageView statusIcon;

	
	/**
	 * Only updateLabels reads this, to choose between the earned and the will-earn wording.
	 */
	public int mode = 0; // 1 = earned, anything else = not yet earned
	
	/**
	 * Replaces the list reference without calling notifyDataSetChanged.
	 */
	public void setItems(ArrayList<Object> items) {
		this.items = items;
	}
	
	public ChallengeAdapter(Context context, ArrayList<Object> items, int mode) {
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.mode=mode;
		
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Always true, because getItemViewType returns 0 for every position.
		return getItemViewType(position) == 0;

	}

	@Override
	public int getItemViewType(int position) {
		
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		getItemViewType(position);
		
		Challenge c = (Challenge) getItem(position);
		View view = convertView;
		
		if (view == null) {
			view = inflater.inflate(LayoutIds.challenge_row, parent, false);
			
		}
		
		ThemeUtils.applyTheme(view);

		
		progressText = view.findViewById(ResourceIds2.title);
		iconView = view.findViewById(ResourceIds2.icon);
		descriptionText = view.findViewById(ResourceIds2.description);
		pointsText = view.findViewById(ResourceIds2.points_text);
		pointsIcon	= view.findViewById(ResourceIds2.points_icon);
		statusIcon = view.findViewById(ResourceIds2.status_icon);
		updateStatusIcon(statusIcon,c);
		

		progressText.setText(c.label)  ;

		
		// A challenge counts as completed when its flag is nonzero or a completion timestamp is
		// present. If formatting throws, val keeps the raw timestamp and the message is logged, so
		// the text still reads "Completed on" followed by the unformatted value.
		if (c.is_completed != 0 || ( c.completed_datetime != null && c.completed_datetime.length() > 0) ) {
			String val = c.completed_datetime;
			String extra="";
			try {
				val = AppLog.formatDate(c.completed_datetime);
			
				// Only a timestamp with exactly one space, date then time, gets the " at <time>"
				// suffix. A value with no space gets the date alone.
				String[] time = c.completed_datetime.split(" ");
				if (time.length == 2) {
					extra = AppLog.formatTime(time[1]);
					extra = " at " + extra;
				}
			} catch (Exception ex) {
				AppLog.log(ex.getMessage());
			}
			
			descriptionText.setText( "Completed on " + val + extra);
		} else {
			descriptionText.setText( c.description );  
		}
		
		
		
		setChallengeIcon(c,iconView);
		
		// Replaces the plain label set earlier with the label plus the capped progress count.
		progressText.setText( formatProgress(c) );


		String points = "" + c.points;
		// For an open referral challenge the points are computed instead of taken from c.points.
		// With referrer_points 50 and invite points 100, the text is "150".
		if (ChallengeType.values()[c.type] == ChallengeType.c_numberOfReferrals) {
			// an open invite-friends challenge shows the user's referrer points plus its base points
			if(c.is_completed==0) {
				points = ""+ (AppSession.getInstance().getCampus().referrer_points + Challenge.getInviteFriendChallengePoints()) ;
			}
		}
		pointsText.setText(points);
		ViewAnimations.styleIcon(pointsIcon);
		
		pointsText.setTextColor(ThemeUtils.primaryColor());
		
		
		FeatureFlags.hideIfPointsDisabled(pointsText);
		FeatureFlags.hideIfPointsDisabled(pointsIcon);

		// Hides the points when they are zero. The test also checks c.points, so an open referral
		// challenge whose c.points is 0 is hidden even when the computed sum is not zero.
		if(Campus.isPointsEnabled() && (c.points==0 || points.equalsIgnoreCase("0"))){
			pointsText.setVisibility(View.GONE);
			pointsIcon.setVisibility(View.GONE);
		}
		
		LinearLayout normalRow = view.findViewById(ResourceIds2.normal_row);
        LinearLayout lastRow = view.findViewById(ResourceIds2.last_row);
        
        // Only layouts that contain both row variants are switched. The last position shows the
        // last-row variant and every other position the normal one, and both branches set both
        // views so a recycled row is reset.
        if(normalRow != null && lastRow != null){
        	if(position == getCount()-1){
            	lastRow.setVisibility(View.VISIBLE);
            	normalRow.setVisibility(View.GONE);
            } else {
            	normalRow.setVisibility(View.VISIBLE);
            	lastRow.setVisibility(View.GONE);
            }
        }

        // Runs after all text is set, because the descriptions are built from the widgets' current
        // text.
        updateLabels();

		return view;
	}

	
	public void updateLabels(){
		
		// Descriptions are set only for the alternate layout; otherwise the row's descriptions are
		// left as they were.
		if(!ViewHelper.useAlternateLayout(context)) {
			return;
		}
		
		String description = ";";
		String prefix = "You";
		if(mode ==1 ) {
			prefix += " earned ";
		} else {
			prefix += " will earn ";
		}
		description += prefix + AppLog.textOf(pointsText) + " points for completing this challenge";
		ViewHelper.setContentDescription(pointsText, description);
		
		description = ";" + AppLog.textOf(descriptionText);
		ViewHelper.setContentDescription(descriptionText, description);
		
		
		// Turns progress such as "Orders (3/5)" into "Orders (3 of 5) completed.". Any slash
		// inside the label is replaced too.
		String progress = AppLog.textOf(progressText).replace("/", " of ");
		progress += " completed.";
		ViewHelper.setContentDescription(progressText, progress);
		
	
	}
	
	public final void setChallengeIcon(Challenge c, ImageView view) {
		
		// Starts from the default icon, which c_none and the five specific-order types keep.
		int image = DrawableIds.ic_default;
		switch(ChallengeType.values()[c.type]) {
		case c_numberOfOrders:
			image = DrawableIds.ic_order;
			break;
		case c_numberOfReorders:
			image = DrawableIds.ic_reorder;
			break;
		case c_numberOfOrdersRated:
			image = DrawableIds.ic_rate_order;
			break;
		case c_numberOfMessagesOpened:
			image = DrawableIds.ic_messages;
			break;
		case c_consecutiveDaysAppOpens:
			image = DrawableIds.ic_consecutive_days;
			break;
		case c_numberOfReferrals:
			image = DrawableIds.ic_referrals;
			break;
		case c_orderFromDifferentRestaurantsCount:
			image = DrawableIds.ic_default;
			break;
		case c_specificRestaurantOrder:
			image = DrawableIds.ic_default;
			break;
		case c_specificCafeteriaOrder:
			image = DrawableIds.ic_default;
			break;
		case c_specificItemOrder:
			image = DrawableIds.ic_default;
			break;
		case c_specificValueOrder:
			image = DrawableIds.ic_default;
			break;
		case c_numberOfContestEntries:
			image = DrawableIds.ic_contest_entries;
			break;
		case c_numberOfFacilityEntries:
			image = DrawableIds.ic_facility_entries;
			break;
		
		
		default:
			break;
		}

		
	
				

		view.setImageResource(image);	
		ViewAnimations.styleIcon(view);

	
	}
	

	


	// label followed by "(done/target)", with done capped at the target
	public final String formatProgress(Challenge c) {
		// Example: label "Orders", 7 occurrences and a target of 5 give "Orders (5/5)".
		String progress = c.label;
		int actual =c.number_of_occurrences ;
		int max = c.target_occurrences ;
		if(actual > max ) {
			actual = max;
		}
		progress = progress + " (" + actual + "/" + max + ")";
		return progress;
	}

	public final void updateStatusIcon(ImageView iv,Challenge c) {

		ChallengeType type = ChallengeType.values()[c.type];
		// The status icon is shown only for an enabled challenge whose is_completed is exactly 0
		// and whose type is c_none, c_numberOfReferrals or c_numberOfContestEntries. Every other
		// case hides it, including is_completed values other than 0 or 1.
		if(c.is_disabled == 1 || c.is_completed == 1) {
			iv.setVisibility(View.GONE);
		} else if( c.is_completed == 0 && 
			    
				(  type == ChallengeType.c_none || type == ChallengeType.c_numberOfReferrals || type == ChallengeType.c_numberOfContestEntries)
				
				)	{
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}

	}
	

}
