/*
 * Shows the current device's paged history in a list grouped by day, and lets admins delete one
 * row by swiping left or a whole day from its header. onCreate binds the views, gets
 * objectsManager injected and asks it for page 1. It then sets up the list and hands the manager's
 * row and header lists to the inner adapter. VeltenixEvent posts are received only between onStart
 * and onStop; they either rebind those lists or request page 1 again. A scroll listener requests
 * the next page near the end of the list, or reloads page 1 once the list is back at the top after
 * a deferred refresh.
 */
package com.veltenix.appli;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.cybenex.veltenix_phone.VeltenixAPI;
import com.bumptech.glide.Glide;
import com.veltenix.appli.application.MainApplication;
import com.veltenix.appli.manager.VeltenixObjectsManager;
import com.veltenix.appli.model.VeltenixEvent;
import com.veltenix.appli.model.HistoryRowData;
import com.veltenix.appli.utils.FileUtils;
import com.veltenix.appli.utils.HiDateUtils;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.veltenix.appli.view.HistoryHeaderHolder;
import com.veltenix.appli.view.HistoryViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class HistoryDetailActivity extends AppCompatActivity {
    /**
     * The next page is requested once the first visible position is this far or less from the item
     * count. For example, with 40 rows it triggers when row 25 or a later one becomes first.
     */
    private static final int ITEM_BEFORE_LOADING_MORE = 15;
    /**
     * Last first-visible position seen by the scroll listener, 0 until the list scrolls. While it
     * is above 0, a notification reload is deferred until the user scrolls back to the top.
     */
    private int firstVisibleItem = 0;


    public static final String TAG = "HistoryDetailActivity";
    @BindView(R.id.rv_history_detail)
    RecyclerView mRecyclerView;
    @Inject
    VeltenixObjectsManager objectsManager;
    private HistoryAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Marks a pending reload of page 1. The scroll listener clears it the first time the first
     * visible position is 0 or less. It starts true, so the first scroll event at the top also
     * reloads page 1.
     */
    private boolean shouldRefresh = true;
    /**
     * Device id taken in onCreate and sent with every delete request.
     */
    private String vuid;
    private ItemTouchHelper mItemTouchHelper;
    private boolean isLoading = false;

    public HistoryDetailActivity() {

    }

    /**
     * Runs on the main thread. A notification reload fetches page 1 at once only when the list is
     * at the top; otherwise it sets shouldRefresh and leaves the request to the scroll listener. A
     * plain reload sends no request and just rebinds the lists the manager holds now.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistoryLoaded(VeltenixEvent event) {
        if (event.getType() == VeltenixEvent.VeltenixEventType.RELOAD_HISTORY_DETAIL_NOTIF) {
            if(firstVisibleItem > 0) {
                shouldRefresh = true;
            } else {
                loadPage(1);
            }
        }
        else if (event.getType() == VeltenixEvent.VeltenixEventType.RELOAD_HISTORY_DETAIL) {
            refreshHistory();
        }
    }

    /**
     * Uses the page counters kept by the manager's list object. For example, page 2 of 3 leads to
     * a request for page 3, while page 3 of 3 does nothing.
     */
    private void loadNextPageIfAny() {
        int currPage = objectsManager.getCurrentVisophone().getHistoryListObject().getPage();
        int nbPages = objectsManager.getCurrentVisophone().getHistoryListObject().getPages();
        if(!isLoading && nbPages > currPage) {
            currPage++;
            // load page of pagination
            loadPage(currPage);
        }
    }

    /**
     * Every page request, including each reload of page 1, goes through here for the current
     * device.
     */
    private void loadPage(int pageNb) {
        objectsManager.loadHistory(objectsManager.getCurrentVisophone(), true, true, pageNb);
    }

    /**
     * Rebinds the adapter to the lists the manager returns now. The explicit onChanged call
     * updates the empty view straight away.
     */
    private void refreshHistory() {
        mAdapter.setRowDatas(objectsManager.getCurrentVisophone().getHistoryListObject().getHistoryRowDatas(),
                objectsManager.getCurrentVisophone().getHistoryListObject().getHeaderData());
        mAdapter.getEmptyObserver().onChanged();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Pairs with the registration in onStart, so events are handled only while the activity is
     * started. EventBus throws if an object that is already registered registers again.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_detail_activity);





        // Binding must come before any use of mRecyclerView, and injection before any use of
        // objectsManager; both are used below.
        ButterKnife.bind(this);
        MainApplication.getComponent().inject(this);

        // The adapter is created before the device check, so the empty view always has an adapter.
        // Registering the empty view shows it at once, because the row list starts empty.
        this.mAdapter = new HistoryAdapter(this);

        final View emptyView = findViewById(R.id.empty_view);
        mAdapter.setEmptyView(emptyView);

        // The action bar gets a colored background, a white title and a white back arrow. SRC_ATOP
        // tints only the arrow's opaque pixels.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFEB2D44")));
        getSupportActionBar().setTitle(
                Html.fromHtml("<font color='#ffffff'>" + getString(R.string.history) + "</font>"));
        Drawable fleche = ContextCompat.getDrawable(getBaseContext(),R.drawable.flecheretourblanche);
        fleche.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(fleche);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // reload the first page when back at the top, load the next one near the list bottom
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The reload branch takes priority: when a reload is pending and the list is at
                // the top, no next page is requested on that scroll event. A position of -1,
                // meaning no visible row, also counts as the top.
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                if(shouldRefresh && firstVisibleItem <=0) {
                    shouldRefresh = false;
                    loadPage(1);
                } else if (firstVisibleItem + ITEM_BEFORE_LOADING_MORE >= mAdapter.getItemCount()) {
                    loadNextPageIfAny();
                }
            }

        });

        // Without a current device nothing is requested, and the layout manager, swipe handling
        // and list data are never set up.
        if(objectsManager.getCurrentVisophone() == null) {
            return;
        }

        vuid = objectsManager.getCurrentVisophone().getVuid();
        // Page 1 is requested before the list is set up. initRecyclerView then shows whatever rows
        // the manager already holds.
        objectsManager.loadHistory(objectsManager.getCurrentVisophone(), true, true, 1);
        initRecyclerView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        Log.d(TAG, "On start");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's up arrow is handled here, and it closes the activity.
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up a vertical list with dividers. Swipe-to-delete is attached only for admins: left
     * swipes only, with moving disabled.
     */
    private void initRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        if(objectsManager.getCurrentVisophone().isAdmin()){
            mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                    ItemTouchHelper.LEFT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                      RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    HistoryAdapter adapter = (HistoryAdapter) mRecyclerView.getAdapter();
                    // The swiped row is removed at its current adapter position. There is no undo,
                    // because visualRemove also sends the delete request.
                    adapter.visualRemove(viewHolder.getAdapterPosition());
                }
            });

            mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        }
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setRowDatas(objectsManager.getCurrentVisophone().getHistoryListObject().getHistoryRowDatas(),objectsManager
                .getCurrentVisophone().getHistoryListObject().getHeaderData());
    }

    /**
     * Adapter over the history rows that also serves as the sticky-header source. getHeaderId
     * groups rows by sectionFirstPosition, and onBindHeaderViewHolder reads headerData at the same
     * index as the row.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> implements StickyHeaderAdapter<HistoryHeaderHolder> {
        private final HistoryDetailActivity context;
        private ArrayList<HistoryRowData> rowDatas = new ArrayList<>();
        private ArrayList<CharSequence> headerData = new ArrayList<>();
        private View emptyView;

        public HistoryAdapter(HistoryDetailActivity context) {
            this.context = context;
        }

        /**
         * Stores the given lists themselves, not copies, and redraws the whole list.
         */
        public void setRowDatas(ArrayList<HistoryRowData> rowDatas, ArrayList<CharSequence> headerData) {
            this.rowDatas = rowDatas;
            this.headerData = headerData;
            this.notifyDataSetChanged();
        }

        /**
         * Must be called before any data change, because the observer uses emptyView without a
         * null check.
         */
        public void setEmptyView(View emptyView) {
            this.emptyView = emptyView;
            registerAdapterDataObserver(emptyObserver);
            emptyObserver.onChanged();
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
            return new HistoryViewHolder(v);
        }

        /**
         * Removes one row from the list, asks the server to delete it and animates the removal.
         * Positions at or beyond the row count are ignored. The row and its header string are
         * removed from the lists the manager returns now, and each index is checked against its
         * own list.
         */
        public void visualRemove(final int adapterPosition) {
            if(adapterPosition >= rowDatas.size()){
                return;
            }

            final HistoryRowData currentItem = rowDatas.get(adapterPosition);

            headerData = objectsManager.getCurrentVisophone().getHistoryListObject().getHeaderData();
            if(adapterPosition<headerData.size()) {
                headerData.remove(adapterPosition);
            }

            rowDatas = objectsManager.getCurrentVisophone().getHistoryListObject().getHistoryRowDatas();
            if(adapterPosition<rowDatas.size()) {
                rowDatas.remove(adapterPosition);
            }

            // The row above the removed slot is unchanged by the removal, so this gives the same
            // answer as before it. If the removed row opened its day and rows remain, the row that
            // moved into its slot is rebound so it can show the day header.
            final boolean isFirstOfDay = checkFirstOfDay(currentItem,adapterPosition);
            confirmRemoveItem(currentItem);


            notifyItemRemoved(adapterPosition);

            if(isFirstOfDay){
                if(!rowDatas.isEmpty()){
                    this.notifyItemChanged(adapterPosition);
                }
            }
        }

        /**
         * Deletes on the server by the device vuid and the row's notification id. The outcome is
         * only logged, and the row is not put back if the call fails.
         */
        private void confirmRemoveItem(HistoryRowData data) {
            VeltenixAPI veltenixAPI = MainApplication.getApplication().veltenixAPI;
            veltenixAPI.visiophoneService().deleteNotification(vuid, data.history.getNotificationId(), new VeltenixAPI.SuccessCallback() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "History item deleted successfully");
                }

                @Override
                public void onFailure(final Throwable t) {
                    Log.e(TAG, "Delete history item failed !", t);
                }
            });
        }

        @Override
        public void onBindViewHolder(final HistoryViewHolder holder, int position) {
            // Positions outside the row list are skipped, and the holder keeps its previous
            // content.
            if (position < 0 || position >= rowDatas.size()) {
                Log.e(TAG, "onBindViewHolder: ouf of bounds position=" + position);
                return;
            }

            final HistoryRowData data = rowDatas.get(position);

            //Action if it's the first of the day
            final boolean isFirstOfDay = checkFirstOfDay(data,position);

            // The in-row day header shows only on the first row of each day. It holds the date
            // and, for admins, a delete button for the whole day. The click reads the holder's
            // position at click time, which stays correct after earlier rows are removed.
            if (!isFirstOfDay) {
                holder.headerRl.setVisibility(View.GONE);
            }else{
                holder.headerRl.setVisibility(View.VISIBLE);
                holder.headerTitle.setText(HiDateUtils.getDayMonthFormattedDate(data.history.getDate()));
                holder.headerDelete.setVisibility(objectsManager.getCurrentVisophone().isAdmin() ? View.VISIBLE : View.GONE);
                holder.headerDelete.setOnClickListener(view -> showDialogDelete(holder.getAdapterPosition()));
            }
            holder.when.setVisibility(View.VISIBLE);
            holder.when.setText(data.history.getFormattedDateWithReturnLine());
            holder.detail.setText(data.history.getDetail());
            holder.resume.setText(data.history.getResume());
            holder.icon.setText(data.history.getIcon());
            // these types show their stored image, the others the video logo
            if(data.history.getType()==0
                    || data.history.getType()==6
                    || data.history.getType()==7
                    || data.history.getType()==10
                    || data.history.getType()==9
                    || data.history.getType() < 0) {
                // A missing image file falls back to a loading placeholder. Glide gets the
                // application context, so loads are not tied to this activity's lifecycle.
                File imgFile = FileUtils.getImageFile(data.history.getNotificationId());
                if (imgFile.exists()) {
                    Glide.with(MainApplication.getApplication().getApplicationContext()).load(imgFile).into(holder.image);
                } else {
                    Glide.with(MainApplication.getApplication().getApplicationContext()).load(R.drawable.logoload).into(holder.image);
                }
            }else{
                Glide.with(MainApplication.getApplication().getApplicationContext()).load(R.drawable.logovideo).into(holder.image);
            }

            // A long press posts an event and returns false, so the press is not consumed.
            holder.rootrl.setOnLongClickListener(view -> {
                EventBus.getDefault().post(new VeltenixEvent(VeltenixEvent.VeltenixEventType.LONG_CLICK_ITEM));
                return false;
            });
            // Types 9, 10 and negative types are not clickable. Setting the listener to null
            // matters because a recycled holder would otherwise keep the previous row's listener.
            // Other rows open HistoryActivity with their current position, flagged so that
            // activity is not kept in the back stack.
            if(data.history.getType()==10 || data.history.getType()==9 || data.history.getType() < 0) {
                holder.rootrl.setOnClickListener(null);
            }else{
                holder.rootrl.setOnClickListener(view -> {
                    Log.i(TAG, "onItemClick: missed call");
                    Intent goIntent = new Intent(getBaseContext(), HistoryActivity.class);
                    goIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    goIntent.putExtra("EXTRA_POSITION", holder.getAdapterPosition());
                    startActivity(goIntent);
                });
            }
        }

        /**
         * Asks for confirmation before deleting a whole day. The position is that of the day's
         * first row when the header was clicked.
         */
        public void showDialogDelete(int adapterPosition) {
            AlertDialog.Builder builder= new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.are_you_sure_to_delete_whole_day));
            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                makeRemoveOfDay(adapterPosition);
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dial=builder.create();
            dial.show();


        }

        /**
         * Scans forward from the row after the day's first row to find where the next day starts,
         * then removes rows back to the first row. Going backwards keeps the positions still to be
         * removed valid. Example: a day starting at 3 with the next at 7 removes rows 6, 5, 4 and
         * 3, and each is also deleted on the server.
         */
        private void makeRemoveOfDay(final int adapterPosition) {
            Log.d(TAG,"remove  of day: ");
            int currentPos=adapterPosition+1;
            for (; currentPos < rowDatas.size(); currentPos++) {
                if(checkFirstOfDay(rowDatas.get(currentPos),currentPos)){
                    break;
                }
            }

            //Remove items from the last one of the day back to adapter position
            for (int i = currentPos-1; i >= adapterPosition; i--) {
                visualRemove(i);
            }
        }

        @Override
        public int getItemCount() {
            return rowDatas.size();
        }

        @Override
        public long getHeaderId(int position) {
            // Out-of-range positions map to id 0, the same id as rows whose section starts at 0.
            if (position < 0 || position >= rowDatas.size()) {
                return 0;
            }

            return rowDatas.get(position).sectionFirstPosition;
        }

        @Override
        public HistoryHeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_header, parent, false);
            return new HistoryHeaderHolder(v);
        }

        @Override
        public void onBindHeaderViewHolder(HistoryHeaderHolder viewholder, int position) {
            // The header text is the header string at the row's position, upper-cased in the
            // default locale. The delete label is hidden for non-admins.
            if(position < 0 || position >= headerData.size()) {
                Log.e(TAG, "onBindHeaderViewHolder: out of bounds position=" + position);
                return;
            }

            Log.d(TAG,"position= : " + position);
            Log.d(TAG,"count = " + String.valueOf(headerData.size()));
            Log.d(TAG, "HeaderData =: " + headerData.get(position).toString());
            viewholder.header.setText(headerData.get(position).toString().toUpperCase(Locale.getDefault()));

            if(!objectsManager.getCurrentVisophone().isAdmin()){
                viewholder.tvHistoryDelete.setVisibility(View.GONE);
            }

            viewholder.allView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e(TAG, "wtf");
                }
            });

        }

        public RecyclerView.AdapterDataObserver getEmptyObserver() {
            return emptyObserver;
        }

        /**
         * Shows the empty view on a full change or after removals. Callers also invoke onChanged
         * themselves.
         */
        private final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (HistoryAdapter.this.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        };

        /**
         * Compares calendar days in Joda's default time zone. Position 0 is always first, and a
         * row whose predecessor lies beyond the list is treated as not first. Example: rows at
         * 09:00 and 18:00 on the same day give false for the second row, while 23:59 followed by
         * 00:01 the next day gives true.
         */
        private boolean checkFirstOfDay(HistoryRowData data, int position) {
            DateTime dateTime= new DateTime(data.history.getDate());
            if(position == 0){
                return true;
            }
            if(position-1>=rowDatas.size()){
                return false;
            }
            HistoryRowData row=rowDatas.get(position - 1);
            DateTime oldDateTime= new DateTime(row.history.getDate());
            return !oldDateTime.withTimeAtStartOfDay().equals(dateTime.withTimeAtStartOfDay());    //true when the previous row is on another day, so this row is the first of its day
        }
    }
}
