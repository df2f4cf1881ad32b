/*
 * Hosts the order list screen as a single fragment inside the activityOrder_LL container, set up
 * when initVariable runs initFragment, which then calls switchContent. The fragments array and
 * tabId are the shared state: initFragment fills the array, and switchContent hides every entry
 * and then adds or shows the chosen one in one transaction.
 */
package pridania.user.view.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import pridania.user.R;
import pridania.user.view.fragment.OrderAllFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_order)
public class OrderActivity extends BaseActivity {
    /**
     * Array positions are the ids that switchContent takes; tabId records the last one shown and
     * starts at 0.
     */
    private Fragment fragments[];
    private FragmentManager fragmentManager;
    private int tabId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void myOnCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void initVariable() {
        context = this;
        TAG = "订单界面";
        initFragment();
    }

    @Override
    protected void initLayout() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void myOnClick(View v) {
        switch (v.getId()) {
            default:
                super.myOnClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        fragmentManager = getFragmentManager();
        // There is one slot only, so 0 is the only index switchContent can take; any other index
        // throws ArrayIndexOutOfBoundsException.
        fragments = new Fragment[1];
        // After a recreation the restored fragment is shown again instead of adding a second one.
        Fragment restored = fragmentManager.findFragmentById(R.id.activityOrder_LL);
        fragments[0] = restored != null ? restored : new OrderAllFragment();
        switchContent(tabId);
    }

    /**
     * 切换内容Fragment,可优化
     * @param fragmentId 被切换FragmentId
     */
    private void switchContent(int fragmentId) {
        tabId = fragmentId;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment that is not yet attached is added to the container. One that is already
        // added, such as a restored one, is only shown, so it is never added twice.
        if (!fragments[fragmentId].isAdded()) {
            // Every fragment is hidden first, including the target, and the later show in the same
            // transaction leaves only the target visible.
            for (Fragment fragment : fragments) {
                transaction.hide(fragment);
            }
            transaction.add(R.id.activityOrder_LL, fragments[fragmentId]).show(fragments[fragmentId]);
        } else {
            for (Fragment fragment : fragments) {
                transaction.hide(fragment);
            }
            transaction.show(fragments[fragmentId]);
        }
        // commit schedules the transaction to run later, so the fragment is not yet attached when
        // this method returns.
        transaction.commit();
    }

}
