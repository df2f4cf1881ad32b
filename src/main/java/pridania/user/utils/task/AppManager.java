/*
 * Keeps one app-wide stack of open activities and finishes them on request. Screens register
 * through addActivity, which also creates the stack on first use. Any other call made before that
 * reaches a null stack: the kill methods catch and log the error, and the plain getters throw.
 * Killing one activity both removes it from the stack and calls finish on it. AppExit finishes
 * everything, then ends the process.
 */
package pridania.user.utils.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

import org.xutils.common.util.LogUtil;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

    /**
     * Created eagerly, so the null check in getInstance only runs if this field has been cleared.
     * That check is not synchronized.
     */
    private static AppManager instance = new AppManager();

    /**
     * Bottom is the oldest activity that was added, top (last element) the newest. It stays null
     * until the first addActivity.
     */
    private Stack<Activity> mActivityStack;

    /**
     * 单一实例
     */
    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public int stackSize() {
        return mActivityStack.size();
    }

    public Stack<Activity> getStack() {
        return mActivityStack;
    }

    public void addActivity(Activity activity) {
        if (mActivityStack == null) {
            mActivityStack = new Stack<Activity>();
        }
        mActivityStack.add(activity);
    }

    public Activity getTopActivity() {
        // lastElement throws NoSuchElementException when the stack is empty. killTopActivity
        // catches this; this method and getTopActivityByClass do not.
        return mActivityStack.lastElement();
    }

    /**
     * 判断栈顶Activity是否为指定的Activity类
     *
     * @param cls Activity类
     * @return 栈顶Activity是否为该类
     */
    public boolean getTopActivityByClass(Class<?> cls) {
        Activity activity = mActivityStack.lastElement();
        return activity.getClass().equals(cls);
    }

    /**
     * 按指定的Activity类取 第一个匹配的Activity
     *
     * @param cls Activity类
     * @return 已打开的Activity，没有则为null
     */
    public Activity getActivityByClass(Class<?> cls) {
        Activity return_activity = null;
        // Scans from the bottom, so the oldest instance of cls is returned when several are open.
        // The class must match exactly, so subclasses are not found.
        for (Activity activity : mActivityStack) {
            if (activity.getClass().equals(cls)) {
                return_activity = activity;
                break;
            }
        }
        return return_activity;
    }

    /**
     * 结束栈顶Activity
     */
    public void killTopActivity() {
        try {
            Activity activity = mActivityStack.lastElement();
            killActivity(activity);
        } catch (Exception e) {
            LogUtil.e("" + e.getMessage());
        }
    }

    /**
     * 结束指定的Activity
     */
    public void killActivity(Activity activity) {
        if (activity != null) {
            try {
                mActivityStack.remove(activity);
                activity.finish();
            } catch (Exception e) {
                LogUtil.e("" + e.getMessage());
            }
        }
    }

    /**
     * kill全部除了指定类的Activity
     */
    public void killAllToLoginActivity(Class<?> cls) {
        try {
            // killActivity shrinks the stack, so i-- keeps the index on the element that slid into
            // place, and size is reread each step. Example with [A,B,C] and cls B: A is removed
            // and the index stays 0, B is kept, then C is removed and the loop ends with [B]. Null
            // entries are skipped and stay in the stack.
            for (int i = 0, size = mActivityStack.size(); i < size; i++, size = mActivityStack.size()) {
                if (mActivityStack.get(i) != null && cls != mActivityStack.get(i).getClass()) {
                    killActivity(mActivityStack.get(i));
                    i--;
                }
            }
        } catch (Exception e) {
            LogUtil.e("" + e.getMessage());
        }
    }

    /**
     * kill全部Activity
     */
    public void killAllToLoginActivity() {
        try {
            // Same remove-and-step-back walk as above, with no class kept. Only null entries
            // remain afterward.
            for (int i = 0, size = mActivityStack.size(); i < size; i++, size = mActivityStack.size()) {
                if (mActivityStack.get(i) != null) {
                    killActivity(mActivityStack.get(i));
                    i--;
                }
            }
        } catch (Exception e) {
            LogUtil.e("" + e.getMessage());
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void killActivity(Class<?> cls) {
        try {
            // 遍历副本，避免移除时并发修改
            for (Activity activity : new ArrayList<>(mActivityStack)) {
                if (activity.getClass().equals(cls)) {
                    killActivity(activity);
                }
            }
        } catch (Exception e) {
            LogUtil.e("" + e.getMessage());
        }
    }

    /**
     * 结束所有的Activity
     */
    public void killAllActivity() {
        try {
            // Finishes in place without removing inside the loop, so the cached size stays valid.
            // The single clear afterward empties the stack, including any null entries.
            for (int i = 0, size = mActivityStack.size(); i < size; i++) {
                if (mActivityStack.get(i) != null) {
                    mActivityStack.get(i).finish();
                }
            }
            mActivityStack.clear();
        } catch (Exception e) {
            LogUtil.e("" + e.getMessage());
        }
    }

    /**
     * 退出应用程序
     */
    public void AppExit(Context context) {
        try {
            killAllActivity();
            ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks ActivityManager to restart this package by name. System.exit(0) then ends the
            // VM. Any exception along the way is swallowed without logging.
            activityMgr.restartPackage(context.getPackageName());
            System.exit(0);
        } catch (Exception e) {
        }
    }
}
