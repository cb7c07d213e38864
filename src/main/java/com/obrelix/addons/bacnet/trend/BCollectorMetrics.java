package com.obrelix.addons.bacnet.trend;

import com.obrelix.addons.bacnet.util.ParentLegal;

import java.util.ArrayList;

import javax.baja.driver.util.BDescriptor;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "active", type = "BBoolean", defaultValue = "BBoolean.FALSE", flags = 65603),
  @NiagaraProperty(name = "currentIndex", type = "BInteger", defaultValue = "BInteger.DEFAULT", flags = 65603),
  @NiagaraProperty(name = "targetIndex", type = "BInteger", defaultValue = "BInteger.DEFAULT", flags = 65603),
  @NiagaraProperty(name = "lastStartTime", type = "BAbsTime", defaultValue = "BAbsTime.DEFAULT", flags = 65),
  @NiagaraProperty(name = "lastEndTime", type = "BAbsTime", defaultValue = "BAbsTime.DEFAULT", flags = 65),
  @NiagaraProperty(name = "lastTotalDuration", type = "BRelTime", defaultValue = "BRelTime.DEFAULT", flags = 65603, facets = { @Facet(name = "BFacets.SHOW_MILLISECONDS", value = "true")})
})

/**
 * Calculates each iteration time and the total time taken to complete the collection cycle.
 */
public class BCollectorMetrics extends BComponent
{

////////////////////////////////////////////////////////////////
// Property "active"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>active</code> property.
     * Flag on whether the collector is running in a collection cycle
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#getActive
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#setActive
     */
    public static final Property active = newProperty(65603, BBoolean.FALSE.getBoolean(), null);

    /**
     * Get the <code>active</code> property.
     * Flag on whether the collector is running in a collection cycle
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#active
     */
    public boolean getActive() { return getBoolean(active); }

    /**
     * Set the <code>active</code> property.
     * Flag on whether the collector is running in a collection cycle
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#active
     */
    public void setActive(boolean v) { setBoolean(active, v, null); }

////////////////////////////////////////////////////////////////
// Property "currentIndex"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>currentIndex</code> property.
     * Number of histories processed in this collection cycle
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#getCurrentIndex
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#setCurrentIndex
     */
    public static final Property currentIndex = newProperty(65603, BInteger.DEFAULT.getInt(), null);

    /**
     * Get the <code>currentIndex</code> property.
     * Number of histories processed in this collection cycle
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#currentIndex
     */
    public int getCurrentIndex() { return getInt(currentIndex); }

    /**
     * Set the <code>currentIndex</code> property.
     * Number of histories processed in this collection cycle
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#currentIndex
     */
    public void setCurrentIndex(int v) { setInt(currentIndex, v, null); }

////////////////////////////////////////////////////////////////
// Property "targetIndex"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>targetIndex</code> property.
     * Total number of Points we aim to import in this collection cycle
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#getTargetIndex
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#setTargetIndex
     */
    public static final Property targetIndex = newProperty(65603, BInteger.DEFAULT.getInt(), null);

    /**
     * Get the <code>targetIndex</code> property.
     * Total number of Points we aim to import in this collection cycle
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#targetIndex
     */
    public int getTargetIndex() { return getInt(targetIndex); }

    /**
     * Set the <code>targetIndex</code> property.
     * Total number of Points we aim to import in this collection cycle
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#targetIndex
     */
    public void setTargetIndex(int v) { setInt(targetIndex, v, null); }

////////////////////////////////////////////////////////////////
// Property "lastStartTime"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>lastStartTime</code> property.
     * When the last loop started (to import histories)
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#getLastStartTime
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#setLastStartTime
     */
    public static final Property lastStartTime = newProperty(65, BAbsTime.DEFAULT, null);

    /**
     * Get the <code>lastStartTime</code> property.
     * When the last loop started (to import histories)
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#lastStartTime
     */
    public BAbsTime getLastStartTime() { return (BAbsTime)get(lastStartTime); }

    /**
     * Set the <code>lastStartTime</code> property.
     * When the last loop started (to import histories)
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#lastStartTime
     */
    public void setLastStartTime(BAbsTime v) { set(lastStartTime, v, null); }

////////////////////////////////////////////////////////////////
// Property "lastEndTime"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>lastEndTime</code> property.
     * When the last loop ended (histories imported)
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#getLastEndTime
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#setLastEndTime
     */
    public static final Property lastEndTime = newProperty(65, BAbsTime.DEFAULT, null);

