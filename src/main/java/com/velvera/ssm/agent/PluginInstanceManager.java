/*
 * Keeps one Semaphore per action name in a shared, synchronized Hashtable, limiting how many
 * invocations of each action run at once. Every accessor looks the name up directly, so a name
 * never given to setSemaphore makes it throw NullPointerException, and clear removes all limits.
 */
package com.velvera.ssm.agent;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class PluginInstanceManager {

    
  	private static Map<String, Semaphore> fMap = new Hashtable<String, Semaphore>();      
        
    public static void acquire(String aCommandName) throws InterruptedException {
        
        fMap.get(aCommandName).acquire();
    }
    
    public static boolean tryAcquire(String aCommandName, long timeout, TimeUnit unit) 
            throws InterruptedException {
        
        return fMap.get(aCommandName).tryAcquire(timeout, unit);
    }
  
    public static boolean tryAcquire(String aCommandName) {
    	
    	return fMap.get(aCommandName).tryAcquire();
    }
    
    public static void release(String aCommandName) throws InterruptedException {
      
        fMap.get(aCommandName).release();
    }

    public static int getQueueLength(String aCommandName) {

        return fMap.get(aCommandName).getQueueLength();
    }

    
    public static int availablePermits(String aCommandName) {
      
        return fMap.get(aCommandName).availablePermits();
    }
   
    /**
     * Replaces any earlier semaphore for the name; Hashtable rejects a null name or semaphore.
     */
    public static void setSemaphore(String aCommandName, Semaphore aSemaphore) {
      
       fMap.put(aCommandName, aSemaphore);
    }  
    
    public static void clear() {
    	
    	fMap.clear();
    }
}
