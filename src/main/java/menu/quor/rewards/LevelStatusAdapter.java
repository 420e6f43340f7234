/*
 * Fills a level-status list with one row per StatusRow value, showing what each action earns now
 * and at the next level. getView picks an icon, title and description for each row. It reads the
 * current base points from the session's Campus and adds the matching level increase to get the
 * next-level value. The point widgets appear only when both values are nonzero. An action row
 * whose campus base points are zero is hidden entirely, and the overview row carries no points but
 * shows the intro block.
 */
package menu.quor.rewards;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import menu.quor.rewards.RewardsLevelStatusActivity.StatusRow;
import garteto.AppLog;
import garteto.AppSession;
import garteto.Campus;
import garteto.ColorIds;
import androidx.core.content.ContextCompat;
import garteto.DrawableIds;
import garteto.LayoutIds;
import garteto.ResourceIds2;
import garteto.ThemeUtils;
import garteto.ViewAnimations;
import garteto.ViewHelper;

import singletons.MyApplication;

public class LevelStatusAdapter extends BaseAdapter {

	/**
	 * Each item is cast to StatusRow in getView, so an item of any other type throws
	 * ClassCastException.
	 */
	public ArrayList<Object> items;
	public final LayoutInflater inflater;
	public final Context context;

	public void setItems(ArrayList<Object> items) {
		this.items = items;
	}



