package com.dalralix.zombiesrun2.game.managers.tracking;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * A distance update manager which does motion analysis to infer distance
 */
public class BounceManager extends DistanceUpdateManager implements SensorEventListener {
    /** A flag to control debug logging on this thread only */
    private static final boolean DLOG = false;
    /** A flag to control raw data logging on this thread */
    private static final boolean DLOG_BOUNCE_RAW_DATA = false;
    /** A flag to control analysed data logging on this thread */
    private static final boolean DLOG_ANALYSE_RAW_DATA = false;
    /** A flag to control delta distance logging on this thread */
    private static final boolean DLOG_DELTA_DISTANCE = false;
    /** A flag to control whether to write analysed output to a file */
    private static final boolean DLOG_ANALYSE_TO_FILE = false;
    @SuppressWarnings("unused")
    private static final String TAG = "BounceManager";
    /** The rate at which samples are gathered and polling occurs; passed to Android for use in setting the registering Sampling Listener*/
	public static final int SAMPLE_RATE = 60;
    /** The number of samples in the sampling array. */
	public static final int SAMPLE_COUNT = 256;
	/** A default value to be stored in the array until real values are sampled */
	public static final int DEFAULT_SAMPLE_VALUE = 1;
	/** The longest detectable period of motion, in seconds */
	public static final double MAX_DETECTABLE_PERIOD = 1.0;
	/**
	 * Number of sample pairs compared per shift in difference(), and also the largest shift
	 * analysed. At 60 samples per second this is one second, matching MAX_DETECTABLE_PERIOD.
	 */
	public static final int CORRELATION_LENGTH = 60;
	/** The earliest period considered in searching for motion */
	public static final int ANALYSIS_WINDOW_MIN = 0;
	/** The latest period considered in searching for motion */
	public static final int ANALYSIS_WINDOW_MAX = CORRELATION_LENGTH;
	
	/** The array of sampled values that is used as a ring buffer */
	private double[] mSamples = new double[SAMPLE_COUNT];
	/** An index pointing to the latest sampled value */
	private int mSample_pointer = 0;
	/** The manager used to register the sampling */
	private SensorManager mSensorManager;
	/** The sampled accelerometer sensor */
	private Sensor mAccelerometer;
	/** A flag to control skipping the first bounce event read by the sampler */
	private boolean mSkipFirstBounceEvent = true;
	/** The stride length */
	private float mStrideLengthMetres = 1.0f;
	/** The last estimate of the update interval's distance */
	private float mLastIntervalDistance;
	/** The last estimate of the total distance travelled */
	private float mAccumulatedDistance;
	/** The last estimate of the paces taken */
	private float mPaces;
	/** The last estimate of the current pace; the period between steps */
	private float mPace;
	/** A running tally for the total number of distance updates processed since the last total distance update */
	private short mDistanceUpdateCounter;
	/** A flag to control a pause in analysis */
	private boolean mPauseAnalysis = false;
	/** A flag to control if the sampler is active */
	private boolean mActive = false;
	
    public BounceManager(Context context) {
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        reset();
    }
    
    /**
     * Remove references to Java Objects that prevent the manager from being GC'd
     */
    public void purge() {
        // Must run before the references are cleared, because stop() uses mSensorManager.
        if(mActive == true) {
            stop();
        }
    	mSensorManager = null;
    	mAccelerometer = null;
    }
    
    /**
     * Resets the manager to its initial state
     */
    private void reset() {
    	mDistanceUpdateCounter = 0;
    	mLastIntervalDistance = 0f; //metres
    	mAccumulatedDistance = 0f;
    	mPaces = 0f;
    	mPace = 0f;
    	mSample_pointer = 0;
    }
    
    /**
     * Responsible for setting the stride related to bounces sampled
     * @param strideLengthMetres	the stride length
     */
    public void setStrideLength(float strideLengthMetres) {
    	this.mStrideLengthMetres = strideLengthMetres;
    }
    
