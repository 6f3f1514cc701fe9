/*
 * ArrayList-backed queue whose synchronized methods coordinate threads with wait and notify.
 * enQueue and clean each wake one waiter, and the dequeue methods wait when the list is empty.
 * deQueue takes the head; the timed deQueue takes the head or, in stack mode, the tail; popQueue
 * takes the tail. size, remove and contains do not lock.
 */
package com.peldatro.moran.base.net;

import java.util.ArrayList;

public class SyncQueue<T> {
	
	private boolean mStackMode;
	private final ArrayList<T> mQueue = new ArrayList<T>();
	
	public synchronized void enQueue(T t) {
        mQueue.add(t);
        notify();
	}

	/**
	 * Waits at most once, so a wake-up with the list still empty, as after clean, returns null
	 * instead of waiting again.
	 */
	public synchronized T deQueue() {
		if (mQueue.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return mQueue.isEmpty() ? null : mQueue.remove(0);
    }
	
	public synchronized T deQueue(long waitTime){
		if(mQueue.isEmpty()){
			try {
				wait(waitTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// E.g. with three elements and stack mode on, index is 2, the newest element; with it off,
		// index is 0.
		int index = mStackMode ? mQueue.size() - 1 : 0;
		T task = mQueue.isEmpty() ? null : mQueue.get(index);
		if(!mQueue.isEmpty())mQueue.remove(index);
		return task;
	}
	
	/**
	 * Keeps waiting until an element is present; with outTime above zero, each wake-up is followed
	 * by a further timed wait before the emptiness check.
	 */
	public synchronized T popQueue(int outTime) {
        while (mQueue.isEmpty()) {
            try {
                wait();
                if(outTime > 0) {
                    wait(outTime);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        T re = mQueue.isEmpty() ? null : mQueue.get(mQueue.size() - 1);
        mQueue.remove(re);
        return re;
    }
	
	public int size(){
		return mQueue.size();
	}
	
	public boolean remove(T t){
		return mQueue.remove(t);
	}
	
	public synchronized void removeByFilter(IMatchFilter<T> filter){
		if(filter != null){
			ArrayList<T> removeList = new ArrayList<T>();
			for(T t : mQueue){
				if(filter.isMatch(t)){
					removeList.add(t);
				}
			}
			
			if(removeList.size() > 0){
				for(T t : removeList){
					mQueue.remove(t);
				}
			}
		}
	}
	
    public synchronized void clean(){
    	mQueue.clear();
	    notify();
    }
    
	public boolean contains(T t){
		if(t != null){
			for(int i = mQueue.size() - 1; i >= 0; --i){
				if(t.equals(mQueue.get(i))){
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void setStackMode(boolean on){
		mStackMode = on;
	}
	
	/**
	 * Appends fromQueue's elements in its FIFO order, draining it, then wakes one waiter. fromQueue
	 * is locked meanwhile, so nothing removes from it between its size and the deQueue calls.
	 */
	public synchronized void mergeFrom(SyncQueue<T> fromQueue) {
		synchronized (fromQueue) {
			for(int i = fromQueue.size() - 1; i >= 0; --i){
				mQueue.add(fromQueue.deQueue());
			}
		}
	    notify();
	}
	
	public static interface IMatchFilter<T>{
		public boolean isMatch(T t);
	}
}
