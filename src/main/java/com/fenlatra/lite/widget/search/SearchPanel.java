/*
 * Controls a search panel. As the text changes, InputWatcher toggles the clear icon, switches the
 * action button between submit and cancel, and schedules onSearch 300 ms after the last edit, or
 * calls onInputDismissed once the field is empty. The submit button and the keyboard's search
 * action call onSubmit with emit true. setQuery writes the field from code with the watcher muted,
 * then calls onSubmit with emit false. The cancel and back controls post onSearchCleared 150 ms
 * after hiding the keyboard.
 */
package com.fenlatra.lite.widget.search;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fenlatra.lite.widget.ViewUtilsKt;
import com.melmemex.zhuishu.R;

public final class SearchPanel {

    /**
     * The query is captured when the task is posted, so a later edit cancels this task rather than
     * changing it.
     */
    final class DelayedSearchRunnable implements Runnable {
        private String query;

        public DelayedSearchRunnable(String query) {
            this.query = query;
        }

        public void run() {
            if (SearchPanel.this.listener != null) {
                SearchPanel.this.listener.onSearch(this.query);
            }
            // Reset to show that no search is queued.
            SearchPanel.this.pendingSearch = null;
        }
    }

    final class InputWatcher implements TextWatcher {
        /**
         * When false, edits still update the clear icon and the button, but they neither schedule
         * a search nor call onInputDismissed. setQuery turns it off while it writes.
         */
        private boolean enabled = true;

        InputWatcher() {
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            String query = s != null ? s.toString() : "";
            boolean hasText = !TextUtils.isEmpty(query);
            SearchPanel.this.setClearVisible(hasText);
            SearchPanel.this.updateSearchButton(hasText);
            if (SearchPanel.this.handler != null) {
                // Any queued search is cancelled even while the watcher is disabled, so text set
                // by setQuery also drops a search still pending from typing.
                if (SearchPanel.this.pendingSearch != null) {
                    SearchPanel.this.handler.removeCallbacks(SearchPanel.this.pendingSearch);
                    SearchPanel.this.pendingSearch = null;
                }
                if (this.enabled) {
                    if (hasText) {
                        // For example, typing a and then ab within 300 ms cancels the task for a,
                        // so only onSearch with ab runs, 300 ms after the second edit.
                        SearchPanel.this.pendingSearch = new DelayedSearchRunnable(query);
                        SearchPanel.this.handler.postDelayed(SearchPanel.this.pendingSearch, 300);
                    } else if (SearchPanel.this.listener != null) {
                        SearchPanel.this.listener.onInputDismissed();
                    }
                }
            }
        }
    }

    /**
     * emit is fixed for each instance: submitClickListener passes true and cancelClickListener
     * passes false. The text falls back to an empty string when the editable is null.
     */
    final class SubmitClickListener implements OnClickListener {
        private boolean emit;

        public SubmitClickListener(boolean emit) {
            this.emit = emit;
        }

        public void onClick(View view) {
            SearchPanel.this.hideKeyboard();
            Editable editable = SearchPanel.this.input.getText();
            String text = editable != null ? editable.toString() : "";
            if (SearchPanel.this.listener != null) {
                SearchPanel.this.listener.onSubmit(text, this.emit);
            }
        }
    }

    public interface SearchCallback {
        void onInputDismissed();
        void onSearch(String query);
        void onSearchCleared();
        void onSubmit(String text, boolean value);
    }

    private OnClickListener clearClickListener = new PanelClearListener(this);
    private ImageView clearButton;
    private SubmitClickListener cancelClickListener = new SubmitClickListener(false);
    private OnClickListener dismissClickListener = new PanelSearchClickListener(this);
    EditText input;
    private OnEditorActionListener editorActionListener = new PanelEditorActionListener(this);
    Handler handler;
    SearchCallback listener;
    private DelayedSearchRunnable pendingSearch;
    TextView searchButton;
    SubmitClickListener submitClickListener = new SubmitClickListener(true);
    /**
     * Only ever false here, so updateSearchButton shows the submit state whenever the field has
     * text.
     */
    private boolean showHistory;
    private InputWatcher textWatcher = new InputWatcher();
    private View root;

    public SearchPanel(View root) {
        this.root = root;
        this.showHistory = false;
        this.input = (EditText) this.root.findViewById(R.id.search_input);
        this.input.setFilters(new InputFilter[]{new TrimInputFilter()});
        this.input.addTextChangedListener(this.textWatcher);
        this.input.setOnEditorActionListener(this.editorActionListener);

        this.clearButton = (ImageView) this.root.findViewById(R.id.search_clear);
        this.clearButton.setOnClickListener(this.clearClickListener);
        setClearVisible(false);

        this.searchButton = (TextView) this.root.findViewById(R.id.action_text);
        updateSearchButton(false);

        View dismissButton = this.root.findViewById(R.id.search_back);
        if (dismissButton != null) {
            dismissButton.setOnClickListener(this.dismissClickListener);
        }

        this.handler = new Handler();
    }

    public void setListener(SearchCallback listener) {
        this.listener = listener;
    }

    private void setClearVisible(boolean visible) {
        this.clearButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateSearchButton(boolean show) {
        // With text present, the button gets the submit label and submitClickListener. With empty
        // text, it gets the cancel label and dismissClickListener, which posts onSearchCleared.
        boolean useSubmit = !this.showHistory && show;
        this.searchButton.setText(useSubmit ? R.string.search_submit : R.string.search_cancel);
        this.searchButton.setOnClickListener(useSubmit ? this.submitClickListener : this.dismissClickListener);
    }

    public void hideKeyboard() {
        ViewUtilsKt.hideKeyboard(this.input.getContext(), this.input);
    }

    public void setQuery(String query) {
        // No delayed search while the text is set from code.
        this.textWatcher.setEnabled(false);
        this.input.setText(query);
        if (this.input != null) {
            Editable editable = this.input.getText();
            // Moves the cursor to the end of the new text, and skips this when the text is empty.
            if (!TextUtils.isEmpty(editable) && (editable instanceof Spannable)) {
                Spannable spannable = (Spannable) editable;
                Selection.setSelection(spannable, spannable.length());
            }
        }
        // Hides the keyboard and reports the new text through onSubmit with emit false.
        this.cancelClickListener.onClick(this.searchButton);
        // Turned back on last, because setText runs the watcher's callback synchronously and that
        // call has already passed while muted.
        this.textWatcher.setEnabled(true);
    }

    public void showKeyboard() {
        Context context = this.input.getContext();
        EditText editText = this.input;
        // Gets the input method manager by its service name and asks it to show the keyboard for
        // the input field.
        if (context != null && editText != null) {
            ((InputMethodManager) context.getSystemService("input_method"))
                    .showSoftInput(editText, 1);
        }
    }

    public void requestInputFocus() {
        this.input.requestFocus();
    }
}
