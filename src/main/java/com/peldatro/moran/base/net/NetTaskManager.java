/*
 * Runs network tasks one at a time on one background thread. addTask pushes onto a blocking queue
 * that the TaskQueue thread, started in the constructor, drains in FIFO order. Tasks dequeued
 * while no network is connected are parked in a retry queue. notifyOnConnected then appends them
 * back to the end of the main queue. Names link the two queues: singlenew tasks and
 * removeTaskByName drop matching tasks from both.
 */
package com.peldatro.moran.base.net;

import android.content.Context;
import android.text.TextUtils;

/**
 * 	支持所有网络请求串行化，起到节流作用，并保持请求顺序
 */
public class NetTaskManager {

	private Context mContext;
	private TaskQueue mQueue;

	public NetTaskManager(Context context) {
		mContext = context;
		mQueue = new TaskQueue(context);
		mQueue.start();
	}

	public Context getContext() {
		return mContext;
	}

	public void addTask(AbstractNetTask task) {
		if(task.getLaunchMode() == AbstractNetTask.LaunchMode.singlenew){
			removeTaskByName(task.getName());
			mQueue.addTask(task);
		}else{
			mQueue.addTask(task);
		}
	}

	/**
	 * Null or empty names remove nothing; only tasks still waiting are dropped, not one already
	 * executing.
	 */
	public void removeTaskByName(String name){
		mQueue.removeTaskByName(name);
	}
	
	public void cleanTask(){
		mQueue.close();
	}
	
	public void notifyOnConnected(){
		mQueue.activeRetryTask();
	}
	
	static class TaskQueue extends Thread {

		private Context mTaskContext;
		private SyncQueue<AbstractNetTask> mQueue = new SyncQueue<AbstractNetTask>();
		private SyncQueue<AbstractNetTask> mRetryQueue = new SyncQueue<AbstractNetTask>();
		private boolean mStopped;
		
		public TaskQueue(Context ctx) {
			mTaskContext = ctx;
		}

		public void addTask(AbstractNetTask task) {
			mQueue.enQueue(task);
		}
		
		/**
		 * Marks the loop to end and drops the tasks in both queues. The clean wakes a worker
		 * waiting on the empty main queue, so it ends.
		 */
		public void close(){
			mStopped = true;
			mQueue.clean();
			mRetryQueue.clean();
		}
		
		public void removeTaskByName(final String taskName){
			if(!TextUtils.isEmpty(taskName)){
				mQueue.removeByFilter(new SyncQueue.IMatchFilter<AbstractNetTask>(){
					@Override
					public boolean isMatch(AbstractNetTask t) {
						return TextUtils.equals(taskName, t.getName());
					}
				});
				
				mRetryQueue.removeByFilter(new SyncQueue.IMatchFilter<AbstractNetTask>(){
					@Override
					public boolean isMatch(AbstractNetTask t) {
						return TextUtils.equals(taskName, t.getName());
					}
				});
			}
		}
		
		public void activeRetryTask(){
			mQueue.mergeFrom(mRetryQueue);
		}
		
		public void run() {
			while (true && !mStopped) {
				// Blocks while the queue is empty; it returns null when woken by clean or an
				// interrupt, so the loop re-checks mStopped.
				AbstractNetTask task = mQueue.deQueue();
				if (task != null) {
					if (!NetworkManager.isNetworkConnected(mTaskContext)) {
						mRetryQueue.enQueue(task);
					} else {
						this.setName(task.getName());
						task.execute();
					}
				}
			}
		}
	}
}
