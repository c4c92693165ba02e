/*
 * Hosts a single fragment in a full-screen FrameLayout. buildIntent puts the fragment's class name
 * and arguments into the intent. On first creation, InnerProxy's commit reads them back,
 * instantiates the fragment and adds it. replaceFragment builds transactions that hide the current
 * content fragment and add another one to the same container. New intents and back presses go to
 * the content fragment when it implements the matching listener interface.
 */
package com.cn.obrenix.ui.extra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseActivity;
import com.tortalor.engine.Forelet;

public class SinglePaneActivity extends BaseActivity {

    private InnerProxy proxy;

    public interface OnNewIntentListener {
        public void onNewIntent(Intent intent);
    }

    public interface OnBackPressedListener {
        public void onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proxy = new InnerProxy(this);
        View content = new FrameLayout(this);
        // This id is the fragment container. getContentFragment looks fragments up by it.
        content.setId(InnerProxy.CONTENT_ID);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // After a restore, the fragment manager brings the fragment back by itself. Adding it
        // again would duplicate it.
        if (savedInstanceState == null) {
            commitFragmentTransaction(proxy);
        }
    }

    public static final Intent buildIntent(Context context, Class<?> fragmentClass, Bundle fragmentArgs) {
        Intent intent = new Intent(context, SinglePaneActivity.class)
                .putExtra(InnerProxy.EXTRA_FRAGMENT_CLASS_NAME, fragmentClass.getName());
        if (fragmentArgs != null) {
            // The arguments are merged into the same extras as the class name. commit removes that
            // key before handing the bundle to the fragment.
            intent.putExtras(fragmentArgs);
        }
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates the stored intent, so later getIntent calls return the new one.
        setIntent(intent);
        Fragment fragment = InnerProxy.getContentFragment(getSupportFragmentManager());
        if (fragment instanceof OnNewIntentListener) {
            ((OnNewIntentListener) fragment).onNewIntent(intent);
        }
    }

    public static final Forelet.FragmentTransaction replaceFragment(final Fragment fragment, final boolean addToBackStack) {
        return new Forelet.FragmentTransaction() {
            @Override
            public void commit(FragmentManager fm) {
                android.support.v4.app.FragmentTransaction trans = fm.beginTransaction();
                // The old fragment is hidden rather than removed. findFragmentById returns the
                // most recently added fragment in the container, so getContentFragment then
                // returns the new one.
                trans.hide(InnerProxy.getContentFragment(fm)).add(InnerProxy.CONTENT_ID, fragment);
                if (addToBackStack) {
                    // With the back stack, a back press undoes this transaction: it removes the
                    // added fragment and shows the hidden one.
                    trans.addToBackStack(null);
                }
                trans.commit();
            }
        };
    }

    public static final Forelet.FragmentTransaction replaceFragment(Context context, Class<?> fragmentClass, Bundle fragmentArgs, boolean addToBackStack) {
        Fragment fragment = Fragment.instantiate(context, fragmentClass.getName(), fragmentArgs);
        return replaceFragment(fragment, addToBackStack);
    }

    private static class InnerProxy implements Forelet.FragmentTransaction, FragmentManager.OnBackStackChangedListener {

        public static final int CONTENT_ID = R.id.single_pane_content;

        private final SinglePaneActivity activity;

        public static final String EXTRA_FRAGMENT_CLASS_NAME = "fragmentClassName";

        public InnerProxy(SinglePaneActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onBackStackChanged() {
            // After a pop or a push, the menu of whichever fragment is now the content fragment is
            // made visible.
            getContentFragment(activity.getSupportFragmentManager()).setMenuVisibility(true);
        }

        @Override
        public void commit(FragmentManager fm) {
            Bundle args = activity.getIntent().getExtras();
            if (args != null) {
                String fragmentClass = args.getString(EXTRA_FRAGMENT_CLASS_NAME);
                if (fragmentClass != null) {
                    // Removed so the fragment's arguments hold only the caller's own extras.
                    args.remove(EXTRA_FRAGMENT_CLASS_NAME);
                    Fragment fragment = Fragment.instantiate(activity, fragmentClass, args);
                    // Registered only when a fragment is actually added.
                    fm.addOnBackStackChangedListener(this);
                    fm.beginTransaction().add(CONTENT_ID, fragment).commit();
                }
            }
        }

        public static Fragment getContentFragment(FragmentManager fm) {
            return fm.findFragmentById(CONTENT_ID);
        }

    }

    @Override
    public void onBackPressed() {
        Fragment fragment = InnerProxy.getContentFragment(getSupportFragmentManager());
        // When the fragment handles back, super.onBackPressed is not called, so the fragment
        // itself decides whether the activity closes.
        if (fragment instanceof OnBackPressedListener) {
            ((OnBackPressedListener) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
