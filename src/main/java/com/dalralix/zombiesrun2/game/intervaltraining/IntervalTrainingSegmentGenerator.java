/*
 * Turns an ordered list of interval-training activities into segments, each with opening clips,
 * optional closing clips and a duration. createSegmentTypes walks the activities as a small state
 * machine keyed on the last type added, and add records that type and its activity type in shared
 * fields. createSegmentsFromTypes then pairs each type with its activity and asks getSegment for
 * the clips. Because that state lives in fields, one instance must not run two generations at
 * once.
 */
package com.dalralix.zombiesrun2.game.intervaltraining;

import com.dalralix.zombiesrun1.orm.models.IntervalTrainingActivity;

import java.util.ArrayList;
import java.util.List;

public class IntervalTrainingSegmentGenerator {
	
	public static final boolean DLOG = false;
	public static final boolean DLOG_SEGMENT_CREATION = false;
	public static final String TAG = "IntervalTrainingSegmentGenerator";
	
	private ArrayList<IntervalTrainingSegment.Type> mSegmentTypes;
	
	/**
	 * The last types passed to add; the switch in createSegmentTypes reads them to choose the next
	 * type, and both are cleared at the end of each run.
	 */
	IntervalTrainingSegment.Type mLastSegmentType = null;
	IntervalTrainingActivity.Type mLastActivityType= null;

	public IntervalTrainingSegmentGenerator() {
		
	}
	
	/**
	 * The result has one more segment than there are activities: an intro with zero duration, then
	 * one segment per activity. An empty list yields just the intro, which opens with A, B and C
	 * and closes with J and K.
	 */
	public List<IntervalTrainingSegment> createSegments(List<IntervalTrainingActivity> activitiesList) {
		List<IntervalTrainingSegment> segments = createSegmentsFromTypes(activitiesList);
		return segments;
	}

	private List<IntervalTrainingSegment.Type> createSegmentTypes(List<IntervalTrainingActivity> a_olActivitiesList) {
		
		ArrayList<IntervalTrainingActivity> activitiesList = new ArrayList<>(a_olActivitiesList);
		mSegmentTypes = new ArrayList<>();

		IntervalTrainingActivity.Type l_eCurrentActivityType;
		// INTRO is added with no activity type, so the first loop pass always takes the INTRO
		// branch and never compares against the null type.
		add(IntervalTrainingSegment.Type.INTRO, null);
		
		int count = 0;
		// Worked example with order values 1,3,1,3,1,1: the speed drops at indexes 2 and 4, so
		// this is 4, and the types come out INTRO, WARMUP, FAST, SLOW, FAST, SLOW, COOLDOWN.
		int lastSlowDown = indexOfLastSlowdown(activitiesList);
		
		//For the various activity types, create segment types.
		
		for (IntervalTrainingActivity activity : activitiesList) {
			l_eCurrentActivityType = activity.getType();
			
			switch (mLastSegmentType) {
			case INTRO:
				add(IntervalTrainingSegment.Type.WARMUP, l_eCurrentActivityType);			
				break;			
		
			case WARMUP:
				//If the next activity is going faster, switch to FAST mode, otherwise maintain WARMUP
				if (mLastActivityType.getOrderValue() < l_eCurrentActivityType.getOrderValue()) {
					add(IntervalTrainingSegment.Type.FAST, l_eCurrentActivityType);
				}else {
					add(IntervalTrainingSegment.Type.WARMUP, l_eCurrentActivityType);
				}				
				break;
				
			case FAST:
				//If the next activity is going slower, switch to SLOW mode, otherwise maintain FAST
				if (mLastActivityType.getOrderValue() > l_eCurrentActivityType.getOrderValue()) {
					add(IntervalTrainingSegment.Type.SLOW, l_eCurrentActivityType);
				}else {
					add(IntervalTrainingSegment.Type.FAST, l_eCurrentActivityType);
				}				
				break;			
				
			case SLOW:
				//If the last slow segment, switch to cooldown mode
				if (count >= lastSlowDown) {
					add(IntervalTrainingSegment.Type.COOLDOWN, l_eCurrentActivityType);
				} else {
					//If the next activity is going faster, switch to FAST mode, otherwise continue with SLOW_CONTINUATION
					if (mLastActivityType.getOrderValue() < l_eCurrentActivityType.getOrderValue()) {
						add(IntervalTrainingSegment.Type.FAST, l_eCurrentActivityType);
					} else {
						add(IntervalTrainingSegment.Type.SLOW_CONTINUATION, l_eCurrentActivityType);
					}
				}
				break;
			// COOLDOWN is terminal: every remaining activity stays in cooldown whatever its speed.
			case COOLDOWN:
				add(IntervalTrainingSegment.Type.COOLDOWN, l_eCurrentActivityType);			
				break;	
			case SLOW_CONTINUATION:
				add(IntervalTrainingSegment.Type.FAST, l_eCurrentActivityType);			
				break;	
			}		
			
			count++;
		}
		
		mLastActivityType = null;
		mLastSegmentType = null;

		return mSegmentTypes;
	}

	
	private void add(IntervalTrainingSegment.Type segmentType, IntervalTrainingActivity.Type activityType) {
		mSegmentTypes.add(segmentType);
		mLastActivityType = activityType;
		mLastSegmentType = segmentType;	
	}

	/**
	 * Returns the index of the last activity whose order value is lower than the one before it. It
	 * returns 0 when no activity is slower than its predecessor, which includes empty and
	 * single-item lists.
	 */
	private int indexOfLastSlowdown(ArrayList<IntervalTrainingActivity> activities) {
		
		IntervalTrainingActivity.Type previous = null;
		int slowDown = 0;
		int i = 0;
		for(IntervalTrainingActivity activity : activities){
			IntervalTrainingActivity.Type current = activity.getType();
			if(previous != null) {
				if(current.getOrderValue() < previous.getOrderValue() ) {
					slowDown = i;
				}	
			}
			i++;
			previous = current;
		}
		return slowDown;
	}


