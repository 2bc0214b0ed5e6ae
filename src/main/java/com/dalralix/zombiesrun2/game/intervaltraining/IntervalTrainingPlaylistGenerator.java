/*
 * Builds an interval-training playlist: createPlaylist turns the workout's activities into
 * segments, lays each segment's opening and closing clip entries out on a timeline as Clips with
 * chosen variants, then wraps each clip in an IntervalTrainingScene with a cue, a sequence number
 * and, where no IntervalTrainingScene template is found, generated text. Fixed-duration segments
 * draw random variants that must fit the segment and place closing clips back from its end, while
 * zero-duration segments lay clips back to back. The manifest and first-run flag are stored in
 * fields by createPlaylist and read by the clip helpers, so those helpers depend on it having set
 * them first; mGroupPaths and mGroupPathMap are working state reused across segments.
 */
package com.dalralix.zombiesrun2.game.intervaltraining;

import com.dalralix.zombiesrun1.orm.models.IntervalTrainingWorkout;
import com.dalralix.zombiesrun2.data.models.serialised.IntervalTrainingManifest;
import com.dalralix.zombiesrun2.data.models.serialised.IntervalTrainingMission;
import com.dalralix.zombiesrun2.data.models.serialised.IntervalTrainingScene;
import com.dalralix.zombiesrun2.data.models.serialised.Scene;
import com.dalralix.zombiesrun2.utils.number.Randomiser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class IntervalTrainingPlaylistGenerator {

    public static final boolean DLOG = false;
    public static final boolean DLOG_CLIPS = false;
    public static final String TAG = "IntervalTrainingPlaylistGenerator";

    /**
     * Paths of the current fixed-duration segment in a shuffled order; variants are drawn in this
     * order, so earlier paths get first pick of the time still unclaimed.
     */
    private ArrayList<ClipGroupPath> mGroupPaths;
    /**
     * Maps each path to its clip entry; extractGroupTypes puts each new segment's entries over
     * those stored under an equal path.
     */
    private HashMap<ClipGroupPath, ClipEntry> mGroupPathMap;
    /**
     * Set by createPlaylist and read by addClips to decide which variants of clip identifier "A"
     * may be chosen.
     */
    private boolean mIsFirstRun;
    /**
     * Set by createPlaylist; supplies kill counts and variant maps to the helpers.
     */
    private IntervalTrainingManifest mManifest;
    /**
     * The scene that follows the first scene whose type is not A, B or C; once set, no later call
     * on this instance reassigns it.
     */
    private Scene mFirstSceneWeHearMusicBefore;

    enum ClipGroup {
        OPENING, CLOSING
    }

    /**
     * Identifies one clip slot in a segment by group and position, so a clip chosen in shuffled
     * order can be found again when the clips are laid out in entry order.
     */
    class ClipGroupPath {
        ClipGroup group;

        int index;

        public ClipGroupPath(ClipGroup group, int index) {
            this.group = group;
            this.index = index;
        }

        /**
         * Only the index feeds the hash; this stays consistent with equals because equal paths
         * share an index, though OPENING and CLOSING paths with the same index share a bucket.
         */
        @Override
        public int hashCode() {
            return index;
        }

        /**
         * Value equality lets the freshly built paths in the layout loops find clips stored under
         * other instances.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ClipGroupPath) {
                ClipGroupPath that = (ClipGroupPath) o;
                return this.group.equals(that.group) && this.index == that.index;
            }
            return false;
        }
    }

    /**
     * Constructor
     */
    public IntervalTrainingPlaylistGenerator() {
        mGroupPaths = new ArrayList<IntervalTrainingPlaylistGenerator.ClipGroupPath>();
        mGroupPathMap = new HashMap<IntervalTrainingPlaylistGenerator.ClipGroupPath, ClipEntry>();
    }

    /**
     * Returns a list of scenes, each of which requires playing in order for the
     * given mission. For example, a Warm Up mission should return a list of
     * scenes (clips) for introduction, warm up instructions, fast running
     * instructions, slow running instructions, cool down instructions and
     * ending.
     *
     * @param isFirstRun true if this is first run of the playlist sequence
     * @return A list of necessary scenes to play, in order
     */
    public List<Scene> createPlaylist(boolean isFirstRun,
                                      IntervalTrainingMission mission, IntervalTrainingWorkout workout,
                                      IntervalTrainingManifest manifest) {
        // Stored before any clip is built, because getClips and its helpers read these fields.
        mManifest = manifest;
        mIsFirstRun = isFirstRun;

        HashMap<String, Double> killCounts = mManifest.getKillCounts();

        // Segments come from the workout's activities; getClips then turns them into timed clips
        // in playlist order.
        IntervalTrainingSegmentGenerator segmentGenerator = new IntervalTrainingSegmentGenerator();
        List<IntervalTrainingSegment> segments = segmentGenerator
                .createSegments(workout.getActivities());
        List<Clip> clips = getClips(segments);

        /**
         * Select a playlist item from each of the clip entries by searching
         * parent missions.
         */
        int i=0;

        ArrayList<Scene> scenes = new ArrayList<Scene>(clips.size());
        boolean hasStartedTraining = false;
        HashMap<String,Scene> templates = mission.getTemplateScenes();
        for (Clip clip : clips) {
            // Sequence numbers start at 1 because i is incremented before use.
            i++;
            String sceneCode = clip.getSceneCode();

            // Scene codes are dash-separated, so for a code such as "I-UT-30" the type at index 1
            // is "UT".
            ArrayList<String> identifierComponents = new ArrayList<String>(
                    Arrays.asList(sceneCode.split("-")));
            String type = identifierComponents.get(1);

            // Get scene from specified data source
            Scene templateScene = templates.get(sceneCode);
            // Falls back to a wildcard template by replacing a trailing number, e.g. "I-UT-30"
            // becomes "I-UT-*".
            if (templateScene == null) {
                String genericSceneCode = sceneCode.replaceFirst("-\\d+$",
                        "-*");
                templateScene = mission.getTemplateScenes()
                        .get(genericSceneCode);
            }
            IntervalTrainingScene playlistScene;
            // A template that is an IntervalTrainingScene is copied into a new scene; anything
            // else, including no template at all, yields a fresh scene built from the mission code
            // and the scene code.
            if (templateScene != null
                    && templateScene instanceof IntervalTrainingScene) {
                playlistScene = new IntervalTrainingScene(templateScene);
            } else {
                playlistScene = new IntervalTrainingScene(mission.getCode(),
                        sceneCode);
            }
            // The cue is the clip's start time with its fraction dropped, e.g. 12.7 becomes 12.
            playlistScene.setCue((int) clip.getStartTime());
            playlistScene.setSeq(i);

            // For G scenes the kill count comes from the manifest's kill counts, keyed by the
            // third code component.
            if (type.equalsIgnoreCase("G") && identifierComponents.size() > 1) {
                String secondComponent = identifierComponents.get(2);
                // G scenes have been skipped, so we need a killcount in there
                // if
                // the app hasn't recorded one
                playlistScene.setKillCount(killCounts.get(secondComponent).intValue());
            }
            // Text is generated only when no IntervalTrainingScene template was found, and the
            // happening and happened text get the same string.
            if (!(templateScene instanceof IntervalTrainingScene)) {
                String text = getHappenedText(clip, playlistScene);
                playlistScene.setHappeningText(text);
                playlistScene.setHappenedText(text);
            }

            scenes.add(playlistScene);


            // The flag still holds the previous scene's result, so the scene recorded is the first
            // one that follows a scene whose type is not A, B or C; the first scene of the list is
            // never recorded.
            if (hasStartedTraining && mFirstSceneWeHearMusicBefore == null) {
                mFirstSceneWeHearMusicBefore = playlistScene;
            }

            if (type.equalsIgnoreCase("A") || type.equalsIgnoreCase("B")
                    || type.equalsIgnoreCase("C")) {
                hasStartedTraining = false;
            } else {
                hasStartedTraining = true;
            }
        }

        return scenes;
    }

    public Scene getFirstSceneWeHearMusicBefore() {
        return mFirstSceneWeHearMusicBefore;
    }

    /**
     * Start times accumulate across segments: a segment with a non-zero duration advances by that
     * duration whatever its clips took, while a zero-duration segment advances to the end of its
     * last clip.
     */
    private List<Clip> getClips(List<IntervalTrainingSegment> segments) {

        ArrayList<Clip> clips = new ArrayList<Clip>();
        double startTime = 0;

        for (IntervalTrainingSegment segment : segments) {
            List<Clip> moreClips = getClips(segment, startTime);
            clips.addAll(moreClips);

            if (segment.getDuration() != 0) {
                startTime += segment.getDuration();
            } else if (!moreClips.isEmpty()) {

                Clip lastClip = moreClips.get(moreClips.size() - 1);
                if (lastClip != null) {
                    // The cast drops the fraction, e.g. a last clip starting at 30 and lasting
                    // 12.5 moves the start to 42.
                    startTime = (int) (lastClip.getStartTime()
                            + lastClip.getDuration());
                }
            }
        }

        return clips;
    }

    /**
     * Positive durations get clips fitted into a fixed window; zero or negative ones get clips
     * laid out back to back.
     */
    private List<Clip> getClips(IntervalTrainingSegment segment, double startTime) {
        if (segment.getDuration() > 0) {
            return getClipsForFixedDurationSegment(segment, startTime);
        } else {
            return getClipsForContinuousSegment(segment, startTime);
        }
    }

    /**
     * Chooses a variant for every opening and closing entry so their total fits the segment
     * duration when possible, then places opening clips forward from the segment start and closing
     * clips backward from its end.
     */
    private List<Clip> getClipsForFixedDurationSegment(IntervalTrainingSegment segment, double startTime) {
        ArrayList<List<ClipEntry>> clipIdentifiers = new ArrayList<List<ClipEntry>>(
                2);
        clipIdentifiers.add(segment.getOpeningClips());
        clipIdentifiers.add(segment.getClosingClips());

        int openingCount = clipIdentifiers.get(0).size();
        int closingCount = clipIdentifiers.get(1).size();

        boolean ok = true;
        HashMap<ClipGroupPath, Clip> clips;
        {
            // this whole section is to generate a set of random clips for the
            // segment
            clips = new HashMap<IntervalTrainingPlaylistGenerator.ClipGroupPath, Clip>();
            // Shuffles the path order once for this segment; the retries below keep that order and
            // differ only in the variants drawn.
            extractGroupTypes(segment);
            int tries = 0;
            // Up to 30 attempts: each walks the shuffled paths, offering only variants no longer
            // than the time still unclaimed, and fails as soon as a path has none left. Example:
            // duration 60 and two paths with variants of 20, 40 and 50; drawing 50 first leaves
            // 10, the second path has no fitting variant, so another attempt runs.
            do {
                tries++;
                ok = true;
                double remaining = segment.getDuration();
                for (ClipGroupPath path : mGroupPaths) {
                    ClipEntry clipEntry = mGroupPathMap.get(path);
                    ArrayList<String> possibleVariants = new ArrayList<String>();
                    VariantMap variantMap = mManifest.getVariantMap(clipEntry);
                    for (String key : variantMap.getVariants()) {
                        double duration = variantMap.getVariantDuration(key);
                        if (duration <= remaining) {
                            possibleVariants.add(key);
                        }
                    }
                    // A null result fails this attempt; clips stored by earlier paths in it are
                    // overwritten by the next attempt.
                    String variant = Randomiser.randomObject(possibleVariants);
                    if (variant == null) {
                        ok = false;
                        break;
                    }
                    double duration = variantMap.getVariantDuration(variant);
                    String code = this.createClipCode(
                            clipEntry.getClipIdentifier(), variant);
                    Clip clip = new Clip(code, duration);
                    clips.put(path, clip);
                    remaining -= duration;
                }
            } while (!ok && tries < 30);

            // After 30 failed attempts each path gets its shortest variant, even if the total
            // exceeds the segment duration; on ties the first variant met is kept because the
            // comparison is strict.
            if (!ok) {
                // search for smallest to fit the entire segment
                for (ClipGroupPath clipGroupPath : mGroupPaths) {
                    ClipEntry clipEntry = mGroupPathMap.get(clipGroupPath);
                    String clipIdentifier = clipEntry.getClipIdentifier();
                    VariantMap variantMap = mManifest.getVariantMap(clipEntry);

                    String shortestKey = null;
                    double shortestDuration = Double.MAX_VALUE;
                    for (String key : variantMap.getVariants()) {
                        double duration = variantMap.getVariantDuration(key);
                        if (duration < shortestDuration) {
                            shortestDuration = duration;
                            shortestKey = key;
                        }
                    }

                    String code = createClipCode(clipIdentifier, shortestKey);
                    Clip clip = new Clip(code, shortestDuration);
                    clips.put(clipGroupPath, clip);
                }
            }
        }

        ArrayList<Clip> openingClips = new ArrayList<Clip>();
        double start = startTime;
        // Opening clips run forward from the segment start in entry order, e.g. start 100 with
        // durations 10 and 20 gives starts 100 and 110.
        for (int i = 0; i < openingCount; i++) {
            ClipGroupPath path = new ClipGroupPath(ClipGroup.OPENING, i);
            Clip randomClip = clips.get(path);
            openingClips.add(randomClip);
            randomClip.setStartTime(start);
            start += randomClip.getDuration();
        }

        ArrayList<Clip> closingClips = new ArrayList<Clip>();
        start = startTime + segment.getDuration();
        // Closing clips are placed backward from the segment end so the last one finishes exactly
        // there, e.g. start 100, duration 60 and durations 10 and 15 give starts 135 and 145;
        // inserting at index 0 keeps entry order.
        for (int i = closingCount; i > 0; i--) {
            ClipGroupPath path = new ClipGroupPath(ClipGroup.CLOSING, i - 1);
            Clip randomClip = clips.get(path);
            closingClips.add(0, randomClip);
            start -= randomClip.getDuration();
            randomClip.setStartTime(start);
        }

        ArrayList<Clip> all = new ArrayList<Clip>();
        all.addAll(openingClips);
        all.addAll(closingClips);
        return all;
    }

    /**
     * Each path is inserted at the position returned by Randomiser.randInt(0, size), which
     * shuffles the order in which variants are drawn.
     */
    private void extractGroupTypes(IntervalTrainingSegment segment) {

        // Only the order list is cleared; map entries are replaced by put for each path of this
        // segment.
        mGroupPaths.clear();

        for (int i = 0; i < segment.getOpeningClips().size(); i++) {
            ClipGroupPath path = new ClipGroupPath(ClipGroup.OPENING, i);
            int openingInsertPosition = Randomiser.randInt(0,
                    mGroupPaths.size());
            mGroupPaths.add(openingInsertPosition, path);
            mGroupPathMap.put(path, segment.getOpeningClips().get(i));
        }

        for (int i = 0; i < segment.getClosingClips().size(); i++) {
            ClipGroupPath path = new ClipGroupPath(ClipGroup.CLOSING, i);
            int closingInsertPosition = Randomiser.randInt(0,
                    mGroupPaths.size());
            mGroupPaths.add(closingInsertPosition, path);
            mGroupPathMap.put(path, segment.getClosingClips().get(i));
        }
    }

    private List<Clip> getClipsForContinuousSegment(IntervalTrainingSegment segment, double startTime) {
        List<Clip> clips = new ArrayList<Clip>();
        // Each list is laid out back to back, and the closing clips start where the opening
        // clips end.
        addClips(clips, segment.getOpeningClips(), startTime);
        // When no opening clip was added, the closing clips start at the original startTime.
        if (!clips.isEmpty()) {
            Clip lastClip = clips.get(clips.size() - 1);
            startTime = lastClip.getStartTime() + lastClip.getDuration();
        }
        addClips(clips, segment.getClosingClips(), startTime);
        return clips;
    }

    /**
     * Appends one clip for each entry that has a selectable variant, each starting where the
     * previous one ended; startTime is a local copy, so callers read the end time from the last
     * clip.
     */
    private void addClips(List<Clip> clips,
                          List<ClipEntry> entries, double startTime) {
        for (ClipEntry entry : entries) {

            String clipId = entry.getClipIdentifier();
            VariantMap variantMap = mManifest.getVariantMap(entry);

            // Only played for the first run
            Collection<String> variants = variantMap.getVariants();
            // On the first run identifier "A" may only use variant "0"; on later runs "0" is
            // removed from the collection returned by getVariants.
            if (clipId.equalsIgnoreCase("A")) {
                if (mIsFirstRun) {
                    variants = new ArrayList<String>();
                    variants.add("0");
                } else {
                    variants.remove("0");
                }
            }

            // Selected a random variant each time it comes up
            String variantKey = Randomiser.randomObject(variants);
            // An entry with no selectable variant adds no clip and does not advance the start
            // time.
            if (variantKey != null) {
                double duration = variantMap.getVariantDuration(variantKey);

                // Create the clip
                Clip clip = new Clip(createClipCode(clipId, variantKey), duration);
                clip.setStartTime(startTime);
                startTime += duration;
                clips.add(clip);
            }
        }
    }

    /**
     * E.g. identifier "UT" and variant "30" give "I-UT-30", the form that createPlaylist and
     * getHappenedText split on dashes.
     */
    private String createClipCode(String clipId, String variant) {
        return "I" + "-" + clipId + "-" + variant;
    }

    /**
     * Builds display text from the scene's code by type: UT and TIME format a count of seconds, UR
     * gives a percentage, G uses the scene's kill count, and any other type returns null. E.g.
     * "I-UT-90" gives "90 seconds remaining" and "I-UR-25" gives "25% past".
     */
    static String getHappenedText(Clip clip, IntervalTrainingScene scene) {
        String happenedText = null;

        String code = scene.getCode();
        ArrayList<String> identifierComponents = new ArrayList<String>(
                Arrays.asList(code.split("-")));
        String type = identifierComponents.get(1);
        String secondComponent = null;
        if (identifierComponents.size() > 1) {
            secondComponent = identifierComponents.get(2);
        }

        if (type.equalsIgnoreCase("UT")) {
            int remaining_in_seconds = Integer.valueOf(secondComponent);
            String remaining_string = formatDuration(remaining_in_seconds);
            happenedText = String.format("%s remaining", remaining_string);
        } else if (type.equalsIgnoreCase("UR")) {
            int percentage = Integer.valueOf(secondComponent);
            if (percentage == 50) {
                happenedText = "Half way there";
            } else {
                happenedText = String.format("%d%% past", percentage);
            }
        } else if (type.equalsIgnoreCase("G")) {
            int killCount = scene.getKillCount();
            if (killCount == 1) {
                happenedText = "Killed one zombie";
            } else {
                happenedText = String.format("Kill %d zombies", killCount);
            }
        } else if (type.equalsIgnoreCase("TIME")) {
            // TIME codes carry the seconds in the fourth component, e.g. a value of 300 gives
            // "TIME for 5 minutes".
            int fourth_component = Integer.valueOf(identifierComponents.get(3));
            String fourth_string = formatDuration(fourth_component);

            happenedText = String.format("%s for %s", type.toUpperCase(),
                    fourth_string);

        }

        return happenedText;
    }

    /**
     * Values below 120 other than 60 stay in seconds, with 1 giving the singular; 60 and values of
     * 120 or more round to the nearest minute, e.g. 60 gives "1 minute" and 150 gives "3 minutes"
     * because 2.5 rounds up.
     */
    static String formatDuration(int duration_in_seconds) {

        String duration_string = null;

        if (duration_in_seconds == 1) {
            duration_string = "1 second";
        } else if (duration_in_seconds < 120 && duration_in_seconds != 60) {
            duration_string = String.format("%d seconds",
                    duration_in_seconds);
        } else {
            // Round to the nearest minute
            int duration_in_minutes = Math
                    .round(duration_in_seconds / 60.0f);

            if (duration_in_minutes == 1) {
                duration_string = "1 minute";
            } else {
                duration_string = String.format("%d minutes",
                        duration_in_minutes);
            }
        }

        return duration_string;
    }

    private List<Scene> createPlaylistFromSegments(List<IntervalTrainingSegment> segments) {


        return null;
    }
}
