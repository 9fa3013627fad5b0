/*
 * Runs one background thread that wakes about every second and calls each registered callback
 * while holding the list's lock. The first registration starts the thread. When an unregistration
 * leaves the list empty, the quit flag is set and the caller waits for the thread to finish, which
 * can take up to about a second. One shared instance is obtained through getInstance.
 */
package com.pelnezo.ivms8700.component.record;

import java.util.Iterator;
import java.util.LinkedList;

class RecordTimer implements Runnable{
    
    static RecordTimer                          mInstance = null;
    private Thread                              mThread   = null;
    private boolean                             mQuitFlag = false;
    private LinkedList<IRecordTimerCallback>    mObServerList = new LinkedList<IRecordTimerCallback>();
    
    public interface IRecordTimerCallback{
        void OnRecordTimerCallback();
    }
    
    public static RecordTimer getInstance(){
        if(mInstance == null){
            mInstance = new RecordTimer();
        }
        
        return mInstance;
    }
    
    public synchronized void registerRecordTimerCallback(IRecordTimerCallback callbackFun){
         
         synchronized (mObServerList) {
             mObServerList.add(callbackFun);
        }
         
         if(null == mThread){
             mQuitFlag = false;
             mThread = new Thread(this);
             mThread.start();
         }
    }
    
    public synchronized void unregisterRecordTimerCallback(IRecordTimerCallback callbackFun){
        

        synchronized (mObServerList) {
            mObServerList.remove(callbackFun);
        }
        
        if(mObServerList.isEmpty()){
            mQuitFlag  =  true;
            
            try {
                mThread.join();
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            mThread    = null;
        }
    }

    
    @Override
    public void run() {

        // The flag is read only between passes, so after quitting is requested the loop finishes
        // its sleep and one more round of callbacks before exiting.
        while(mQuitFlag == false){
            
            try {
                Thread.sleep(1000);
            }catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            
            synchronized (mObServerList) {
                for(Iterator<IRecordTimerCallback> iter  =  mObServerList.iterator(); iter.hasNext();){
                    iter.next().OnRecordTimerCallback();
                }
            }
        }
    }

}