    /**
     * Starts distance updates by registering a sampling listener
     */
    public void start() {
    	mDistanceUpdateCounter = 0;
    	mLastIntervalDistance = 0f; //metres
    	mAccumulatedDistance = 0f;
    	mPaces = 0f;
    	mPace = 0f;
    	mSample_pointer = 0;
    	mSkipFirstBounceEvent = true;
    
    	// Filled with 1, which is the squared magnitude in g at rest, so a fresh buffer reads as
    	// stillness and leftover samples from an earlier run give no differences.
    	for(int j = 0; j<SAMPLE_COUNT; j++) {
			this.mSamples[j] = DEFAULT_SAMPLE_VALUE;
    	}
    	
    	// Registers only once; calling start() again while active resets the counts without adding
    	// a second registration.
    	if(mActive == false) {
	    	float period = (((float)1)/((float)SAMPLE_RATE));
	    	// Delay in microseconds, e.g. 1/60 s gives 16666.
	    	int sample_delay = (int)(1000000*period);
	        mSensorManager.registerListener(this, mAccelerometer, sample_delay);
	        mActive = true;
    	}
    }
    
    /** Poorly named, this unregisters sampling listener, effectively stopping receiving samples */
    public void stop() {
    	mActive = false;
    	mSensorManager.unregisterListener(this);
    }
    
    /** Pauses analysis of motion; e.g. maybe the user is on the pause snapshot */
    public void pause() {
    	mPauseAnalysis = true;
    }
    
    /** Resumes analysis of motion; e.g. maybe the user has left the pause snapshot */
    public void resume() {
    	mPauseAnalysis = false;
    }
    
    
	/**
	 * @see com.dalralix.zombiesrun2.game.managers.tracking.DistanceUpdateManager#isPaused()
	 */
	@Override
	public boolean isPaused() {
		return mPauseAnalysis;
	}

    /**
     * Analyses a buffer of most recently sampled bounces, attempting to identify bounce periods and estimate distance travelled
     */
    public void analyse() {
		double max = 0;
		double current_min = 0;
		int tmin = 0;

		// Scans shifts upwards looking for the first dip after the largest difference seen so far.
		// tmin marks that dip, and the scan stops once the difference rises again after the dip
		// has fallen below half the peak.
		for (int i = ANALYSIS_WINDOW_MIN; i <= ANALYSIS_WINDOW_MAX; i++) {
			

			double de = difference(i);
			
			if ( de > max ) {
				
				max = de;
				
				current_min = de;
				
			}
			
			if ( de < current_min ) {
				tmin = i;
				current_min = de;
			} else if ( de > current_min && current_min < 0.5 * max ){
				
				break;
				
			}

		}
		float seconds_over_period_of_motion;
		// Shift converted to seconds, e.g. tmin 30 gives 0.5 s.
		double period_detected = tmin*(1.0/SAMPLE_RATE);		
		
		// Shifts shorter than about 15 samples are treated as noise and add no paces.
		if( period_detected >= 0.25) {
			int previousPaces = (int)mPaces;
			seconds_over_period_of_motion = tmin;
			// This runs once per sample, so adding 1/tmin each time yields one pace every tmin
			// samples; e.g. tmin 30 adds about 0.033 per sample.
			this.mPaces += 1f/seconds_over_period_of_motion;
			int currentPaces = (int)mPaces;
			// Distance is only credited when the whole pace count increases; each pace adds half
			// the stride, e.g. 0.5 m for a 1 m stride.
			if(currentPaces > previousPaces) {
				double intervalDistance = (double)((0.5f)*mStrideLengthMetres*(currentPaces-previousPaces));
				mLastIntervalDistance += intervalDistance;
				mAccumulatedDistance += intervalDistance;
			}
		}
		
		// Updated even when the period is below the threshold.
		this.mPace = tmin / (float)SAMPLE_RATE;
		
		// report the accumulated distance once every 60 analysed samples
		mDistanceUpdateCounter++;
		// Wraps at 60, so reports go out once per 60 analysed samples, about once a second at the
		// 60 Hz rate.
		mDistanceUpdateCounter %= SAMPLE_RATE;
		if(mDistanceUpdateCounter == 0 && mMissionRunService != null) {
			// Uses the same lock as attach and detach. The interval distance is cleared only after
			// a report, so without an attached service it keeps growing until one is sent.
			synchronized(this) {
				mMissionRunService.sendBounceUpdate(this.mPaces, this.mAccumulatedDistance);
				if(this.mDistanceUpdateListeners.size() > 0) {
					super.sendDistanceDeltaUpdate(mLastIntervalDistance);
				}
				mLastIntervalDistance = 0f;
			}
		}
    }
    
