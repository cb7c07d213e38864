/*
 * When the collect action runs, the collector looks up the BACnet network service, checks it, and
 * posts one reusable collection thread to its child worker's queue. The thread builds a queue of
 * history descriptors for each device. It then imports one descriptor from each device in turn
 * until every queue is empty or the stop flag is set. Each import runs on the network's worker.
 * The metrics child records start, end and counts, and the batching child may sleep between
 * imports. Abort and stop go through the thread's interrupt override, which sets the stop flag
 * before interrupting.
 */
package com.obrelix.addons.bacnet.trend;

import com.obrelix.addons.bacnet.util.Log;
import com.obrelix.addons.bacnet.util.ParentLegal;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.driver.history.BHistoryImport;
import javax.baja.driver.util.BDescriptor;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.AlreadyParentedException;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.LocalizableException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({@NiagaraProperty(name = "metrics", type = "BCollectorMetrics", defaultValue = "new BCollectorMetrics()"), @NiagaraProperty(name = "batching", type = "BCollectorBatching", defaultValue = "new BCollectorBatching()"), @NiagaraProperty(name = "worker", type = "BCollectionWorker", defaultValue = "new BCollectionWorker()"),})
@NiagaraActions({@NiagaraAction(name = "collect", flags = 8), @NiagaraAction(name = "abort", flags = 8),})

public class BRoundRobinCollector extends BComponent
{

////////////////////////////////////////////////////////////////
// Property "metrics"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>metrics</code> property.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#getMetrics
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#setMetrics
     */
    public static final Property metrics = newProperty(0, new BCollectorMetrics(), null);

    /**
     * Get the <code>metrics</code> property.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#metrics
     */
    public BCollectorMetrics getMetrics() { return (BCollectorMetrics)get(metrics); }

    /**
     * Set the <code>metrics</code> property.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#metrics
     */
    public void setMetrics(BCollectorMetrics v) { set(metrics, v, null); }

////////////////////////////////////////////////////////////////
// Property "batching"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>batching</code> property.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#getBatching
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#setBatching
     */
    public static final Property batching = newProperty(0, new BCollectorBatching(), null);

    /**
     * Get the <code>batching</code> property.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#batching
     */
    public BCollectorBatching getBatching() { return (BCollectorBatching)get(batching); }

    /**
     * Set the <code>batching</code> property.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#batching
     */
    public void setBatching(BCollectorBatching v) { set(batching, v, null); }

////////////////////////////////////////////////////////////////
// Property "worker"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>worker</code> property.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#getWorker
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#setWorker
     */
    public static final Property worker = newProperty(0, new BCollectionWorker(), null);

    /**
     * Get the <code>worker</code> property.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#worker
     */
    public BCollectionWorker getWorker() { return (BCollectionWorker)get(worker); }

    /**
     * Set the <code>worker</code> property.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#worker
     */
    public void setWorker(BCollectionWorker v) { set(worker, v, null); }

////////////////////////////////////////////////////////////////
// Action "collect"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>collect</code> action.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#collect()
     */
    public static final Action collect = newAction(8, null);

    /**
     * Invoke the <code>collect</code> action.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#collect
     */
    public void collect() { invoke(collect, null, null); }

////////////////////////////////////////////////////////////////
// Action "abort"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>abort</code> action.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#abort()
     */
    public static final Action abort = newAction(8, null);

