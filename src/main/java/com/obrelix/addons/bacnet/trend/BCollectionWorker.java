package com.obrelix.addons.bacnet.trend;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.NotRunningException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BWorker;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.Worker;

@NiagaraType
@NiagaraProperty(name = "maxQueueSize", type = "int", defaultValue = "100")

/**
 * Wrapper class for the collection Worker.
 * Can be used to define the maximum size of the collection queue.
 *
 */
public class BCollectionWorker extends BWorker {

////////////////////////////////////////////////////////////////
// Property "maxQueueSize"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the <code>maxQueueSize</code> property.
     *
     */
    public static final Property maxQueueSize = newProperty(0, 100, null);

    /**
     * Get the <code>maxQueueSize</code> property.
     * Maximum size of the Collection Queue
     */
    public int getMaxQueueSize() {
        return getInt(maxQueueSize);
    }

    /**
     * Set the <code>maxQueueSize</code> property.
     *
     */
    public void setMaxQueueSize(int v) {
        setInt(maxQueueSize, v, null);
    }


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////


    @Override
    public Type getType() {
        return TYPE;
    }


    /**
     * This type's singleton instance.
     *
     */
    public static final Type TYPE = Sys.loadType(BCollectionWorker.class);


    protected CoalesceQueue queue;

    protected Worker worker;

    /**
     * Force reset when the queue size changes
     *
     */
    public void changed(Property property, Context context) {
        // Only a change to maxQueueSize on a running component rebuilds the worker; other property
        // changes pass through untouched.
        if (property.equals(maxQueueSize) && isRunning()) {
            synchronized (lock) {
                stopWorker();
                // Clearing the field makes getWorker build a new CoalesceQueue with the current
                // maxQueueSize. Without it getWorker would return the old worker and its old-sized
                // queue.
                worker = null;
                getWorker();
                startWorker();
            }
        }
    }

    /**
     * Builds the Worker and Queue
     *
     */
    public Worker getWorker() {
        if (worker == null) {
            // The queue is always replaced together with the worker, so postAsync enqueues onto
            // the queue the current worker drains.
            queue = new CoalesceQueue(getMaxQueueSize());
            worker = new Worker(queue);

        }
        return worker;
    }

    /**
     * Post a Runnable to the CoalesceQueue, which is used by the Worker
     *
     */
    public void postAsync(Runnable r) {
        // The queue stays null until getWorker has run. Posting before then, or while not running,
        // throws NotRunningException instead of queueing.
        if (isRunning() && queue != null) {
            // Holding the same lock as changed() keeps a post from landing while the queue is
            // being replaced.
            synchronized (lock) {
                queue.enqueue(r);
            }
        } else {
            throw new NotRunningException();
        }
    }

    @Override
    public boolean isNavChild() {
        return false;
    }

    private final Object lock = new Object();
}