    /**
     * @param tau	this is the shift which we compute
     * @return		the mean of the squared differences, each truncated to a whole number,
     * between the samples over the correlation length from the start time and the
     * samples shifted by tau
     * 
     * Example; correlation length is 60, shift time is 4, start time is 0...
     * You compare the samples 0 to 60 with the samples 4 to 64.
     */
    public double difference(int tau) {

        double sumsquares = 0;

        for (int i = 0; i<CORRELATION_LENGTH; i++) {
        	
        	int x = this.mSample_pointer + i;
        	if(x >= SAMPLE_COUNT) {
        		x = x-SAMPLE_COUNT;
        	}
            
            // Pointer plus i plus tau is at most 255 + 59 + 60 = 374, which is below 2 * 256, so a
            // single subtraction always wraps it into range.
            int xt = this.mSample_pointer + i + tau;
            if(xt >= SAMPLE_COUNT) {
        		xt = xt-SAMPLE_COUNT;
        	}
            
            // The difference is truncated before squaring, e.g. 0.8 contributes 0 and 1.6
            // contributes 1.
            double diff = (int)Math.abs(this.mSamples[x]-this.mSamples[xt]);
            double sqrd = diff*diff;
            
            sumsquares += sqrd;
            
        }
        
        sumsquares /= CORRELATION_LENGTH;

        return sumsquares;
    }
    
    /**
     * Converts metres per second per second to G's
     * @param accelerationAndroidUnits	acceleration in metres per second per second
     * @return acceleration in G's
     */
	public float accelerationAndroidToIphone(float accelerationAndroidUnits) {
		float c = SensorManager.GRAVITY_EARTH; //9.80665 metres per second per second
		return (accelerationAndroidUnits/c)*-1f; //multiply by -1 to align with the iPhone implementation
	}
	
	/**
	 * Does nothing, but included as a callback for the SensorEventListener
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * To implement SensorEventListener
	 * 
	 * Adapted from the iPhone implementation; the Event values are converted to iPhone units,
	 * the sample is the acceleration squared, and the sample is saved in the array.  The
	 * index is decremented until pointing low (0) triggers it to reset itself to the upper
	 * bound of the sampling array...  The array is treated as a ring buffer.
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		
		// The first event after start() is dropped; start() re-arms this flag.
		if(mSkipFirstBounceEvent) {
			mSkipFirstBounceEvent = false;
			return;
		}
		
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		x = accelerationAndroidToIphone(x);
		y = accelerationAndroidToIphone(y);
		z = accelerationAndroidToIphone(z);
		
		// Squared magnitude in g squared, about 1 at rest. The sign flip in the conversion has no
		// effect here because every component is squared.
		double sample = x*x + y*y + z*z;

		this.mSamples[this.mSample_pointer] = sample;
		// Writing moves downwards and wraps from 0 to 255, so the slots above the pointer hold
		// progressively older samples.
		this.mSample_pointer--;
		if( this.mSample_pointer < 0 ) {
			this.mSample_pointer = SAMPLE_COUNT-1;
		}
		
		// Samples are still recorded while paused, so analysis resumes on a full, current buffer.
		if(!mPauseAnalysis) this.analyse();
	}
	
    /**
     * Registers a DistanceUpdateListener with the DistanceManager
     * @param listener
     */
    @Override
    public void registerDistanceUpdateListener(DistanceUpdateListener listener) {
    	super.registerDistanceUpdateListener(listener);
    }
}
