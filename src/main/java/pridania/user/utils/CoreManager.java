/*
 * Holds the Application in a static singleton, so code without its own Context can reach it and
 * start activities. Each constructor call replaces the stored instance. getInstance therefore
 * returns the last one made, or null before any.
 */
package pridania.user.utils;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * 持有应用程序上下文的单例
 * 
 */
public class CoreManager<T extends Application> {

	// 单例实例
	private static CoreManager<?> sInstance;

	private T application;

	/**
	 * 返回单例实例
	 */
	@SuppressWarnings("unchecked")
	public static <T extends CoreManager<?>> T getInstance() {
		// The cast is unchecked, so the type the caller asks for must match the stored instance.
		return (T) sInstance;
	}

	/**
	 * 构造方法,上下文缓存到单例
	 * 
	 * @param pContext
	 */
	public CoreManager(T pContext) {
		application = pContext;
		sInstance = this;
	}

	/**
	 * 获得应用程序级别的Context
	 */
	public T getApplication() {
		return application;
	}
	
	/**
	 * 跳转到指定的Activity
	 * 
	 * @param pClass
	 */
	public void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/**
	 * 携带参数跳转到指定的Activity
	 * 
	 * @param pClass
	 */
	public void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(getApplication(), pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		// 从Application启动需要新任务；栈顶已是该Activity时不重复创建
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getApplication().startActivity(intent);
	}
}
