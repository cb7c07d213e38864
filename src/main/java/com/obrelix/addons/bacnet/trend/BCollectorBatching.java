package com.obrelix.addons.bacnet.trend;

import com.obrelix.addons.bacnet.util.ParentLegal;

import java.util.logging.Level;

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
  @NiagaraProperty(name = "enableBatching", type = "BBoolean", defaultValue = "BBoolean.FALSE"),
  @NiagaraProperty(name = "sleepFor", type = "BRelTime", defaultValue = "BRelTime.makeSeconds(10)", facets = { @Facet(name = "BFacets.MIN", value = "BRelTime.make(0)"), @Facet(name = "BFacets.SHOW_MILLISECONDS", value = "true")}),
  @NiagaraProperty(name = "afterHistories", type = "BInteger", defaultValue = "BInteger.make(5)", facets = { @Facet(name = "BFacets.MIN", value = "BInteger.make(1)") }),
  @NiagaraProperty(name = "lastBatchDuration", type = "BRelTime", defaultValue = "BRelTime.DEFAULT", flags = 65603, facets = { @Facet(name = "BFacets.SHOW_MILLISECONDS", value = "true")}),
  @NiagaraProperty(name = "averageBatchDuration", type = "BRelTime", defaultValue = "BRelTime.DEFAULT", flags = 65603, facets = { @Facet(name = "BFacets.SHOW_MILLISECONDS", value = "true")})
})

/**
 * Provides logic which determines whether the batching logic is enabled, amount of history calls to make and
 * sleep duration between each batch.
 */
public class BCollectorBatching extends BComponent
{

////////////////////////////////////////////////////////////////
// Property "enableBatching"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>enableBatching</code> property.
   * Toggle for all Batching Functions
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#getEnableBatching
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#setEnableBatching
   */
  public static final Property enableBatching = newProperty(0, BBoolean.FALSE.getBoolean(), null);

  /**
   * Get the <code>enableBatching</code> property.
   * Toggle for all Batching Functions
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#enableBatching
   */
  public boolean getEnableBatching() { return getBoolean(enableBatching); }

  /**
   * Set the <code>enableBatching</code> property.
   * Toggle for all Batching Functions
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#enableBatching
   */
  public void setEnableBatching(boolean v) { setBoolean(enableBatching, v, null); }

////////////////////////////////////////////////////////////////
// Property "sleepFor"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>sleepFor</code> property.
   * How long to sleep once the History Count has been met
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#getSleepFor
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#setSleepFor
   */
  public static final Property sleepFor = newProperty(0, BRelTime.makeSeconds(10), BFacets.make(BFacets.make("min", BRelTime.make(0L)), BFacets.make("showMilliseconds", true)));

  /**
   * Get the <code>sleepFor</code> property.
   * How long to sleep once the History Count has been met
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#sleepFor
   */
  public BRelTime getSleepFor() { return (BRelTime)get(sleepFor); }

  /**
   * Set the <code>sleepFor</code> property.
   * How long to sleep once the History Count has been met
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#sleepFor
   */
  public void setSleepFor(BRelTime v) { set(sleepFor, v, null); }

////////////////////////////////////////////////////////////////
// Property "afterHistories"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>afterHistories</code> property.
   * How many histories to run before sleeping
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#getAfterHistories
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#setAfterHistories
   */
  public static final Property afterHistories = newProperty(0, BInteger.make(5).getInt(), BFacets.make("min", BInteger.make(1)));

  /**
   * Get the <code>afterHistories</code> property.
   * How many histories to run before sleeping
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#afterHistories
   */
  public int getAfterHistories() { return getInt(afterHistories); }

  /**
   * Set the <code>afterHistories</code> property.
   * How many histories to run before sleeping
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#afterHistories
   */
  public void setAfterHistories(int v) { setInt(afterHistories, v, null); }

////////////////////////////////////////////////////////////////
// Property "lastBatchDuration"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>lastBatchDuration</code> property.
   * How long the previous batch took to run
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#getLastBatchDuration
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#setLastBatchDuration
   */
  public static final Property lastBatchDuration = newProperty(65603, BRelTime.DEFAULT, BFacets.make("showMilliseconds", true));

  /**
   * Get the <code>lastBatchDuration</code> property.
   * How long the previous batch took to run
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#lastBatchDuration
   */
  public BRelTime getLastBatchDuration() { return (BRelTime)get(lastBatchDuration); }

  /**
   * Set the <code>lastBatchDuration</code> property.
   * How long the previous batch took to run
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#lastBatchDuration
   */
  public void setLastBatchDuration(BRelTime v) { set(lastBatchDuration, v, null); }

////////////////////////////////////////////////////////////////
// Property "averageBatchDuration"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>averageBatchDuration</code> property.
   * How long the average batch of histories has run
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#getAverageBatchDuration
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#setAverageBatchDuration
   */
  public static final Property averageBatchDuration = newProperty(65603, BRelTime.DEFAULT, BFacets.make("showMilliseconds", true));

  /**
   * Get the <code>averageBatchDuration</code> property.
   * How long the average batch of histories has run
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#averageBatchDuration
   */
  public BRelTime getAverageBatchDuration() { return (BRelTime)get(averageBatchDuration); }