	public LevelStatusAdapter(Context context, ArrayList<Object> items) {
		this.items = items;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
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
		return true;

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

		View view = convertView;
		
		if (view == null) {
			view = inflater.inflate(LayoutIds.level_status_row, parent, false);
			
		}
		
		// The switch has only a default label, so every StatusRow value runs the same code below.
		switch(((StatusRow) getItem(position))) {
		
		default:
		
		
		Campus campus = AppSession.getInstance().getCampus();
		
		TextView textName;
		TextView textDescription;
		ImageView imageIcon;
		RelativeLayout imageVerticalLine;
		LinearLayout layoutIntro;
		TextView textCurrent;
		TextView textNext;

		textName = view.findViewById(ResourceIds2.title);
		textDescription = view.findViewById(ResourceIds2.description);
		imageIcon  = view.findViewById(ResourceIds2.icon);
		imageVerticalLine = view.findViewById(ResourceIds2.vertical_line);
		layoutIntro =  view.findViewById(ResourceIds2.intro_layout);
		textCurrent = view.findViewById(ResourceIds2.current_points);
		textNext = view.findViewById(ResourceIds2.next_points);
		
		ImageView imageCurrent = view.findViewById(ResourceIds2.current_points_icon);
		ImageView imageNext = view.findViewById(ResourceIds2.next_points_icon);
		ImageView imageLegend =  view.findViewById(ResourceIds2.legend);
		LinearLayout lineLayout =  view.findViewById(ResourceIds2.line_layout);

		
		// This local shadows the adapter's context field, so the legend color is read through the
		// application context.
		Context context = MyApplication.getAppContext();

		ThemeUtils.tint(imageLegend, ContextCompat.getColor(context, ColorIds.legend));

		// Reset first so that a recycled row that last showed the overview drops its intro block.
		// Only the overview branch turns it back on.
		layoutIntro.setVisibility(View.GONE);

		int pointBaseCurrent = 0;
		int pointBaseNext = 0;
		int pointImage = 0; 

		String title = "";
		String description = "";

		// A StatusRow value that matches no branch keeps an empty title, no new icon and zero
		// points, so its point widgets are hidden.
		if(((StatusRow) getItem(position))==StatusRow.u_overview) {
			
			pointImage = DrawableIds.ic_default ;
			layoutIntro.setVisibility(View.VISIBLE);
			

			title = "LEVELING UP";
			description = "Every time you Level Up, you will earn more points for each of the actions below. Use those extra points for rewards!";
			
			pointBaseCurrent = 0;
			
			pointBaseNext =  0;
			
		} else if (((StatusRow) getItem(position))==StatusRow.u_order) {
			
			pointImage = DrawableIds.ic_order ;
			pointBaseCurrent = campus.points_base_per_order;
			
			// The next-level value is the current value plus the increase. For example, a base of
			// 2 per order with an increase of 1 shows 2 now and 3 at the next level.
			pointBaseNext =  pointBaseCurrent +  campus.level_increase_points_base_per_order;
			
			title = "ORDER";
			description = "Points earned for every dollar you spend in the App.";
			
			
			
		} else if (((StatusRow) getItem(position))==StatusRow.u_reorder) {
			
			pointImage = DrawableIds.ic_reorder ;
		
			
			
			
			pointBaseCurrent = campus.points_reorder_bonus;
	
			
			pointBaseNext =  pointBaseCurrent +  campus.level_increase_points_reorder_bonus;
			
			title = "REORDER";
			description = "Bonus points when you reorder from the 'Reorder Tab'.";
			
			
			
			
		} else if (((StatusRow) getItem(position))==StatusRow.u_consecutive) {
			
			
			pointImage = DrawableIds.ic_consecutive_days ;
			
			pointBaseCurrent = campus.points_consecutivedays_bonus;
			
			pointBaseNext =  pointBaseCurrent +  campus.level_increase_points_consecutivedays_bonus;
			

			title = "CONSECUTIVE DAY ORDERS";
			description = "Bonus points when you order on back-to-back days.";
			
			
			
			
			
			
		} else if (((StatusRow) getItem(position))==StatusRow.u_rate) {
			
			pointImage = DrawableIds.ic_rate_order ;
			pointBaseCurrent = campus.points_rateorder_bonus;
			
			pointBaseNext =  pointBaseCurrent +  campus.level_increase_points_rateorder_bonus;
			
			title = "RATE ORDER";
			description = "Points earned when you rate & review an order.";
			
			
			
			
			
			
		} else if (((StatusRow) getItem(position))==StatusRow.u_messages) {
			
			
			pointImage = DrawableIds.ic_messages ;
			pointBaseCurrent = campus.points_open_message;
			
			pointBaseNext =  pointBaseCurrent +  campus.level_increase_points_open_message;
			
			title = "OPEN MESSAGES";
			description = "Points earned every time you open an inbox message.";
			
			
			
			
		} 

		
		textName.setText(title);
		textDescription.setText(description);
	

		// Zero means no icon was chosen, and a recycled row then keeps its previous image.
		if(pointImage!=0 )
		{
			imageIcon.setImageResource(pointImage);
			ThemeUtils.tint(imageIcon, Color.WHITE);
		}
		
		ViewAnimations.setBackgroundColor(imageVerticalLine, ThemeUtils.primaryColor());
		textCurrent.setTextColor(ThemeUtils.secondaryColor());
		ThemeUtils.tint(imageCurrent,ThemeUtils.secondaryColor());
		textNext.setTextColor(ThemeUtils.primaryColor());
		ThemeUtils.tint(imageNext, ThemeUtils.primaryColor());

		int pointsVisibility;
		// Both values must be nonzero. The overview row sets both to 0, so its points, legend and
		// line layout are always hidden.
		if( pointBaseCurrent != 0 && pointBaseNext != 0 ) {
			
			textCurrent.setText( "" + pointBaseCurrent );
			textNext.setText( "" + pointBaseNext );
			pointsVisibility = View.VISIBLE;
			
		}
		else {
			
			textCurrent.setText( "" );
			textNext.setText( "" );
			pointsVisibility = View.GONE;
			
		}
		
		imageLegend.setVisibility(pointsVisibility);
		imageNext.setVisibility(pointsVisibility);
		imageCurrent.setVisibility(pointsVisibility);
		lineLayout.setVisibility(pointsVisibility);
		
		// Built from the text just set, so a row without points gets descriptions with an empty
		// number.
		ViewHelper.setContentDescription(textCurrent, "Currently you are earning " + AppLog.textOf(textCurrent) + " points.");
		ViewHelper.setContentDescription(textNext, "At the next level, you will earn " + AppLog.textOf(textNext) + " points.");
		
		
		ThemeUtils.applyTheme(view);
		
		// Hides action rows the campus does not reward, judged by the base value only. The level
		// increase plays no part in this check.
		if(
				
				
				
				(((StatusRow) getItem(position))==StatusRow.u_order && campus.points_base_per_order == 0)
				||
				(((StatusRow) getItem(position))==StatusRow.u_reorder && campus.points_reorder_bonus== 0)
				||
				(((StatusRow) getItem(position))==StatusRow.u_consecutive && campus.points_consecutivedays_bonus == 0)
				||
				(((StatusRow) getItem(position))==StatusRow.u_rate && campus.points_rateorder_bonus == 0)
				||
				(((StatusRow) getItem(position))==StatusRow.u_messages && campus.points_open_message == 0)
				
				
				) {
			
			view.setVisibility(View.GONE);
		}
		else {
			// Set explicitly because a recycled row may have been hidden while it showed another
			// position.
			view.setVisibility(View.VISIBLE);
		}


		return view;
	}
		
	}

}
