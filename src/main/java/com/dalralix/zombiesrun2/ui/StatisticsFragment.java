/*
 * Shows the player's statistics as a grid of cells for each action-bar tab, with a time chart of
 * the selected statistic and a share action. Selecting a tab loads a descriptor list into
 * mCurrentListItem, and clicking a cell sets mPosition and rebuilds the chart. loadData computes
 * weekly values and writes bounds into shared fields that getGraphRenderer then reads for axes,
 * pan limits and Y labels, so loadData must run first. While a ZombieLink fetch is running a note
 * is shown; when the service reports PULLED, the report is reloaded and the grid and chart are
 * refreshed. Sharing screenshots the chart container and posts it with a sentence through the
 * screenshot callbacks.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.StatisticsCellData;
import com.dalralix.zombiesrun2.data.StatisticsGridAdapter;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;
import com.dalralix.zombiesrun2.data.statistics.RunStatistics;
import com.dalralix.zombiesrun2.data.statistics.StatisticDescriptor;
import com.dalralix.zombiesrun2.utils.dimensioned_number.CompoundDimension;
import com.dalralix.zombiesrun2.utils.dimensioned_number.Dimension;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Pace;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Time;
import com.dalralix.zombiesrun2.utils.social.SocialShareHelper;
import com.dalralix.zombiesrun2.utils.system.screenshot.ScreenshotHelper;
import com.dalralix.zombiesrun2.utils.system.screenshot.ScreenshotListener;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkListener;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONObject;

public class StatisticsFragment extends ZombiesRunMenuFragment implements AdapterView.OnItemClickListener, ActionBar.TabListener, ZombieLinkListener, ScreenshotListener
{ 
	private static final String TAG = "StatisticsFragment";

	/**
	 * Created in onCreateView; until then refreshStatsList does nothing, which is why tab
	 * selections made during setupActionBar only store the list.
	 */
	private StatisticsGridAdapter mStatisticsAdapter;

	private GridView     mGridView;
    /**
     * Non-null only while a fetch was in progress when the view was created; onStart uses this to
     * decide whether to listen to the ZombieLink service.
     */
    private TextView     mNoteView;
    private MenuItem     mShareMenuItem;
    /**
     * The chart's parent view, also the view captured for sharing; createGraph does nothing while
     * it is null.
     */
    private ViewGroup    mGraphContainer;
    private GraphicalView mGraphView;
    private XYMultipleSeriesRenderer mRenderer;
    
    
    /**
     * Descriptors of the current tab; mPosition indexes into it, so it must be set by
     * onTabSelected before createGraph or setRendererBounds run.
     */
    private List<StatisticDescriptor> mCurrentListItem;
    /**
     * Written by loadData with keys minX/maxX (Calendar) and minY/maxY (Double), and read back by
     * setRendererBounds; it keeps the previous values when loadData finds no runs.
     */
    private HashMap<String, Object> mGraphBounds;

    /**
     * Pan limits in the order xMin, xMax, yMin, yMax, passed unchanged to the renderer.
     */
    private double[] mPanLimits;
    /**
     * Fifteen days in milliseconds (1,296,000,000), added on each side of the X pan range.
     */
    private double mXAxisPadding = 15.0*24*3600*1000; // add 15 days
    /**
     * Set by loadData to 5% of the Y range; for a range of 0 to 20 it is 1.
     */
    private double mYAxisPadding = 0; 
    private int mPosition = 0;

    /**
     * Set by loadData when any week yields a positive Pace value; setRendererBounds then uses the
     * inverted time labels.
     */
    private boolean mIsPace = false;
    
    private ProgressDialog mProgressDialog;
    
    private static final String tabRunning =  "Running";
    private static final String tabGame =  "Game";
    private static final String tabMusicNotImplemented = "Music";
    
    /**
     * Only these two tabs are added to the action bar, in this order, so tab index 0 is Running.
     */
    private static final String[] mTabs = {tabRunning,tabGame};
    //
    // Constants for time step calculations.    
    private static final double SECS  = 1.0;
    private static final double MINS  = 60.0;
    private static final double HOURS = 3600.0;
    private static final double DAYS  = 86400.0;  
    /**
     * One day in milliseconds, used to show the last 90 days of the X axis.
     */
    private static final double DAY_IN_MIL = 24*3600*1000.0;

    // Debug Settings
    private static boolean DLOG_SHARE_MESSAGE = false ; // Set to true to display the message to be posted in a Toast message.
    private static final boolean DLOG_LOAD_DATA = false;
    private static final boolean DLOG = false;
    
      /**
       * Report for the whole history; loadData cuts it into weekly reports, and it is replaced
       * when a fetch completes.
       */
      private ActivityReport mPlayerActivityReport;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mPlayerActivityReport = this.getZombiesRun().getActivityReport();
    }
      
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Also removed here because a screenshot callback may not arrive before the fragment goes
        // away, and the dialog would otherwise outlive it.
        ScreenshotHelper.removeListener(this);
        this.dismissProgressDialog();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        sendAppTrackerUpdate("StatisticsFragment");
        // Only listens when the sync note was shown; passing the current state at once handles a
        // fetch that already finished while stopped.
        if (mNoteView != null)
        {
            ZombieLinkService zlService = getZombiesRun().getZombieLinkService();
            zlService.addListener(this);
            this.onZombieLinkStateChange(zlService.getState());
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        this.refreshStatsList();
        // The chart is only built once both the descriptor list and the container exist, which is
        // first true here after the view is created.
        if (mGraphView == null)
        	this.createGraph(mPosition); // Create initial graph
    }
    
    @Override
    public void onStop()
    {    
        // Pairs with the addListener call in onStart.
        getZombiesRun().getZombieLinkService().removeListener(this);
        super.onStop();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Adding tabs here triggers onTabSelected, which sets mCurrentListItem before the adapter
    	// below receives it; the graph and grid steps there are skipped because the views do not
    	// yet exist.
    	this.setupActionBar();
    	View view = inflater.inflate(R.layout.fragment_statistics, null);
    	
    	ZombieLinkService zlService = getZombiesRun().getZombieLinkService();
        if( zlService.getState() == ZombieLinkService.ZombieLinkState.FETCHING)
        {
            mNoteView = (TextView)view.findViewById(R.id.statistics_sync_notification);
            mNoteView.setVisibility(View.VISIBLE);
        }
        
        this.mGridView = (GridView)view.findViewById(R.id.statistics_grid);
        this.mStatisticsAdapter = new StatisticsGridAdapter(getZombiesRun());
        this.mStatisticsAdapter.setStatsList(mCurrentListItem, mPlayerActivityReport);
      
        this.mGridView.setAdapter(this.mStatisticsAdapter);
        this.mGridView.setOnItemClickListener(this);
        
        mGraphContainer  = (ViewGroup) view.findViewById(R.id.statistics_graphView);
        mGraphView = null;

        return view;
    }
    
    private View getGraphView()
    {
    	// Returns the chart container rather than the chart itself, so the snapshot covers
    	// whatever the container holds.
    	return getView().findViewById(R.id.statistics_graphView); 
    }
    
    /*------------------------------------------------------------------------*/
    /* OPTIONS MENU															  */
    /*------------------------------------------------------------------------*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "onOptionsItemSelected()");  
     	boolean isHandled = true;
        switch (item.getItemId()) {
            // Starts an asynchronous screenshot; results arrive in onScreenshotStarted,
            // onScreenshotCompleted or onScreenshotError.
            case R.id.menu_item_share:
            	this.startGraphShare();
            	break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        this.mShareMenuItem = menu.findItem(R.id.menu_item_share);
        if (mShareMenuItem != null)
        	mShareMenuItem.setVisible(true);
    }

    
    /*------------------------------------------------------------------------*/
    /* GRAPH MANAGEMENT														  */
    /*------------------------------------------------------------------------*/
    private void createGraph(int position) {

    	if (mGraphContainer != null) {

			// loadData must run before getGraphRenderer because it fills mGraphBounds, mPanLimits,
			// mYAxisPadding and mIsPace, which the renderer bounds use.
			ArrayList<GraphData> graphDataList = this.loadData(mCurrentListItem.get(position));
			XYMultipleSeriesRenderer renderer = this.getGraphRenderer();
            if (mGraphView == null) {
                mGraphView = ChartFactory.getTimeChartView(getActivity(),
                        this.getGraphDataset(graphDataList), renderer,"MMM");
                mGraphContainer.addView(mGraphView);
            } else // Refresh chart
            {
            	// Both branches build a new chart view; the refresh branch first removes the old
            	// one so the container holds a single chart.
            	mGraphContainer.removeAllViews();
            	mGraphView = ChartFactory.getTimeChartView(getActivity(),
                        this.getGraphDataset(graphDataList), renderer,"MMM");
                mGraphContainer.addView(mGraphView);
                mGraphView.repaint();
            }
        }
    }

    /**
     * One chart point: the start date of a week and that week's value.
     */
    private class GraphData {
    	public Date   date;
    	public double value;
    	
    	public GraphData(Date d, double v) {
    		date = d;
    		value = v;
    	}
    }
    
    /**
     * Splits history into 7-day windows starting on the first day of the month of the first run,
     * evaluates the statistic on each, and records Y bounds and pan limits. With no report, no
     * descriptor or no runs, it returns an empty list and leaves the previous bounds in place.
     */
    private ArrayList<GraphData> loadData(StatisticDescriptor statisticDescriptor) {
    	
    	ArrayList<GraphData> data = new ArrayList<GraphData>();
    	if(mPlayerActivityReport == null || statisticDescriptor == null) {
    		return data;
    	}
    	
    	Calendar minCalendar = Calendar.getInstance();
    	Calendar maxCalendar = Calendar.getInstance();
    	
    	//
    	// Approach: 
    	//
    	// Partition player data into weekly sections and evaluate the
    	// statistic for each partition.
    	//
    	ArrayList<RunStatistics> recordsStartd = mPlayerActivityReport.getRunStatistics();
    	
    	//
    	// Calculate minDate from player data
    	if (recordsStartd.size() != 0) {

    		// Only the first record sets the start; a null first record makes the start equal to
    		// now, which yields no weeks.
    		RunStatistics rec = recordsStartd.get(0);
    		if (rec != null)
    			minCalendar.setTime(rec.getRunStarted());
    		else
    			minCalendar = (Calendar) maxCalendar.clone();

    		//
    		// Start at the first day of the month of the first run
    		minCalendar.set(Calendar.DAY_OF_MONTH, 1);
    		// Hour is set to 1 but minutes and seconds keep the values of the first run's start
    		// time.
    		minCalendar.set(Calendar.HOUR_OF_DAY, 1);

    		Calendar lwCal = Calendar.getInstance();
    		lwCal.setTime(minCalendar.getTime());
    		double maxVal = -1;
    		double minVal = -1;
    		//
    		// Loop from the start date up to maxDate, one week at a time
    		mIsPace = false; // Only pace stats should be measured with time values
    		
    		Calendar iterC = Calendar.getInstance();
    		// Stops at the current time, so the last window may end in the future. Example: a
    		// first run on 18 March gives windows 1–7 March, 8–14 March and so on.
    		while (lwCal.getTime().before(maxCalendar.getTime())) {
    			
    			iterC.setTime(lwCal.getTime());
    			// Adding one week and then subtracting one day gives an inclusive end six days
    			// after the start; the next window starts the day after.
    			iterC.add(Calendar.WEEK_OF_MONTH, 1);
    			iterC.add(Calendar.DAY_OF_MONTH, -1);
    			
    			ActivityReport ar = new ActivityReport(mPlayerActivityReport, lwCal.getTime(), iterC.getTime());
    			
    			DimensionedNumber dimmedNo = statisticDescriptor.getDimensionedNumber(ar);
    			Double weekValue = 0.0;
   			    if (dimmedNo != null)
    				weekValue = dimmedNo.getSIValue();
   			    
   			    // Catching Infinity / not a number
   			   if (Double.isInfinite(weekValue.doubleValue()) || Double.isNaN(weekValue.doubleValue()))
	 	         	weekValue = 0.0;
    			    
    			// Pace values are inverted; a week of 0.25 becomes 4000. Zero weeks stay 0 and do
    			// not set mIsPace.
    			if (weekValue > 0 && dimmedNo instanceof Pace) {
    				weekValue = convertPaceValue(weekValue);
    				mIsPace = true;
    			}

    			// The -1 sentinel marks the first week; minVal starts at 0, so the Y minimum is
    			// never above zero.
    			if (maxVal == -1) {
    				
    				// First value.
    				maxVal = weekValue;
    				minVal = 0.0;
    			
    			} else {
    				if (weekValue > maxVal) {
    					maxVal = weekValue;
    				}

    				if (weekValue < minVal) {
    					minVal = weekValue;
    				}
    			}
    			
    			//
    			// Add date (start date of week)
    			GraphData gd = new GraphData(lwCal.getTime(), weekValue);
    			data.add(gd);
    			
    			lwCal.setTime(iterC.getTime());
    			lwCal.add(Calendar.DAY_OF_MONTH, 1);
    		}

    		mGraphBounds = new HashMap<String,Object>();
    		// A flat series (all weeks equal, e.g. all zero) gets the range 0 to 1 so the axis and
    		// padding are non-zero.
    		if (maxVal - minVal == 0.0) {
    			minVal = 0.0;
    			maxVal = 1.0;
    		}
    		
    		
    		mYAxisPadding =  (maxVal - minVal) * 0.05 ;
    		
    		mGraphBounds.put("minX", minCalendar);
    		mGraphBounds.put("maxX", maxCalendar);
    		mGraphBounds.put("minY", minVal);
    		mGraphBounds.put("maxY", maxVal);

    		// X pan extends 15 days before the first month and after now; Y pan adds the 5%
    		// padding on each side.
    		mPanLimits = new double[] { minCalendar.getTimeInMillis() - mXAxisPadding, maxCalendar.getTimeInMillis() + mXAxisPadding,
					        		minVal - mYAxisPadding, maxVal + mYAxisPadding };
    	}
    	return data;
    }
    
    private double convertPaceValue(double val) {
    	// Returns 1000 divided by the value, and 0 for a zero value instead of dividing by zero.
    	return (val != 0.0) ? (1000.0 / val) : 0.0;
    		
    }
    
    private XYMultipleSeriesRenderer getGraphRenderer() {
		
		// The renderer and its single series style are created once and reused for every chart;
		// only the bounds are reset on each call.
		if (mRenderer == null) {	
			
			//
			// Customize line colour and markers. 
			mRenderer = new XYMultipleSeriesRenderer();
	        XYSeriesRenderer r = new XYSeriesRenderer(); 
	        r.setColor(getResources().getColor(R.color.highlight_green));
	        r.setPointStyle(PointStyle.CIRCLE);
	        r.setLineWidth(4);
	        r.setFillPoints(true);
	        mRenderer.addSeriesRenderer(r);
	        
	        //
	        // Customize axis, labels etc.
			setRenderSettings();
		}
		
		// Reapplied on every call so each new chart uses the bounds from the loadData call that
		// just ran.
		setRendererBounds();
				
		return mRenderer;
	}
    
    private XYMultipleSeriesDataset getGraphDataset(ArrayList<GraphData> graphDataList) {
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();	
		// A single series; points are added in the date order produced by loadData.
		TimeSeries dataseries = new TimeSeries("data");
		
		for (GraphData entry : graphDataList)
			dataseries.add(entry.date, entry.value);
	
		dataset.addSeries(dataseries);

		return dataset;
	}
	
	/**
	 * Fixed styling; zoom is off and panning is horizontal only, kept within the limits set in
	 * setRendererBounds.
	 */
	private XYMultipleSeriesRenderer setRenderSettings() {
		
		mRenderer.setMargins(new int[] {0, 0, 0, 0});
		mRenderer.setAxesColor(getResources().getColor(R.color.splitter));
		mRenderer.setGridColor(getResources().getColor(R.color.splitter));
		
		mRenderer.setLabelsColor(getResources().getColor(R.color.colour_text_disabled));
		mRenderer.setLabelsTextSize(getResources().getDimension(R.dimen.chart_label_textsize));
		
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(getResources().getColor(R.color.background_light));
		mRenderer.setMarginsColor(getResources().getColor(R.color.background_light));
		mRenderer.setShowLegend(false);
		mRenderer.setShowGrid(true);
		mRenderer.setShowAxes(false);
		mRenderer.setXRoundedLabels(true);
		
		mRenderer.setYLabelsAlign(Paint.Align.LEFT);
		mRenderer.setYLabelsPadding(-10);
		mRenderer.setPointSize(8);
		mRenderer.setAntialiasing(true);
		
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setPanEnabled(true, false);
		
		return mRenderer;
		
	}

    // Sets axis bounds, pan limits and Y labels
    private void setRendererBounds() {

    	// Both fields are null until loadData has found at least one run; until then the renderer
    	// keeps its default bounds.
    	if (mGraphBounds != null && mPanLimits != null) {
    		int stepCount;

    		// The visible X window is the 90 days ending at the time loadData ran; older weeks are
    		// reached by panning.
    		mRenderer.setXAxisMin(((Calendar)mGraphBounds.get("maxX")).getTimeInMillis() - 90 * DAY_IN_MIL);
    		mRenderer.setXAxisMax(((Calendar)mGraphBounds.get("maxX")).getTimeInMillis());

    		//
    		// Calculate minimum to give padding around graph

    		mRenderer.setYAxisMin((Double)mGraphBounds.get("minY") - mYAxisPadding);
    		mRenderer.setYAxisMax((Double)mGraphBounds.get("maxY") + mYAxisPadding);

    		mRenderer.setPanLimits(mPanLimits);

    		// Labels use the statistic at mPosition, evaluated on the whole report to find its
    		// dimension.
    		StatisticDescriptor statDescr = mCurrentListItem.get(mPosition);
    		if (statDescr != null) {

    			DimensionedNumber statValue = statDescr.getDimensionedNumber(this.mPlayerActivityReport);
    			if (statValue != null) {

    				mRenderer.clearYTextLabels();
    				// Zero automatic labels, so only the text labels added below are shown on the
    				// Y axis.
    				mRenderer.setYLabels(0);

    				//
    				// y Axis
    				Dimension dimm = statValue.getDimension();

    				int i;
    				double stepSize,axisStep,value,axisValue;

    				double maxY = (Double)mGraphBounds.get("maxY");
    				// Pace branch: the dimension must be a CompoundDimension or the cast throws.
    				// Step is 60 unless it has a Time component, then a time step for about 5
    				// steps.
    				if (mIsPace) {
    					stepCount =5;
    					// Check Dimension for Time and calc step size accordingly
    					
    	    			stepSize = 60.0;
    	    			int ii = 0;
    	    			HashMap<Dimension,Integer> pdims = ((CompoundDimension)dimm).getPrimitiveDimensions();			
    	    	       	for (Dimension d : pdims.keySet())	
    	    	       	{
    	    	       		if (d instanceof Time) {
    	    	       			stepSize = CalculateTimeStepSize(maxY,stepCount);	
    	    	       			break;
    	    	       		}
    	    	       	}

    					// Counts steps below maxY, capped at 12. Example: maxY 600 gives a step of
    					// 120 and ii = 5.
    					i = 0; 
    					while (i*stepSize < (maxY) && i < 12) {
    						i++;
    						ii = i;
    					}
    					i=0;
    					// Labels are placed in reverse: value i*step is drawn at (ii - i)*step, so
    					// with ii = 5 and step 120 the label for 0 sits at 600 and the one for 480
    					// at 120, matching the inverted pace values.
    					while (i*stepSize < (maxY) && i < 12) {
    						value = i * stepSize;
    						DimensionedNumber tempDim = new DimensionedNumber(new Time(),value);
    						axisStep = ii - i;
    						axisValue = axisStep * stepSize;
    						mRenderer.addYTextLabel(axisValue, statDescr.formatValue(tempDim));
    						i++;
    					}

    					// The bottom of the axis gets a dash instead of a number; the method
    					// returns here so the non-pace labels are not added.
    					mRenderer.addYTextLabel(0.0, "-");
    					return;
    				} 
    				else {
    				
    					
    					stepCount = 4;
    					
    					// Time statistics get a readable time step, others a 1-2-5 step, both
    					// targeting about 4 steps.
    					if( dimm instanceof Time) {
    						stepSize = CalculateTimeStepSize(maxY,stepCount);	
    					} 
    					else {
    						stepSize = CalculateStepSize(maxY,stepCount);		
    					}

    					i = 0;
    					// Labels every other step. Example: maxY 23 gives step 10, so labels at 0
    					// and 20; 40 is past maxY.
    					while (i*stepSize < (maxY) && i < 12) {
    						value = i * stepSize;
    						DimensionedNumber tempDim =new DimensionedNumber(dimm,(Double) value);
    						// The label position is the SI value of the step, matching the SI
    						// values plotted by loadData.
    						axisValue = tempDim.getSIValue();
    						
    						mRenderer.addYTextLabel(axisValue, statDescr.formatValue(tempDim));
    						i+=2;
    					}
    					
    				}
    			}
    		}
    	}	
    }


    
    /*
     * Calculate a step size 1 5 10, 50, 100 etc according to range and desired steps.    
     * The desired number of steps is an approximation only
     * Params careful or range values will be to high x.e+11
     */
    public double CalculateStepSize(double range, int targetSteps)
    {
        // Calculate an initial guess at step size
        double tempStep = range / targetSteps;
        
        // Get the magnitude of the step size
        double mag = Math.floor(Math.log10(tempStep));
        // Rounds range/targetSteps to 1, 2 or 5 times a power of ten. Example: range 23 over 4
        // gives 5.75, magnitude 1, digit 6, promoted to 10; range 0.7 over 4 gives 0.175,
        // magnitude 0.1, digit 2, giving 0.2.
        double magPow = Math.pow(10, mag);
        
        // Calculate most significant digit of the new step size
        double magMsd = (double) ((int)(tempStep / magPow + 0.5));
        
        // Promote the MSD to either 1, 2, or 5
        if (magMsd > 5.0)
            magMsd = 10.0;
        else if (magMsd > 2.0)
            magMsd = 5.0;
        else if (magMsd > 1.0)
            magMsd = 2.0;
            
        return magMsd * magPow;
    }
    
    // Picks a readable time step (in seconds) for the given range and desired steps
    public double CalculateTimeStepSize(double range, int targetSteps)
    {
        // Calculate an initial guess at step size
        double tempStep = Math.floor(range / targetSteps);
        // Maps the floored raw step to the next readable unit. Example: range 7200 over 4 gives
        // 1800, which is not above 30 minutes but above 15, so the step is 30 minutes. Anything
        // above one day gives one day, and 5 seconds or less gives one second.
        double retValue = 0.0;
        if (tempStep > (3 * DAYS))
            retValue = DAYS;
        else if (tempStep > DAYS)
        	retValue = DAYS;
        else if (tempStep > (3 * HOURS))
            retValue = (6 * HOURS);
        else if (tempStep > (2 * HOURS))
            retValue = (3 * HOURS);
        else if (tempStep > HOURS)
            retValue = (2 * HOURS);
        else if (tempStep > (30 * MINS))
            retValue = HOURS;
        else if (tempStep > (15 * MINS))
            retValue = (30 * MINS);
        else if (tempStep > (10 * MINS))
            retValue = (15 * MINS);
        else if (tempStep > (5 * MINS))
            retValue = (10 * MINS);
        else if (tempStep > (2 * MINS))
            retValue = (5 * MINS);
        else if (tempStep > MINS)
            retValue = (2 * MINS);
        else if (tempStep > (30 * SECS))
            retValue = MINS;
        else if (tempStep > (15 * SECS))
            retValue = (30 * SECS);
        else if (tempStep > (10 * SECS))
            retValue = (15 * SECS);
        else if (tempStep > (5 * SECS))
            retValue = (10 * SECS);
        else 
        	retValue = SECS;
            
        return retValue;
    }
    
    
    
    private void setupActionBar()
    {
        ActionBar actionBar = this.getActivity().getActionBar();

        actionBar.setTitle(getResources().getText(R.string.menu_stats));
        actionBar.setDisplayShowTitleEnabled(true);
        // Old tabs are removed first because this runs on every onCreateView and would otherwise
        // add duplicates.
        actionBar.removeAllTabs();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        
        for (String tabName : mTabs)
        {
            ActionBar.Tab tab = actionBar.newTab()
                .setText(tabName)
                .setTabListener(this);
            actionBar.addTab(tab);
        }
        
        // Forces index 0 (Running); if it is already selected, onTabReselected forwards to
        // onTabSelected so the list is still loaded.
        actionBar.setSelectedNavigationItem(0);
    }
    
    private void refreshStatsList()
    {
    	// Skipped until the adapter, list and report all exist, so early calls from tab selection
    	// are harmless.
    	if( this.mStatisticsAdapter != null && this.mCurrentListItem != null && this.mPlayerActivityReport != null)
    	{
    		this.mStatisticsAdapter.setStatsList(mCurrentListItem, this.mPlayerActivityReport);
    		if (this.mGridView.getAdapter() == null)
    			this.mGridView.setAdapter(this.mStatisticsAdapter);
    		this.mGridView.setOnItemClickListener(this);
    		this.mGridView.clearFocus();
    		// Posted so the scroll to the first cell runs after the grid has laid out the new
    		// data.
    		this.mGridView.post(new Runnable() {
                    public void run() {
                        mGridView.setSelection(0);
                    }
                });
    	}
    }
    
    /*------------------------------------------------------------------------*/
    /* SHARE / IMAGE SAVING													  */
    /*------------------------------------------------------------------------*/
     
    private void showProgressDialog() {
    	// At most one dialog exists; dismissProgressDialog clears the field so the next screenshot
    	// can show a new one.
    	if (this.mProgressDialog == null) {
    		this.mProgressDialog = new ProgressDialog(getZombiesRun());
    		this.mProgressDialog.setTitle(getText(R.string.graph_snapshot_title));
    		this.mProgressDialog.setMessage(getText(R.string.label_please_wait_dots));
    		this.mProgressDialog.setCancelable(false);
    		this.mProgressDialog.setIndeterminate(true);
    		this.mProgressDialog.show();
    	}
    }
    
    private void dismissProgressDialog() {
    	if (this.mProgressDialog != null) {
    		this.mProgressDialog.dismiss();
    		this.mProgressDialog = null;
    	}
    }
    
    private void showGraphSnapshotFailMessage() {
    	getZombiesRun().showLongToast("Failed to prepare graph image for sharing");
    }
    
    private String getStatsShareMessage() {
    
    	String message = null;
    	// Uses the cell at mPosition; returns null when there is no cell there, which
    	// onScreenshotCompleted treats as a failure.
    	StatisticsCellData data = this.mStatisticsAdapter.getCellDataFromItem(mPosition);
    	if (data != null) {
    		StatisticDescriptor desc = data.getStatisticsDescriptor();
    		message = desc.getFormattedSentence(this.getZombiesRun(), mPlayerActivityReport);
    	}
    	return message;
    }
    
    private void startGraphShare() {
    	View view = getGraphView();
    	// Registers this fragment as screenshot listener; a false return means the snapshot did
    	// not start, so the failure toast is shown at once.
    	boolean success = ScreenshotHelper.saveSnapshot(view, ZombiesRunMainActivity.getStatsSnapshotPath(), this);
    	if (!success) showGraphSnapshotFailMessage();
    }
    
    
    
    /*------------------------------------------------------------------------*/
    /* EVENT HANDLERS														  */
    /*------------------------------------------------------------------------*/
	
    @Override
    public void onItemClick(AdapterView<?> adapter, View cellView, int position, long id)
    {
    	// Updated before the graphing check, so share messages and label rebuilds use the clicked
    	// cell even when its chart is not drawn.
    	mPosition = position;
    	StatisticsCellData cellData = mStatisticsAdapter.getItem(position);
    	  	
    	if (cellData.getStatisticsDescriptor().isGraphingEnabled())
    	{
    		createGraph(position);
    		

    		String shareMessage = getStatsShareMessage();
    		if( DLOG_SHARE_MESSAGE )
    		{
    			Log.w(TAG, "Share message: " + shareMessage);
    			if (shareMessage != null){
    				getZombiesRun().showShortToast(shareMessage);
    			} else {
    				getZombiesRun().showLongToast("Error: no share message for selected Stat!");
    			}
    		}
    	}
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,FragmentTransaction transaction) {
    	// Reselecting a tab reloads its list and chart just as a fresh selection does.
    	this.onTabSelected(tab, transaction);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
    	// Tabs are matched by their visible text against the tab name constants.
    	if (tab.getText().equals(tabRunning)) {
    		mCurrentListItem = StatisticDescriptor.getDescriptorsForReportRunStatistics(this.getZombiesRun());
    	} else if (tab.getText().equals(tabGame)) {
    		mCurrentListItem = StatisticDescriptor.getDescriptorsForReportGameStatistics(this.getZombiesRun());
    	} else if (tab.getText().equals(tabMusicNotImplemented)) {
    		mCurrentListItem = StatisticDescriptor.getDescriptorsForReportMusicStatistics(this.getZombiesRun());
    	}
    	this.refreshStatsList();
    	// The position is reset after a tab change so the chart and share message use the first
    	// statistic of the new list.
    	mPosition = 0;
    	this.createGraph(mPosition);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,FragmentTransaction transaction) {
    }
    
    //not used
	@Override
	public void onZombieLinkRegistrationSuccess() {
	}
	@Override
	public void onZombieLinkError(ZombieLinkService.ZombieLinkError errorCode,
			String errorMessage) {		
	}
	/** called when the ZombieLink state changes */
	@Override
	public void onZombieLinkStateChange(ZombieLinkService.ZombieLinkState state) {
		// Only PULLED matters; the listener is removed at once, and the note and report are
		// refreshed only if the note was showing.
		if(state == ZombieLinkService.ZombieLinkState.PULLED)
        {
            ZombieLinkService zlService = getZombiesRun().getZombieLinkService();
            zlService.removeListener(this);
            if( mNoteView != null )
            {
                mNoteView.setVisibility(View.GONE);
                mNoteView = null;
                // The report is fetched again because the cached one predates the completed fetch.
                mPlayerActivityReport = this.getZombiesRun().getActivityReport();
                this.refreshStatsList();
                this.createGraph(mPosition);
            }
		}
	}
	@Override
	public void onZombieLinkStateConflict(Player server, JSONObject local) {
	}

	@Override
	public void onScreenshotStarted() {
		this.showProgressDialog();
	}
	
	@Override
	public void onScreenshotCompleted(File imageFile) {
		Log.i(TAG, "onScreenshotCompleted() " + imageFile.getAbsolutePath());
		
		this.dismissProgressDialog();
		
		String shareMessage = getStatsShareMessage();
		// Shares only when both the image and a message exist; otherwise the same failure toast as
		// an error is shown.
		if (imageFile.exists() && shareMessage != null)
			ZombiesRunMainActivity.getSocialShareHelper().shareStatistic(shareMessage, imageFile.getAbsolutePath(), SocialShareHelper.SOCIAL_NETWORK.TWITTER);
		else
			this.showGraphSnapshotFailMessage();
		// Each completion or error removes the listener, so a later share must register again
		// through startGraphShare.
		ScreenshotHelper.removeListener(this);
	}

	@Override
	public void onScreenshotError() {
		Log.i(TAG, "onScreenshotError()");
		this.dismissProgressDialog();
		this.showGraphSnapshotFailMessage();
		ScreenshotHelper.removeListener(this);
	}
}