	private List<IntervalTrainingSegment> createSegmentsFromTypes(List<IntervalTrainingActivity> activities) {

		IntervalTrainingSegment.Type l_eSegment;
		IntervalTrainingSegment l_cSegment;
		List<IntervalTrainingSegment.Type> segmentTypes = createSegmentTypes(activities);
		List<IntervalTrainingSegment> segments = new ArrayList<IntervalTrainingSegment>(segmentTypes.size());
			
		//Create the segments
		int segmentsCount = segmentTypes.size();
		for(int j = 0; j < segmentsCount; j++) {
			l_eSegment = segmentTypes.get(j);
			//Work out the next segment type to finish appropriately
			IntervalTrainingSegment.Type followingSegment = null;
			if((j+1) < segmentsCount) {
				//Work out what the next segment type *is*.
				followingSegment = segmentTypes.get(j+1);
			}
			//Work out the activity the start of the segment is entering.
			IntervalTrainingActivity currActivity = null;
			// Segment 0 is the intro and has no activity; segment j describes activities[j-1], so
			// every non-intro type gets a non-null activity for getInstructionClip.
			if((j) > 0) {
				currActivity = activities.get(j-1);
			}
			
			l_cSegment = getSegment(currActivity, l_eSegment, followingSegment);
			
			segments.add(l_cSegment);
		}
		
		return segments;
	}

	/**
	 * Builds the clip name from the uppercased activity type, the literal TIME and the duration
	 * truncated to an int; a type printing as jog with duration 90.7 gives JOG-TIME-90.
	 */
	private String getInstructionClip(IntervalTrainingActivity activity) {
		
		if(activity == null) {
			throw new RuntimeException("getInstructionClip() - You passed a null activity");
		}
		IntervalTrainingActivity.Type type = activity.getType();
		String formattedType = type.toString().toUpperCase();
		//Create clip ref
		final String clip = String.format("%1$s-%2$s-%3$d", formattedType, "TIME", (int)activity.getDuration());
		return clip;
		
	}

	
	private IntervalTrainingSegment getSegment(IntervalTrainingActivity activity, final IntervalTrainingSegment.Type segmentType,
											   IntervalTrainingSegment.Type nextSegmentType) {
		
		/* [ Start ] Opening clips */
		
		ArrayList<ClipEntry> openingClips;
		
		switch (segmentType) {
		
		case INTRO:
			openingClips = new ArrayList<ClipEntry>() {{
				add(new ClipEntry("A", Clip.Type.SLICES));
				add(new ClipEntry("B", Clip.Type.SLICES));
				add(new ClipEntry("C", Clip.Type.SLICES));
			}};
			break;

		case SLOW: {
			//Not the last slow segment
			final String clip = getInstructionClip(activity);
			if (nextSegmentType != null && !nextSegmentType.equals(IntervalTrainingSegment.Type.COOLDOWN)) {
				openingClips = new ArrayList<ClipEntry>() {{
					add(new ClipEntry(clip, Clip.Type.INSTRUCTIONS));
					add(new ClipEntry("F", Clip.Type.SLICES));
					add(new ClipEntry("G", Clip.Type.SLICES));
					add(new ClipEntry("H", Clip.Type.SLICES));
				}};
			} else {
				//Last slow segment
				openingClips = new ArrayList<ClipEntry>() {{
					add(new ClipEntry(clip, Clip.Type.INSTRUCTIONS));
					add(new ClipEntry("F", Clip.Type.SLICES));
					add(new ClipEntry("G", Clip.Type.SLICES));
					add(new ClipEntry("I", Clip.Type.SLICES));
				}};
			}
			break;
		}

		default:
			final String clip = getInstructionClip(activity);
			openingClips = new ArrayList<ClipEntry>() {{
				add(new ClipEntry(clip, Clip.Type.INSTRUCTIONS));
			}};
			break;
		}
		
		/* [ End ] Opening clips */
		
		
		/* [ Start ] Closing clips */
		
		ArrayList<ClipEntry> closingClips = null; 
		
		// Consecutive segments of the same type get no closing clips; for an enum, equals(null) is
		// false, so the last segment still enters this branch.
		if (!segmentType.equals(nextSegmentType)) {
			if(nextSegmentType == null) {
				//Last segment
				closingClips = new ArrayList<ClipEntry>() {{
					add(new ClipEntry("J", Clip.Type.SLICES));
					add(new ClipEntry("K", Clip.Type.SLICES));
				}};
				
			} else {
				// Only FAST and SLOW have closing clips; a change into WARMUP, COOLDOWN or
				// SLOW_CONTINUATION leaves closingClips null.
				switch (nextSegmentType) {
				case FAST:
					//Going faster
					closingClips = new ArrayList<ClipEntry>() {{
						add(new ClipEntry("D", Clip.Type.SLICES));
					}};
					break;
					
				case SLOW:
					//Slowing down
					closingClips = new ArrayList<ClipEntry>() {{
						add(new ClipEntry("E", Clip.Type.SLICES));
					}};
					break;
				}
			}

		}
		/* [ End ] Closing clips */
		
		/* [ Start ] Instantiate and assign segment */
		
		IntervalTrainingSegment segment = new IntervalTrainingSegment();
		segment.setOpeningClips(openingClips);
		segment.setClosingClips(closingClips);
		segment.setDuration(activity != null ? activity.getDuration() : 0.0d);
		
		/* [ End ] Instantiate and assign segment */
		
		return segment;
	}
}
