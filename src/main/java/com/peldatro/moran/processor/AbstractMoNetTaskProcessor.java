/*
 * Base for request processors. process() asks the subclass for a network task and registers this
 * object as the task's listener. It then runs the task either on a fresh thread or through a
 * NetTaskManager, if one was set earlier. Subclasses supply createNetTask and the INetTaskListener
 * callbacks.
 */
package com.peldatro.moran.processor;

import android.content.Context;

import com.peldatro.moran.base.net.AbstractNetTask;
import com.peldatro.moran.base.net.INetTaskListener;
import com.peldatro.moran.base.net.NetTaskManager;

/**
 * 抽象的统一网络任务类
 *
 */
public abstract class AbstractMoNetTaskProcessor implements INetTaskListener{

	/**
	 * 网络管理器引用
	 */
	private NetTaskManager mTaskManager = null;
	protected Context mContext = null;
	/**
	 * 构造函数
	 */
	public AbstractMoNetTaskProcessor(Context ctx)
	{
		// Only the application context is kept, so a long-lived processor does not hold on to an
		// Activity. ctx must not be null.
		mContext = ctx.getApplicationContext();
	}
		
	/**
	 * 设置网络异步任务控制器
	 * @param manager 网络异步任务控制器
	 */
	public void setNetTaskManager(NetTaskManager manager)
	{
		mTaskManager = manager;
	}
	
	/**
	 * setNetTaskManager must be called before this to take effect. Each call builds a new task
	 * from createNetTask.
	 */
	public void process()
	{
		AbstractNetTask netTask =  createNetTask();
		netTask.setListener(this);
		if(mTaskManager == null)
		{
			//使用自己的线程
			startBySelf(netTask);
		}else
		{
			//使用调用者的网络管理器执行任务
			startByTaskManager(netTask);
		}
	}		

	/**
	 * 开启一个异步线程（与NetTaskManager无关）进行本次数据获取操作
	 * @param task
	 */
	private void startBySelf(final AbstractNetTask task)
	{

			Runnable r = new Runnable()
			{

				@Override
				public void run() 
				{
					task.execute();	
				}							
			};
			
			// The thread takes the task's name, for example "MoApplyDatingNetTask", so it can be
			// told apart from others.
			Thread t = new Thread(r, task.getName());
			t.start();
	}
	
	/**
	 * 将本次获取数据的任务添加到管理网络管理器等待队列中
	 * @param task
	 */
	private void startByTaskManager(AbstractNetTask task)
	{
		if(mTaskManager != null)
		{
			mTaskManager.addTask(task);
		}
	}
	
	/**
	 * 生成网络请求任务类（子类必须重写实现）
	 * @return 网络请求任务类
	 */
	protected abstract AbstractNetTask createNetTask();
	

}