  /**
   * Set the <code>averageBatchDuration</code> property.
   * How long the average batch of histories has run
   * @see com.obrelix.addons.bacnet.trend.BCollectorBatching#averageBatchDuration
   */
  public void setAverageBatchDuration(BRelTime v) { set(averageBatchDuration, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  /**
   * This type's singleton instance.
   */
  public static final Type TYPE = Sys.loadType(BCollectorBatching.class);

    // private member variables
    private int batchHistoryCounter; // implicitly reset after an executeBatchSleepLogic
    private int batchCounter; // reset when a collection starts or a batch sleep is interrupted
    private BAbsTime lastBatchStart; // updated after an executeBatchSleepLogic

    /**
     * Contains all the logic required to determine whether sleep logic needs
     * to be executed and run it. If InterruptedException is caught, same exception is
     * re-thrown and batch counters are reset.
     *
     */
    void executeBatchSleepLogic() throws InterruptedException
    {
        // When batching is off, no counters move. A later enable starts counting from whatever
        // batchHistoryCounter already holds.
        if (isBatchingEnabled())
        {
            // Counts histories since the last sleep. With afterHistories 5, every fifth call
            // sleeps.
            batchHistoryCounter++;
            if (batchHistoryCounter >= getAfterHistories())
            {
                // Measured from lastBatchStart to now. lastBatchStart is set after each sleep, so
                // this covers the imports of the batch and not the sleep before it.
                setLastBatchDuration(lastBatchStart.delta(BAbsTime.now()));

                // batchCounter is the n of the running mean below and must be raised before it is
                // used as the divisor.
                batchCounter++;
                long avg = getAverageBatchDuration().getMillis();
                long new_sample = getLastBatchDuration().getMillis();
                // Running mean: avg = avg - avg/n + sample/n. When n is 1, avg - avg/1 is 0, so
                // the first sample becomes the average whatever was stored. Example with n 2, avg
                // 1000 ms, sample 2000 ms: 1000 - 500 + 1000 = 1500 ms. Each term uses integer
                // division, so odd values lose up to a millisecond per term.
                avg -= (avg / batchCounter);
                avg += (new_sample / batchCounter);
                setAverageBatchDuration(BRelTime.make(avg));

                // The level check avoids building the message string when FINE is off.
                if (BRoundRobinCollector.log.isLoggable(Level.FINE))
                {
                    BRoundRobinCollector.log.fine("Reached end of batch " + batchCounter + " in " + getLastBatchDuration() + " sleeping for " + getSleepFor());
                }
                try
                {
                    // The sleep blocks the thread running the collection, and an interrupt ends it
                    // early.
                    Thread.sleep(getSleepFor().getMillis()); // -- SLEEP!
                    if (BRoundRobinCollector.log.isLoggable(Level.FINE))
                    {
                        BRoundRobinCollector.log.fine("Starting next batch");
                    }
                    // Taken after the sleep so the next batch duration excludes the sleep time.
                    lastBatchStart = BAbsTime.now();
                }
                catch (InterruptedException ie)
                {
                    // On interrupt the timing state is cleared and the exception rethrown, so the
                    // caller's loop ends instead of starting another batch.
                    lastBatchStart = BAbsTime.DEFAULT;
                    batchCounter = 0;
                    throw ie;
                }
                finally
                {
                    // Runs on both the normal and the interrupted path, so the next batch always
                    // counts from zero.
                    batchHistoryCounter = 0;
                }
            }
        }
    }

    /**
     * A complicated boolean statement to work out whether batching logic is enabled
     * There are 3 things that could disable the logic
     * - No histories defined (or negative)
     * - No timeout defined (or -ve)
     * - Batch monitoring turned off
     * All 3 must be defined and turned on.
     *
     * @return boolean
     */
    boolean isBatchingEnabled()
    {
        // A zero or negative afterHistories or sleepFor disables batching even when enableBatching
        // is true. The facet minimum for sleepFor is 0, so 0 ms is a valid way to switch sleeping
        // off.
        return this.getEnableBatching()
                && this.getAfterHistories() > 0
                && this.getSleepFor().getMillis() > 0;
    }

    /**
     * Set default values upon start of collection
     *
     * @param initLastBatchStart
     */
    void resetBatchCounterAndTimes(BAbsTime initLastBatchStart)
    {
        // The collector passes the metrics start time here, so the first batch duration runs from
        // the start of the collection.
        lastBatchStart = initLastBatchStart;
        batchCounter = 0;
        // The average has to restart with batchCounter, because the running mean treats the stored
        // value as the mean of batchCounter samples.
        setAverageBatchDuration((BRelTime) averageBatchDuration.getDefaultValue());
        setLastBatchDuration((BRelTime) lastBatchDuration.getDefaultValue());
    }

    // Only legal as a child of a BRoundRobinCollector.
    public boolean isParentLegal(BComponent parent) {return ParentLegal.is(this, parent, BRoundRobinCollector.TYPE);}

    @Override
    public BIcon getIcon() {return BIcon.std("provisioning.png");}

    // Not shown as a child in the navigation tree.
    @Override
    public boolean isNavChild() { return false; }
}
