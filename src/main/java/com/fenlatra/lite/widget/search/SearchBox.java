/*
 * Wires a search field. SearchTextWatcher schedules a search 300 ms after the last edit through
 * PendingSearchRunnable on the shared handler, and calls onSearchCleared when the text becomes
 * empty. The clear icon empties the field, and the keyboard's search action runs
 * searchClickListener. The back view and the action button in its cancel state run
 * SearchClickListener, which calls onInputDismissed 150 ms after hiding the keyboard. Helper
 * classes reach the input, handler, listener and pending task through package access.
 */
package com.fenlatra.lite.widget.search;

import android.os.Handler;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fenlatra.lite.widget.ViewUtilsKt;
import com.melmemex.zhuishu.R;

public final class SearchBox {

    public interface SearchListener {
        void onInputDismissed();
        void onSearch(String query);
        void onSearchCleared();
    }

    private OnClickListener clearClickListener = new ClearClickListener(this);
    private ImageView clearButton;
    EditText input;
    private OnEditorActionListener editorActionListener = new SearchEditorActionListener(this);
    private OnClickListener historyClickListener = new SearchClickListener(this);
    Handler handler;
    SearchListener listener;
    /**
     * At most one search is queued at a time. SearchTextWatcher removes this task before posting a
     * new one, and the task resets the field when it runs.
     */
    PendingSearchRunnable pendingSearch;
    TextView searchButton;
    OnClickListener searchClickListener = new SearchButtonClickListener(this);
    private boolean showHistory;
    private TextWatcher textWatcher = new SearchTextWatcher(this);
    private View root;

    final class PendingSearchRunnable implements Runnable {
        private String query;

        public PendingSearchRunnable(String query) {
            this.query = query;
        }

        public void run() {
            if (SearchBox.this.listener != null) {
                SearchBox.this.listener.onSearch(this.query);
            }
            // Reset after running, so the field shows that nothing is queued.
            SearchBox.this.pendingSearch = null;
        }
    }

    public SearchBox(View root) {
        this.root = root;
        // With showHistory true, updateSearchButton picks the cancel label and the history handler
        // whatever the text.
        this.showHistory = true;
        this.input = (EditText) this.root.findViewById(R.id.search_input);
        // TrimInputFilter strips leading and trailing whitespace from each inserted chunk.
        this.input.setFilters(new InputFilter[]{new TrimInputFilter()});
        this.input.addTextChangedListener(this.textWatcher);
        this.input.setOnEditorActionListener(this.editorActionListener);

        this.clearButton = (ImageView) this.root.findViewById(R.id.search_clear);
        this.clearButton.setOnClickListener(this.clearClickListener);
        setClearVisible(false);

        this.searchButton = (TextView) this.root.findViewById(R.id.action_text);
        updateSearchButton(false);

        View historyButton = this.root.findViewById(R.id.search_back);
        if (historyButton != null) {
            historyButton.setOnClickListener(this.historyClickListener);
        }

        // new Handler() binds to the constructing thread's looper, and the delayed tasks run
        // there.
        this.handler = new Handler();
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    void setClearVisible(boolean visible) {
        this.clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void updateSearchButton(boolean show) {
        boolean useClear = !this.showHistory && show;
        this.searchButton.setText(useClear ? R.string.search_submit : R.string.search_cancel);
        this.searchButton.setOnClickListener(useClear ? this.searchClickListener : this.historyClickListener);
    }

    public void hideKeyboard() {
        ViewUtilsKt.hideKeyboard(this.input.getContext(), this.input);
    }
}
