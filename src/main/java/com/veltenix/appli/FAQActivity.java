/*
 * Shows eight question-and-answer pairs from string resources in a RecyclerView. Tapping an item
 * toggles whether its answer is shown. populateData rebuilds the list on each onResume, so every
 * answer is collapsed again when the screen returns. onItemClick flips the item's flag in
 * FaqAdapter and rebinds that row, and FaqViewHolder turns the flag into the answer's visibility.
 * The screen slides in from the left and leaves sliding right.
 */
package com.veltenix.appli;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veltenix.appli.utils.ActionBarUtils;
import com.veltenix.appli.utils.OnItemClickListener;
import com.veltenix.appli.utils.RecyclerOnClickListener;

import java.util.ArrayList;
import java.util.Locale;

public class FAQActivity extends AppCompatActivity implements OnItemClickListener {
    private static final String TAG = FAQActivity.class.getSimpleName();
    private FaqAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        // Set now, so the caller gets OK whichever way the screen is left.
        setResult(RESULT_OK);

        ActionBarUtils.setCenteredActionBarTitle(getSupportActionBar(), R.string.faq_title);
        setContentView(R.layout.faq_fragment);

        Button backBtn = (Button) findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back button goes through onBackPressed, so it leaves the screen
                // the same way as the system back key, ending in finish and its slide.
                onBackPressed();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new FaqAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerOnClickListener(this, this));

        // Opens with a slide from the left. finish sets the matching slide to the right.
        this.overridePendingTransition(R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_left);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        super.onDestroy();
    }

    /**
     * The closing slide is set as the screen finishes, before the transition runs.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume: ");
        super.onResume();

        // Refilling here, not in onCreate, means each return to the screen rebuilds the list with
        // all answers collapsed.
        populateData();
    }

    private void populateData() {
        // Clearing first stops repeated onResume calls from appending another copy of the eight
        // entries.
        mAdapter.clear();

        mAdapter.addData(new FaqData(getString(R.string.faq_title_1), getString(R.string.faq_content_1)));
        mAdapter.addData(new FaqData(getString(R.string.faq_title_2), getString(R.string.faq_content_2)));
        mAdapter.addData(new FaqData(getString(R.string.faq_title_3), getString(R.string.faq_content_3)));
        mAdapter.addData(new FaqData(getString(R.string.faq_title_4), getString(R.string.faq_content_4)));
        mAdapter.addData(new FaqData(getString(R.string.faq_title_5), getString(R.string.faq_content_5)));
        mAdapter.addData(new FaqData(getString(R.string.faq_title_6), getString(R.string.faq_content_6)));
        mAdapter.addData(new FaqData(getString(R.string.faq_title_7), getString(R.string.faq_content_7)));
        mAdapter.addData(new FaqData(getString(R.string.faq_title_8), getString(R.string.faq_content_8)));
    }

    @Override
    public void onItemClick(View view, int position) {
        Log.d(TAG, "onItemClick: position=" + position);
        mAdapter.toggleExpand(position);
    }

    /**
     * Owns the mutable FAQ list, and each change notifies the RecyclerView so the affected rows
     * rebind.
     */
    private class FaqAdapter extends RecyclerView.Adapter<FaqViewHolder> {
        private final ArrayList<FaqData> datas;

        public FaqAdapter() {
            datas = new ArrayList<>();
        }

        public void addData(FaqData data) {
            datas.add(data);
            // The new item sits at size - 1, so only that row is announced as inserted; the first
            // item added is position 0.
            notifyItemInserted(datas.size() - 1);
        }

        public void clear() {
            datas.clear();
            // The whole set is announced as changed, since every earlier row is gone.
            notifyDataSetChanged();
        }

        /**
         * Flips the flag in place and rebinds only that row; tapping row 2 twice shows its answer
         * and then hides it again.
         */
        public void toggleExpand(int position) {
            FaqData data = datas.get(position);
            data.setExpanded(!data.isExpanded());
            notifyItemChanged(position);
        }

        @Override
        public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.faq_list_item, parent, false);
            return new FaqViewHolder(v);
        }

        @Override
        public void onBindViewHolder(FaqViewHolder holder, int position) {
            FaqData data = datas.get(position);
            holder.setData(data);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Mutable entry; expanded starts false, and toggleExpand flips it.
     */
    private class FaqData {
        private String title;
        private String content;
        private boolean expanded;

        public FaqData(String title, String content) {
            this.title = title;
            this.content = content;
            this.expanded = false;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }

    /**
     * Caches one row's title and answer views; being static, it keeps no reference to the
     * activity.
     */
    private static class FaqViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;

        public FaqViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
        }

        public void setData(FaqData data) {
            // Titles are upper-cased with the device's default locale, so case rules follow the
            // user's language.
            title.setText(data.getTitle().toUpperCase(Locale.getDefault()));
            content.setText(data.getContent());
            expand(data.isExpanded());
        }

        /**
         * GONE rather than INVISIBLE, so a collapsed answer takes no space in the row.
         */
        private void expand(boolean expand) {
            if (expand) {
                content.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.GONE);
            }
        }
    }
}
