/*
 * Lets the user choose between ordering as soon as possible and scheduling a time for the
 * location's cart. onCreate binds the views and fills timeSlotList from menu_time_slots via
 * addItemsOnSpinners. It then builds the ASAP and SCHEDULE tabs and picks the starting tab from
 * allow_asap_orders, asapEnabled and any existing cart target time. Choosing an hour rebuilds both
 * spinner adapters through refreshTime, and skipNextSelection swallows the callback that follows
 * the rebuild. A button click writes the chosen time, or an empty one for ASAP, into the cart,
 * sends it through ApiClient and dismisses the dialog.
 */
package garteto;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderTimeDialog extends Dialog implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    public Activity myActivity;
    public Button orderAheadButton, orderNowButton;
    Location2 currentLocation;
    Spinner hoursSpinner, minutesSpinner;
    TextView meridiemTextView, orderAheadDescriptionTextView, orderNowDescriptionTextView, orderNowEstimateTextView;
    public String result;
    private final boolean isCheckout;
    /**
     * The duration is passed to the tab text-colour and indicator animations. currentTabPosition
     * stays -1 until the tab listener records a selection.
     */
    int tabSelectAnimationTransitionDuration = 200, currentTabPosition = -1;
    TabLayout tabLayout;
    RelativeLayout orderNowLayout, orderAheadLayout;
    /**
     * Holds one TimeSlot per run of equal consecutive hours. A slot's position here equals its
     * position in the hours spinner.
     */
    List<TimeSlot> timeSlotList;
    boolean
        asapEnabled;
    /**
     * refreshTime sets this so the next onItemSelected callback is ignored. That callback or
     * onNothingSelected clears it.
     */
    private boolean skipNextSelection;


    /**
     * Ordinals double as tab positions and tab tags: 0 is ASAP and 1 is SCHEDULE. section_count
     * (2) is the number of tabs built.
     */
    public enum TimeSection {
        section_now,
        section_ahead,
        section_count
    }

    private void applyAccessibility(){
    }


    private void applyOrderAheadAccessibility() {
        // An hours spinner with no selection reports -1, so the first slot is used instead.
        int idx = hoursSpinner.getSelectedItemPosition();
        if (idx < 0) idx = 0;

        TimeSlot timeSlot = timeSlotList.get(idx);

        // Any failure here, such as the minutes spinner reporting -1, abandons the rest of the
        // description update.
        try {
            String fullDateAsStr = timeSlot.hour + ":" + timeSlot.minutesList.get(minutesSpinner.getSelectedItemPosition());
            String readableDateAsStr = AppLog.formatTime(fullDateAsStr);

            ViewHelper.setContentDescription(orderAheadDescriptionTextView,"Select time for your scheduled order. Current time selection is " + readableDateAsStr);
            ViewHelper.setContentDescription(orderAheadButton ,orderAheadButton.getText() + "; Current time selection is " + readableDateAsStr);


        } catch (Exception e){
        }
    }

    private void changeSelectedTab(int tabPosition) {



        // With ASAP allowed (allow_asap_orders 1) and enabled, position 0 shows the order-now
        // layout and position 1 the order-ahead layout. Any other position changes nothing. With
        // allow_asap_orders 0 or ASAP disabled, the order-ahead layout is shown for every
        // position.
        if (currentLocation.allow_asap_orders == 1 && asapEnabled) {

            if (tabPosition == TimeSection.section_now.ordinal()) {
                orderNowLayout.setVisibility(View.VISIBLE);
                orderAheadLayout.setVisibility(View.GONE);

                return;
            }
            if (tabPosition != TimeSection.section_ahead.ordinal()) {
                return;
            }

        }else if(currentLocation.allow_asap_orders == 0 ||!asapEnabled ) {
            // only scheduled orders are possible, so the schedule section is shown
        }
        else {
            // Reached only when allow_asap_orders is neither 0 nor 1 and asapEnabled is true, so
            // the layouts stay as they are.
            if(asapEnabled){
                return;
            }



        }

        orderNowLayout.setVisibility(View.GONE);
        orderAheadLayout.setVisibility(View.VISIBLE);


    }

    /**
     * Animates the tab title from the normal to the selected text colour and fades its indicator
     * in. It returns quietly if the tab, its custom view or either child view is missing.
     */
    private void setStyleForSelectedTab(TabLayout.Tab tab) {
        TextView thisTextView;
        RelativeLayout thisTabIndicator;
        if (tab == null) {
            return;
        }
        View thisCustomView = tab.getCustomView();
        if (thisCustomView == null) {
            return;
        }
        thisTextView = thisCustomView.findViewById(ResourceIds2.tab_title);
        thisTabIndicator = thisCustomView.findViewById(ResourceIds2.tab_indicator);

        if (thisTextView == null || thisTabIndicator == null) {
            return;
        }
        thisTextView.setTypeface(ThemeUtils.getTypeface());
        AppLog.animateTextColor(thisTextView,
                tabSelectAnimationTransitionDuration,
                ThemeUtils.getTabTextColor(),
                ThemeUtils.getSelectedTabTextColor());


        // An indicator already fully opaque, as on a reselect, is not faded again.
        if (thisTabIndicator.getAlpha() >= 1f) {
            return;
        }
        AppLog.fadeIn(thisTabIndicator,
                tabSelectAnimationTransitionDuration,
                false);

    }

    /**
     * Animates only the title back to the normal colour. The indicator's alpha is not changed
     * here.
     */
    private void setStyleForUnSelectedTab(TabLayout.Tab tab) {
        TextView thisTextView;
        RelativeLayout thisTabIndicator;
        if (tab == null) {
            return;
        }
        View thisCustomView = tab.getCustomView();
        if (thisCustomView == null) {
            return;
        }
        thisTextView = thisCustomView.findViewById(ResourceIds2.tab_title);
        thisTabIndicator = thisCustomView.findViewById(ResourceIds2.tab_indicator);

        if (thisTextView == null || thisTabIndicator == null) {
            return;
        }
        thisTextView.setTypeface(ThemeUtils.getTypeface());
        AppLog.animateTextColor(thisTextView,
                tabSelectAnimationTransitionDuration,
                ThemeUtils.getSelectedTabTextColor(),
                ThemeUtils.getTabTextColor());

    }

    /**
     * Shows "min to max mins" in the ASAP section. It uses 10 and 15 unless both asap_min and
     * asap_max are non-zero. For example, asap_min 20 with asap_max 0 still shows "10 to 15 mins".
     * The same range is appended to the order-now button's current content description.
     */
    private void setTimeEstimate() {
        if (currentLocation == null || orderNowEstimateTextView == null) {
            return;
        }
        int timeEstimateMin = 10;
        int timeEstimateMax = 15;
        if (currentLocation.asap_min != 0 && currentLocation.asap_max != 0) {
            timeEstimateMin = currentLocation.asap_min;
            timeEstimateMax = currentLocation.asap_max;
        }
        StringBuilder timeEstimate = new StringBuilder();
        timeEstimate.append(timeEstimateMin);
        timeEstimate.append(" to ");
        timeEstimate.append(timeEstimateMax);
        timeEstimate.append(" mins");
        orderNowEstimateTextView.setText(timeEstimate.toString());

        ViewHelper.setContentDescription(orderNowButton ,AppLog.getContentDescription(orderNowButton) + "; Prepare this order within the estimated " +
                timeEstimateMin + " to " +
                timeEstimateMax + " minutes.");

    }

    /**
     * Rebuilds both tabs from the time_picker_tab layout. Each tab is tagged with its TimeSection
     * ordinal and its indicator starts transparent. ASAP is added selected with the selected text
     * colour, and SCHEDULE gets the normal colour. A null inflation stops the building early.
     */
    private void setupTabsForTimePicker() {
        if (tabLayout == null || currentLocation == null) {
            return;
        }

        tabLayout.removeAllTabs();

        LayoutInflater thisInflater = getLayoutInflater();

        for (int i = 0; i < TimeSection.section_count.ordinal(); i++) {
            View tabView = thisInflater.inflate(LayoutIds.time_picker_tab, null);
            if (tabView == null) {
                return;
            }

            final TextView tabTextView = tabView.findViewById(ResourceIds2.tab_title);
            tabTextView.setTypeface(ThemeUtils.getTypeface());
            if (i == TimeSection.section_now.ordinal()) {
                tabTextView.setText("ASAP");
            } else if (i == TimeSection.section_ahead.ordinal()) {
                tabTextView.setText("SCHEDULE");
            }

            RelativeLayout tabRelativeLayout = tabView.findViewById(ResourceIds2.tab_indicator);
            // The indicator starts at alpha 0 so that setStyleForSelectedTab can fade it in.
            tabRelativeLayout.setAlpha(0f);

            TabLayout.Tab newTab = tabLayout.newTab().setCustomView(tabView);
            newTab.setTag(i);

            if (i == TimeSection.section_now.ordinal()) {
                tabLayout.addTab(newTab, true);
            } else if (i == TimeSection.section_ahead.ordinal()) {
                tabLayout.addTab(newTab, false);
            }

            if (i == TimeSection.section_now.ordinal()) {
                tabTextView.setTextColor(ThemeUtils.getSelectedTabTextColor());
            } else if (i == TimeSection.section_ahead.ordinal()) {
                tabTextView.setTextColor(ThemeUtils.getTabTextColor());
            }

        }
        // On the first setupTabLayout call no selected-listener is attached yet, so these
        // selections neither style tabs nor call changeSelectedTab.
        if (tabLayout.getTabCount() > 0 && tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).select();
        }
    }



    /**
     * Views are not bound until onCreate. Any method that touches spinners or tabs therefore needs
     * onCreate to have run, and ASAP defaults to enabled here.
     */
    public OrderTimeDialog(Activity activity, Location2 _currentLocation, boolean isCheckout) {
        super(activity);
        result = null;
        tabSelectAnimationTransitionDuration = 200;
        currentTabPosition = -1;
        myActivity = activity;
        currentLocation = _currentLocation;
        this.isCheckout = isCheckout;
        asapEnabled = true;
    }

    public OrderTimeDialog(Activity activity, Location2 _currentLocation, boolean isCheckout, boolean enableASAP) {
        super(activity);
        result = null;
        tabSelectAnimationTransitionDuration = 200;
        currentTabPosition = -1;
        myActivity = activity;
        currentLocation = _currentLocation;
        this.isCheckout = isCheckout;
        asapEnabled = enableASAP;
    }

    public void addItemsOnSpinners() {
        addItemsOnSpinners(true);
    }

    /**
     * Groups menu_time_slots by the hour of each "hh:mm" end_time. A new TimeSlot starts whenever
     * the hour differs from the previous entry's, and each minute string goes into the current
     * slot. For example, 11:30, 11:45, 12:00 give slot "11" with [30, 45] and slot "12" with [00].
     * Only consecutive entries merge, so an hour that reappears later starts another slot. Each
     * slot takes is_available from its group's first entry. With false nothing touches views, so
     * it can run before onCreate.
     */
    public void addItemsOnSpinners(boolean applyCurrentTimeSelection) {
        List<String> minutesAsStringsList;
        int previousHour = -1;

        if (timeSlotList == null) {
            timeSlotList = new ArrayList();
        } else {
            timeSlotList.clear();
        }

        List<MenuTimeSlot> thisMenuTimeSlotList = currentLocation.menu_time_slots;
        TimeSlot timeSlot = null;

        minutesAsStringsList = new ArrayList();
        for (int i = 0; i < thisMenuTimeSlotList.size(); i++) {

            MenuTimeSlot menuTimeSlot = thisMenuTimeSlotList.get(i);


            String input = menuTimeSlot.end_time;
            String[] parts = input.split(":");
            if (parts.length > 0) {
                String hh = parts[0];
                String mm = parts[1];

                int currentHour = Integer.parseInt(hh);
                String formattedHour = AppLog.formatHour(hh);
                if (previousHour != currentHour) {
                    minutesAsStringsList = new ArrayList();
                    timeSlot = new TimeSlot(hh, minutesAsStringsList, formattedHour, menuTimeSlot.is_available);
                    timeSlotList.add(timeSlot);
                }
                minutesAsStringsList.add(mm);

                previousHour = currentHour;
            }

        }

        // Finds the cart's "hh:mm" target among the slots by exact string comparison, so "9:05"
        // does not match an hour stored as "09". With the slots above, "12:00" gives hour index 1
        // and minute index 0. If an hour matches but no minute does, that slot's index is kept
        // with minute 0. When no minute is found, the last matching slot's index is kept.
        if (applyCurrentTimeSelection) {
            int selectedHourIdx = 0;
            int selectedMinuteIdx = 0;

            if (currentLocation.cart.getTargetTime().length() > 0 && currentLocation.cart.getTargetTime().contains(":")) {

                selectedHourIdx = 0;
                selectedMinuteIdx = 0;
                String input = currentLocation.cart.getTargetTime();
                String[] parts = input.split(":");
                String hhInput = parts[0];
                String mmInput = parts[1];

                boolean foundTargetTime = false;

                for (int i = 0; i < timeSlotList.size() && !foundTargetTime; i++) {
                    timeSlot = timeSlotList.get(i);

                    if (timeSlot.hour.equals(hhInput)) {
                        for (int j = 0; j < timeSlot.minutesList.size() && !foundTargetTime; j++) {
                            String mmInSlot = timeSlot.minutesList.get(j);
                            if (mmInSlot.equals(mmInput)) {
                                foundTargetTime = true;
                                selectedHourIdx = i;
                                selectedMinuteIdx = j;
                            }
                        }

                        selectedHourIdx = i;
                    }
                    if (foundTargetTime) {
                        AppLog.formatHour(hhInput);
                    }

                }
            }

            // Builds the new adapters first, so the bounds checks below compare against the counts
            // for this hour.
            refreshTime(selectedHourIdx);

            if (selectedHourIdx < hoursSpinner.getAdapter().getCount()) {
                hoursSpinner.setSelection(selectedHourIdx, false);
            }

            if (selectedMinuteIdx < minutesSpinner.getAdapter().getCount()) {
                minutesSpinner.setSelection(selectedMinuteIdx, false);
            }
        }


    }

    /**
     * Reports whether the passed location's cart target "hh:mm" equals some slot's hour and minute
     * strings. The slots come from this dialog's currentLocation and are built without views if
     * empty, so this works before onCreate. With the slots above, "12:00" gives true and "12:15"
     * gives false. A target without ':' throws inside the try, is logged, and gives false.
     */
    public boolean doesPreviousPickupTimeExist(Location2 passedLocation) {
        if (timeSlotList == null || timeSlotList.size() == 0) {
            addItemsOnSpinners(false);
        }

        boolean targetTimeExists = false;
        if (passedLocation != null &&
                passedLocation.cart != null &&
                passedLocation.cart.getTargetTime() != null &&
                passedLocation.cart.getTargetTime().length() > 0) {

            try {
                String input = passedLocation.cart.getTargetTime();
                String[] parts = input.split(":");
                String hhInput = parts[0];
                String mmInput = parts[1];


                for (int i = 0; i < timeSlotList.size() && !targetTimeExists; i++) {
                    TimeSlot timeSlot = timeSlotList.get(i);

                    if (timeSlot.hour.equals(hhInput)) {
                        for (int j = 0; j < timeSlot.minutesList.size() && !targetTimeExists; j++) {
                            String mmInSlot = timeSlot.minutesList.get(j);
                            if (mmInput.equals(mmInSlot)) {
                                targetTimeExists = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.log(e.getMessage());


            }
        }
        return targetTimeExists;
    }

    /**
     * Stores the first menu slot's end_time, cut to hour and minute ("11:30:00" becomes "11:30"),
     * as the cart target, and returns it formatted by AppLog.formatTime. An empty slot list
     * returns "" and changes neither the cart nor any descriptions. An end_time without ':' leaves
     * the cart alone and returns "", but the descriptions are still updated.
     */
    public String getFirstPickupTimeAvailable() {
        String formattedPickupTimeAvailable = "";

        List<MenuTimeSlot> thisMenuTimeSlotList = currentLocation.menu_time_slots;
        if (thisMenuTimeSlotList.size() == 0) {
            return formattedPickupTimeAvailable;
        }

        MenuTimeSlot timeSlotToUse = thisMenuTimeSlotList.get(0);

        String input = timeSlotToUse.end_time;

        String[] parts = input.split(":");

        if (parts.length > 1) {
            String targetTimeAvailable = parts[0] + ":" + parts[1];

            currentLocation.cart.setTargetTime(targetTimeAvailable);
            formattedPickupTimeAvailable = AppLog.formatTime(currentLocation.cart.getTargetTime());
        }

        ViewHelper.setContentDescription(orderAheadDescriptionTextView,"Select time for your scheduled order. Current time selection is " + formattedPickupTimeAvailable);
        ViewHelper.setContentDescription(orderAheadButton ,AppLog.getContentDescription(orderAheadButton) + "; Current time selection is " + formattedPickupTimeAvailable);

        return formattedPickupTimeAvailable;
    }

    /**
     * The order-ahead button stores the selected hour and minute as "hh:mm" only when both
     * positions are below their list sizes. The order-now button clears the target to "". After
     * either, the location is sent through updateCheckoutTime when opened from checkout, otherwise
     * updateOrderTime, and the dialog closes.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds2.order_ahead_button) {
            int selectedHour = hoursSpinner.getSelectedItemPosition();
            int selectedMinute = minutesSpinner.getSelectedItemPosition();

            if (selectedHour < timeSlotList.size()) {
                TimeSlot timeSlotToUse = timeSlotList.get(selectedHour);
                if (currentLocation != null && currentLocation.cart != null) {
                    if (selectedMinute < timeSlotToUse.minutesList.size()) {
                        currentLocation.cart.setTargetTime(timeSlotToUse.hour + ":" + timeSlotToUse.minutesList.get(selectedMinute));
                    }
                }
            }
        } else if (id == ResourceIds2.order_now_button) {
            if (currentLocation != null && currentLocation.cart != null) {
                currentLocation.cart.setTargetTime("");
            }
        }
        ApiClient apiClient = new ApiClient(myActivity);
        if (!isCheckout) {
            apiClient.updateOrderTime(currentLocation);
        } else {
            apiClient.updateCheckoutTime(currentLocation);
        }

        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.dialog_order_time);


        ThemeUtils.styleContent((ViewGroup) findViewById(android.R.id.content));

        orderAheadLayout = findViewById(ResourceIds2.order_ahead_layout);
        orderNowLayout = findViewById(ResourceIds2.order_now_layout);
        orderAheadButton = findViewById(ResourceIds2.order_ahead_button);
        orderNowButton = findViewById(ResourceIds2.order_now_button);
        hoursSpinner = findViewById(ResourceIds2.hours_spinner);
        minutesSpinner = findViewById(ResourceIds2.minutes_spinner);

        meridiemTextView = findViewById(ResourceIds2.meridiem_text);
        orderAheadDescriptionTextView = findViewById(ResourceIds2.order_ahead_description);
        orderNowDescriptionTextView = findViewById(ResourceIds2.order_now_description);
        orderNowEstimateTextView = findViewById(ResourceIds2.order_now_estimate);


        ThemeUtils.styleButton(orderAheadButton);
        ThemeUtils.styleButton(orderNowButton);

        orderAheadButton.setOnClickListener(this);
        orderNowButton.setOnClickListener(this);


        // Must follow the view lookups above, since it calls refreshTime, which fills the spinners
        // and meridiem text.
        addItemsOnSpinners();
        // Must come before the tab selection below, which reads tabLayout and its tabs.
        setupTabLayout();

        orderAheadDescriptionTextView.setTypeface(ThemeUtils.getTypeface());
        orderNowDescriptionTextView.setTypeface(ThemeUtils.getTypeface());
        orderNowEstimateTextView.setTypeface(ThemeUtils.getTypeface());
        meridiemTextView.setTypeface(Typeface.SANS_SERIF); // to use native android font


        if (currentLocation != null) {
            if (currentLocation.allow_asap_orders == 1 && asapEnabled) {
                // A non-empty cart target time opens SCHEDULE (1), otherwise ASAP (0). The
                // explicit changeSelectedTab matters because tab 0 is already selected, so
                // select() on it only reports a reselection.
                int whichTab = currentLocation.cart.getTargetTime() != null && currentLocation.cart.getTargetTime().length() > 0 ? TimeSection.section_ahead.ordinal() : TimeSection.section_now.ordinal();
                changeSelectedTab(whichTab);

                TabLayout.Tab tab = tabLayout.getTabAt(whichTab);

                tab.select();
            }
            else if (currentLocation.allow_asap_orders == 0 || !asapEnabled){
                ((ViewGroup)tabLayout.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                // Without ASAP, the first tab view in the strip is hidden just above, and position
                // 1, SCHEDULE, is forced.
                changeSelectedTab(1);
                TabLayout.Tab tab = tabLayout.getTabAt(1);

                tab.select();
            }
            // Independently of the branch above, scheduling being off hides the second tab view,
            // SCHEDULE.
            if(currentLocation.allow_scheduling_orders ==0 ){
                ((ViewGroup)tabLayout.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            }


        }



        setTimeEstimate();

        applyAccessibility();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One callback after each refreshTime rebuild is swallowed here. An hour change rebuilds
        // the minute list, and a minute change only refreshes descriptions.
        if (skipNextSelection) {
            skipNextSelection = false;
        } else if (parent.getId() == ResourceIds2.hours_spinner) {
            refreshTime(position);
        } else if(parent.getId() == ResourceIds2.minutes_spinner) {
            applyOrderAheadAccessibility();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clears the flag so a later real selection is not swallowed.
        skipNextSelection = false;
    }

    /**
     * Rebuilds both spinners for a chosen hour index. Hour labels come from every slot through
     * AppLog.toDisplayHour, and the minutes and meridiem text come from the chosen slot. A
     * negative index falls back to slot 0. An index past the end returns before any view changes.
     */
    public void refreshTime(int whichHour) {
        if (timeSlotList == null) {
            return;
        }
        // Set before the listeners are re-attached below, so the selection callback they receive
        // afterwards is ignored.
        skipNextSelection = true;

        List<String> hoursAsStringList = new ArrayList();
        int hourIndex = 0;

        for (int i = 0; i < timeSlotList.size(); i++) {
            hoursAsStringList.add("" + AppLog.toDisplayHour(timeSlotList.get(i).hour));
        }

        if (whichHour >= 0) {
            hourIndex = whichHour;
        }
        if (timeSlotList.size() <= hourIndex) {
            return;
        }
        TimeSlot timeSlotToUse = timeSlotList.get(hourIndex);

        meridiemTextView.setText(timeSlotToUse.meridiem);

        // Listeners are detached while adapters are replaced, so these changes do not call back
        // into onItemSelected and re-enter refreshTime.
        hoursSpinner.setOnItemSelectedListener(null);
        minutesSpinner.setOnItemSelectedListener(null);

        ArrayAdapter<String> adapterArrayHours = new ArrayAdapter(myActivity, LayoutIds.spinner_item, hoursAsStringList);
        adapterArrayHours.setDropDownViewResource(LayoutIds.spinner_dropdown_item);
        hoursSpinner.setAdapter(adapterArrayHours);

        ArrayAdapter<String> adapterArrayMinutes = new ArrayAdapter(myActivity, LayoutIds.spinner_item, timeSlotToUse.minutesList);
        adapterArrayMinutes.setDropDownViewResource(LayoutIds.spinner_dropdown_item);
        minutesSpinner.setAdapter(adapterArrayMinutes);


        hoursSpinner.setSelection(whichHour);

        hoursSpinner.setOnItemSelectedListener(this);
        minutesSpinner.setOnItemSelectedListener(this);

        // -100 dp is converted to pixels, and both drop-downs open above the spinner.
        int myDropDownVerticalOffset = (int) AppLog.dpToPx(getContext(), -100);
        hoursSpinner.setDropDownVerticalOffset(myDropDownVerticalOffset);
        minutesSpinner.setDropDownVerticalOffset(myDropDownVerticalOffset);

        // Failures here leave the previous accessibility descriptions in place.
        try {

            String fullDateAsStr = timeSlotToUse.hour + ":" + timeSlotToUse.minutesList.get(minutesSpinner.getSelectedItemPosition());
            String readableDateAsStr = AppLog.formatTime(fullDateAsStr);

            ViewHelper.setContentDescription(orderAheadDescriptionTextView,"Select time for your scheduled order. Current time selection is " + readableDateAsStr);
            ViewHelper.setContentDescription(orderAheadButton ,orderAheadButton.getText() + "; Current time selection is " + readableDateAsStr);

        } catch (Exception e){
        }
    }

    public void setupTabLayout() {
        tabLayout = findViewById(ResourceIds2.tab_layout);
        tabLayout.setBackgroundColor(Color.WHITE);
        // Tabs are built before setupTablayoutOnClick attaches the listener.
        setupTabsForTimePicker();

        ThemeUtils.styleTabLayout(tabLayout);

        ThemeUtils.styleTabIndicator(tabLayout);
        try {
            // Indicator height is 3 dp scaled by display density, for example 9 px at density 3.0.
            tabLayout.setSelectedTabIndicatorHeight((int) (3 * getContext().getResources().getDisplayMetrics().density));
        } catch (Exception e) {
        }
        setupTablayoutOnClick();
    }

    public void setupTablayoutOnClick() {
        // Reselecting only restyles. Selecting restyles, records the position and switches the
        // layout through changeSelectedTab. Unselecting returns the title colour.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setStyleForSelectedTab(tab);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    Object selectedTag;
                    int selectedPosition;
                    selectedTag = tab.getTag();
                    selectedPosition = tab.getPosition();
                    // Tabs without an Integer tag are ignored. Every tab from
                    // setupTabsForTimePicker is tagged with its ordinal.
                    if (!(selectedTag instanceof Integer)) {
                        return;
                    }

                    if (currentLocation == null
                            ) {
                        return;
                    }

                    setStyleForSelectedTab(tab);
                    currentTabPosition = selectedPosition;

                    changeSelectedTab(currentTabPosition);

                } catch (Exception e) {
                    // Errors are logged rather than thrown, so a failing tab switch leaves the
                    // dialog open.
                    AppLog.logException(e);
                    AppLog.log(e.getMessage());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setStyleForUnSelectedTab(tab);
            }
        });
    }


}
