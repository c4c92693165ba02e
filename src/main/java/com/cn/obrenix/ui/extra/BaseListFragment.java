/*
 * Base for fragments that show a RefreshListView. A subclass supplies, through implement(), the
 * refresh and load-more listeners, the adapter and any header views. onCreate fetches the
 * Implement. onCreateView inflates the layout and adds the headers. onViewCreated then runs
 * setupView, which attaches the listeners and the adapter.
 */
package com.cn.obrenix.ui.extra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.cn.obrenix.R;
import com.cn.obrenix.ui.BaseFragment;
import com.cn.obrenix.ui.widget.RefreshListView;
import com.tortalor.engine.core.annotation.InjectView;

import java.util.List;

public abstract class BaseListFragment extends BaseFragment  {

    @InjectView(id = android.R.id.list)
    public RefreshListView listView;

    public ListAdapter adapter;

    RefreshListView.OnRefreshListener onRefreshListener;

    RefreshListView.OnLoadMoreListener onLoadMoreListener;

    /**
     * Set in onCreate and used by the later callbacks, so implement() must not depend on the view.
     */
    Implement implement;

    List<View> headerView;

    public interface Implement{
        RefreshListView.OnRefreshListener createOnfreshListener();

        RefreshListView.OnLoadMoreListener createOnLoadMoreListener();

        ListAdapter createAdapter();

        List<View> createListHeaderView();
    }

    public abstract Implement implement();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        implement = implement();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.base_list_fragment, container, false);
        listView = (RefreshListView)v.findViewById(android.R.id.list);
        // Headers are added here, before setupView sets the adapter. A null list means no headers.
        headerView = implement.createListHeaderView();
        if(headerView != null)
        {
            for(int i=0;i<headerView.size();i++)
            {
                listView.addHeaderView(headerView.get(i));
            }
        }
        return v;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
    }

    protected void setupView() {

        // Fresh listeners are created on every setupView and also kept in the fields.
        listView.setOnRefreshListener(onRefreshListener = implement.createOnfreshListener());
        listView.setOnLoadMoreListener(onLoadMoreListener = implement.createOnLoadMoreListener());
        // The adapter is created only once. When the view is rebuilt, the same adapter and its
        // data are attached again.
        if(adapter == null)
        {
            adapter = implement.createAdapter();
        }
        listView.setAdapter(adapter);
    }
}