    /**
     * Get the <code>lastEndTime</code> property.
     * When the last loop ended (histories imported)
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#lastEndTime
     */
    public BAbsTime getLastEndTime() { return (BAbsTime)get(lastEndTime); }

    /**
     * Set the <code>lastEndTime</code> property.
     * When the last loop ended (histories imported)
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#lastEndTime
     */
    public void setLastEndTime(BAbsTime v) { set(lastEndTime, v, null); }

////////////////////////////////////////////////////////////////
// Property "lastTotalDuration"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>lastTotalDuration</code> property.
     * How long the last loop took to run
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#getLastTotalDuration
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#setLastTotalDuration
     */
    public static final Property lastTotalDuration = newProperty(65603, BRelTime.DEFAULT, BFacets.make("showMilliseconds", true));

    /**
     * Get the <code>lastTotalDuration</code> property.
     * How long the last loop took to run
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#lastTotalDuration
     */
    public BRelTime getLastTotalDuration() { return (BRelTime)get(lastTotalDuration); }

    /**
     * Set the <code>lastTotalDuration</code> property.
     * How long the last loop took to run
     * @see com.obrelix.addons.bacnet.trend.BCollectorMetrics#lastTotalDuration
     */
    public void setLastTotalDuration(BRelTime v) { set(lastTotalDuration, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    @Override
    public Type getType() { return TYPE; }

    /**
     * This type's singleton instance.
     */
    public static final Type TYPE = Sys.loadType(BCollectorMetrics.class);

    /**
     * Maintain the timings of the collection
     */
    public void resetStatistics()
    {
        // Leaves the component idle with empty counters. The start time is set to now rather than
        // cleared.
        setActive(false);
        setCurrentIndex(0);
        setTargetIndex(0);
        setLastStartTime(BAbsTime.now());
        setLastEndTime(BAbsTime.DEFAULT);
        setLastTotalDuration(BRelTime.DEFAULT);
    }

    /**
     * Reset the counters at the start of a collection job
     */
    void updateStartTimes()
    {
        // The reset clears active, so active must be set true after it, not before.
        resetStatistics();
        setActive(true);
        // This timestamp is the one updateEndTimes measures the duration from. The batching reset
        // also reads it as the first batch start.
        setLastStartTime(BAbsTime.now());
    }

    /**
     * Record the end time and total duration at the end of a collection job
     */
    void updateEndTimes()
    {
        // Clearing active first marks the cycle finished even though the duration is written
        // afterwards.
        setActive(false);
        setLastEndTime(BAbsTime.now());
        // Duration is the start-to-end delta. For example, an end 150500 ms after the start gives
        // 150.5 s. Without an updateStartTimes call in this cycle, the start is whatever
        // resetStatistics or the previous run left.
        setLastTotalDuration(getLastStartTime().delta(getLastEndTime()));
    }

    /**
     * Increment the counter whenever we collect another history.
     */
    void incrementCurrentIndex()
    {
        // Read then write with no locking. The only caller is the collection loop, one history at
        // a time.
        setCurrentIndex(getCurrentIndex() + 1);
    }

    /**
     * Set the target index to the total number of descriptors queued for collection
     *
     * @param devQ
     */
    void calculateTotalDescriptors(ArrayList<ArrayList<BDescriptor>> devQ)
    {
        // Sums the list sizes. An empty outer list gives 0, and lists of 3, 0 and 2 give 5. This
        // has to run before the collection loop removes descriptors from these same lists, or the
        // target would come out short.
        int total = 0;
        for (ArrayList<BDescriptor> descriptors : devQ)
            total += descriptors.size();
        setTargetIndex(total);
    }

    // Only legal as a child of a BRoundRobinCollector.
    public boolean isParentLegal(BComponent parent) {return ParentLegal.is(this, parent, BRoundRobinCollector.TYPE);}

    @Override
    public BIcon getIcon() {return BIcon.std("superscript.png");}

    // Not shown as a child in the navigation tree.
    @Override
    public boolean isNavChild() { return false; }
}
