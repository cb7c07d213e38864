/*
 * Static helpers for the round-robin trend collector, all logging through BRoundRobinCollector's
 * logger. sanityCheckNetwork throws unless a BACnet network exists, is healthy and has a worker
 * pool of at least two threads. buildDescriptorArray groups each device's idle history descriptors
 * into one list per device. importHistory posts one descriptor's execute action to a given BACnet
 * worker. The class keeps no state.
 */
package com.obrelix.addons.bacnet.trend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.util.BBacnetWorker;
import javax.baja.bacnet.util.worker.BBacnetWorkerPool;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.driver.history.BHistoryDeviceExt;
import javax.baja.driver.history.BHistoryImport;
import javax.baja.driver.util.BAbstractDescriptor;
import javax.baja.driver.util.BDescriptor;
import javax.baja.driver.util.BDescriptorState;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.LocalizableException;
import javax.baja.util.Invocation;

final class CollectorUtil
{
    private CollectorUtil()
    {}

    /**
     * Check Network is in a good state and there is a pooled worker available
     * with at least 2 Threads
     * @param bacnetNetwork
     * @throws LocalizableException
     */
    static void sanityCheckNetwork(BBacnetNetwork bacnetNetwork) throws LocalizableException {
        // A missing network throws an unchecked BajaRuntimeException, not the declared
        // LocalizableException.
        if(bacnetNetwork==null)
            throw new BajaRuntimeException("BACnet network not found");
    
        // Any one of fatal fault, disabled or down aborts, and the network's status goes into the
        // message.
        if(bacnetNetwork.isFatalFault()|| bacnetNetwork.isDisabled()|| bacnetNetwork.isDown())
            throw new BajaRuntimeException("Aborting: Network is in " + bacnetNetwork.getStatus());
        if(!bacnetNetwork.getWorker().hasWorkerPool())
            throw new LocalizableException(getModuleName(), "noWorker");
    
        // Only the first worker pool child is read; the hasWorkerPool check above runs before this
        // indexing.
        BBacnetWorkerPool[] poolOfOne = bacnetNetwork.getWorker().getChildren(BBacnetWorkerPool.class);
        BBacnetWorkerPool pool = poolOfOne[0];
        // A pool whose maximum is 1 thread fails here with the localized "noWorkerThreads" key.
        if(pool.getMaxThreads()<2)
            throw new LocalizableException(getModuleName(), "noWorkerThreads");
        
        // The level check skips building the message string when FINE is off.
        if(BRoundRobinCollector.log.isLoggable(Level.FINE))
            BRoundRobinCollector.log.fine("Using Worker Pool with max "+ pool.getMaxThreads() +" threads.");
    }

    

    /**
     * @return the name of the module that contains {@link BRoundRobinCollector#TYPE}.
     */
    private static String getModuleName() { return BRoundRobinCollector.TYPE.getModule().getModuleName(); }    

    /**
     * Make a worker import a descriptor
     * @param bacnetWorker
     * @param hist
     */
    static void importHistory(BBacnetWorker bacnetWorker, BHistoryImport hist)
    {
      // An unoperational descriptor throws, naming its status and slot path, and nothing is
      // posted.
      if (hist.isUnoperational())
        throw new BajaRuntimeException("Not collecting from "+hist.getStatus()+" descriptor: "+ hist.getSlotPathOrd().toString());
      if(BRoundRobinCollector.log.isLoggable(Level.FINE))        
        BRoundRobinCollector.log.fine("Requesting History: "+ hist.getSlotPathOrd().toString());
      // The invocation targets the descriptor's execute action with a null argument and a null
      // context, and it is handed to the worker instead of being run on the calling thread.
      Invocation i = new Invocation(hist, BAbstractDescriptor.execute, null, null);
      bacnetWorker.post(i);
    }

    /**
     * Collect the idle descriptors of each device that has exactly one
     * history device extension.
     * @param net
     * @return one list of idle descriptors per such device
     */
    static ArrayList<ArrayList<BDescriptor>> buildDescriptorArray(BDeviceNetwork net)
    {
      BDevice[] devices = net.getDevices();
      int deviceCount = devices.length;
      BRoundRobinCollector.log.info("TrendLog collection initiated for " + deviceCount + (deviceCount == 1 ? " device" : " devices"));
      // Capacity equals the device count, but skipped devices add no entry, so list positions need
      // not match the device index i.
      ArrayList<ArrayList<BDescriptor>> devQ = new ArrayList<>(deviceCount);
      for (int i = 0; i < devices.length; i++)
      {
        BHistoryDeviceExt[] historyDeviceExts = devices[i].getChildren(BHistoryDeviceExt.class);
        BHistoryDeviceExt devExt = null;

        // Only a device with exactly one extension sets devExt. A device with 0 or 2 extensions is
        // warned about and left out.
        if(historyDeviceExts.length!=1)
          BRoundRobinCollector.log.warning(devices[i].getName()+" has "+historyDeviceExts.length+" HistoryDeviceExt's");
        else if(historyDeviceExts.length>0)
          devExt = historyDeviceExts[0];
            
        if(devExt!=null)
        {
          // Only descriptors that are idle at this moment are copied into the new list.
          BDescriptor[] idleDesc = devExt.getDescriptors(BDescriptorState.idle);
          ArrayList<BDescriptor> newList =  new ArrayList<BDescriptor>();
          Collections.addAll(newList, idleDesc);
          devQ.add(newList);
          if(BRoundRobinCollector.log.isLoggable(Level.FINE))
            BRoundRobinCollector.log.fine(" ["+ i +"] "+ devices[i].getName()+ " has "+ idleDesc.length +  " idle descriptors");
        }
      }
      // A network with no devices returns an empty list.
      return devQ;
    }
}