    /**
     * Invoke the <code>abort</code> action.
     * @see com.obrelix.addons.bacnet.trend.BRoundRobinCollector#abort
     */
    public void abort() { invoke(abort, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    @Override
    public Type getType() { return TYPE; }

    /**
     * This type's singleton instance.
     */
    public static final Type TYPE = Sys.loadType(BRoundRobinCollector.class);
    /**
     * A single Thread object that runs the collection on the collection worker
     */
    private final Thread collector = new Thread(TYPE.getTypeName())
    {
        // Volatile because interrupt() sets it from a stopping thread while the collecting thread
        // reads it at the end of each loop iteration.
        public volatile boolean stopEmptyingLoop;

        @Override
        public void run()
        {
            try
            {
                // A recorded earlier run is interrupted first; this sets its stop flag, and the
                // flag is cleared again two lines below so this run's loop can proceed.
                if (oldCollectorReference != null)
                {
                    log.info("Interrupting last collection attempt " + oldCollectorReference);
                    oldCollectorReference.interrupt();
                }
                oldCollectorReference = this;
                stopEmptyingLoop = false;

                getMetrics().updateStartTimes();
                // Batching counters are reset only when batching is enabled, and the first batch
                // is timed from the metrics start time.
                if (getBatching().isBatchingEnabled()) getBatching().resetBatchCounterAndTimes(getMetrics().getLastStartTime());

                // Devices with no descriptors still take a slot here; the loop skips them on every
                // pass.
                ArrayList<ArrayList<BDescriptor>> devQ = CollectorUtil.buildDescriptorArray(bacnetNetwork);
                getMetrics().calculateTotalDescriptors(devQ);
                int devIdx = 0;
                BHistoryImport hist;
                boolean importsSeen = false;
                ArrayList<BDescriptor> currentDescriptorArray;
                // Worked example: queue sizes 2, 0, 1. Pass one imports from devices 0 and 2, and
                // pass two imports the last descriptor of device 0. Pass three imports nothing, so
                // devIdx stays at 3 and the check at the loop top returns. If there are no
                // devices, it returns at once. Either way the finally block still runs.
                do
                {
                    // A full pass without any imports leaves devIdx past the end: all queues are empty
                    if (devIdx >= devQ.size())
                        return;
                    currentDescriptorArray = devQ.get(devIdx);
                    if (!currentDescriptorArray.isEmpty())
                    {
                        // Taking from the end of the list removes without shifting. The cast
                        // assumes every descriptor is a history import; otherwise the outer catch
                        // ends the whole run.
                        hist = (BHistoryImport) currentDescriptorArray.remove(currentDescriptorArray.size() - 1);
                        if (log.isLoggable(Level.FINER))
                            log.finer("[" + (devIdx + 1) + "] Remaining Descriptors: " + currentDescriptorArray.size() + " [" +
                                    hist.getDevice().getName() + ']');
                        try
                        {
                            // A BajaRuntimeException skips only this history. Any other exception
                            // leaves the loop through the outer catch.
                            CollectorUtil.importHistory(bacnetNetwork.getWorker(), hist);
                        }
                        catch (BajaRuntimeException bre)
                        {
                            if (log.isLoggable(Level.FINE))
                                log.log(Level.FINE, "Ignoring History " + bre.getMessage(), bre);
                        }
                        finally
                        {
                            // The count goes up even when the import failed, so currentIndex
                            // counts attempts. The batching sleep may throw InterruptedException,
                            // which ends the run.
                            getMetrics().incrementCurrentIndex();
                            if (getBatching().isBatchingEnabled()) getBatching().executeBatchSleepLogic();
                        }
                        // Any descriptor taken this pass, even one whose import failed, earns the
                        // loop another pass.
                        importsSeen = true;
                    }
                    devIdx++;
                    // The loop wraps to the first device only when this pass imported something.
                    // Otherwise devIdx passes the end and the next iteration returns.
                    if (devIdx == devQ.size() && importsSeen)
                    {
                        importsSeen = false; // Reset to hunt (for Points) during this loop
                        devIdx = 0; // Reset Loop back to first device
                        if (log.isLoggable(Level.FINER))
                            log.finer(" *** Return to the first device.");
                    }
                } while (!stopEmptyingLoop);
                // Reached only when the stop flag ends the loop, not when the queues run dry.
                log.info("Aborting history collection: stopLoop");
            }
            catch (Exception e)
            {
                // Also catches the InterruptedException rethrown by the batching sleep, so an
                // interrupted run ends with a warning.
                log.log(Level.WARNING, "Exception whilst collecting", e);
            }
            finally
            {
                // Runs on every exit, including the early return and exceptions, so active is
                // always cleared and the duration recorded.
                getMetrics().updateEndTimes();
                if (log.isLoggable(Level.FINE))
                    log.fine("Round Robin collection complete (Executed " + getMetrics().getCurrentIndex() + " of " +
                            getMetrics().getTargetIndex() + " in " +
                            getMetrics().getLastTotalDuration() + ')');
                // Clearing the reference leaves stopped() nothing to interrupt once no run is in
                // progress.
                stopEmptyingLoop = true;
                oldCollectorReference = null;
            }
        }

        @Override
        /** Terminates the sub-loops during collection */
        public void interrupt()
        {
            // The flag is checked only at the end of an iteration, so an import already under way
            // finishes first.
            stopEmptyingLoop = true; // Termination Varible for last sub-loop
            try
            {
                // Sleeps the calling thread, giving the loop a moment to see the flag before the
                // thread interrupt below.
                Thread.sleep(200); // Sleep for a brief moment
            }
            catch (InterruptedException ie)
            {
                log.log(Level.WARNING, "Interrupted " + currentThread().getName(), ie);
            }
            // The thread interrupt is what breaks a batching sleep in progress.
            super.interrupt();
        }
    };
    // Holds the run in progress so stopped() and the next run can interrupt it, and it is cleared
    // when a run ends. It is read and written without locking.
    private Thread oldCollectorReference;
    // Static, so all collector instances share it, and each collect call overwrites it.
    private static BBacnetNetwork bacnetNetwork;

    /**
     * Check to see whether the Network supports Round Robin collection, and submit collection Thread to the collection worker
     */
    public void doCollect() throws LocalizableException
    {
        // When the component is not running, collect silently does nothing.
        if (isRunning())
        {
            bacnetNetwork = (BBacnetNetwork) Sys.getService(BBacnetNetwork.TYPE);

            // If this check throws, nothing is posted.
            CollectorUtil.sanityCheckNetwork(bacnetNetwork);

            // The same Thread object is posted each time, and the worker calls its run method.
            // postAsync throws NotRunningException if the worker is not running or has not built
            // its queue.
            getWorker().postAsync(collector);
        }
    }

    public void doAbort() throws Exception
    {
        // Abort shares the stop path, so it also calls the base stopped() before interrupting.
        stopped();
    }

    @Override
    public void stopped() throws Exception
    {
        super.stopped();
        log.info("Stopping " + TYPE.getTypeName());
        // Only a run that has recorded itself can be interrupted; with none in progress this only
        // logs.
        if (oldCollectorReference != null) oldCollectorReference.interrupt();
    }

    @Override
    /** Throws RuntimeException preventing collector from adding to a parent with a collector already there */
    public boolean isParentLegal(BComponent parent)
    {
        // A parent that already holds a collector makes this throw instead of returning false.
        final BComponent comp[] = parent.getChildren(BRoundRobinCollector.class);
        if (comp.length > 0)
            throw new AlreadyParentedException("BACnet Network already has a Collector");
        // With no collector present, the parent must be a BACnet network.
        return ParentLegal.is(this, parent, BBacnetNetwork.TYPE);
    }

    @Override
    public BIcon getIcon()
    {
        return BIcon.std("alphabetize.png");
    }
    /**
     * The collector's logger
     */
    static final Logger log = Log.child("roundRobin");
}
