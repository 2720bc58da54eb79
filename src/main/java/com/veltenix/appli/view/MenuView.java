/*
 * Menu layout that lists entries in a vertical RecyclerView and posts an add request on the event
 * bus when its add button is clicked. init inflates the layout, binds the list and then attaches a
 * linear layout manager and the adapter created with the view. initList hands the three lists to
 * that same adapter.
 */
package com.veltenix.appli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltenix.appli.R;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.view.adapters.HiListAdapter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MenuView extends LinearLayout {

    @BindView(R.id.list)
    RecyclerView list;

    /**
     * Created once per view, and it is the instance attached in init, so initList passes its data
     * to the adapter already on screen.
     */
    private HiListAdapter adapter = new HiListAdapter();

    public MenuView(Context context) {
        super(context);
        init();
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.activity_hi_menu, this);
        ButterKnife.bind(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
    }

    public void initList(List<String> names, List<String> vuids, List<String> doNotDisturbs) {
        adapter.setList(names, vuids, doNotDisturbs);
    }

    @OnClick(R.id.ajouterUnhi)
    public void AddNewHi(){
        // The click is published on the default EventBus, so it reaches whichever subscribers are
        // registered for VeltenixEvent rather than a listener held by this view.
        EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.ADD_NEW_HI_FROM_MENU));
    }

}
