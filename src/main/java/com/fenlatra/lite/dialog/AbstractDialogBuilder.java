/*
 * Gathers dialog settings in fields through chained setters. create() then asks the subclass for
 * an empty dialog via newDialog and applies only the settings that were given, in a fixed order:
 * title, message, content view with any item list, buttons, the cancelable flag, then listeners.
 * show() is create() followed by showing the result. The fields stay after create(), so one
 * builder can make several dialogs with the same settings.
 */
package com.fenlatra.lite.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The builder behind every dialog of the app: title, message, content view, a list of items and
 * up to three buttons, gathered first and put on a new dialog by create(). B is the concrete
 * builder (so chained calls keep it) and D the dialog it makes.
 */
public abstract class AbstractDialogBuilder<B extends AbstractDialogBuilder<B, D>, D extends LiteDialog> {

    protected final Context context;
    private CharSequence title;
    private CharSequence message;
    private View view;
    private CharSequence[] items;
    private DialogInterface.OnClickListener itemsListener;
    private boolean singleChoice;
    /**
     * -1 means no item is checked; create() checks only an index from 0 to items.length - 1, so
     * any other value leaves the list unchecked.
     */
    private int checkedIndex = -1;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private CharSequence neutralText;
    private DialogInterface.OnClickListener neutralListener;
    /**
     * Dialogs are cancelable unless setCancelable(false) is called; create() applies this value
     * every time, not only when it was set.
     */
    private boolean cancelable = true;
    private DialogInterface.OnKeyListener keyListener;
    private DialogInterface.OnCancelListener cancelListener;
    private DialogInterface.OnDismissListener dismissListener;

    protected AbstractDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Lets every setter return the concrete builder for chaining. The unchecked cast holds because
     * each subclass names itself, or a class it extends, as B.
     */
    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    /** Makes the empty dialog this builder fills. */
    protected abstract D newDialog(Context context);

    public final Context getContext() {
        return context;
    }

    /**
     * The resource forms look up the text through the context at call time and hand it to the
     * CharSequence setter.
     */
    public B setTitle(int stringRes) {
        return setTitle(context.getText(stringRes));
    }

    public B setTitle(CharSequence text) {
        title = text;
        return self();
    }

    public B setMessage(int stringRes) {
        return setMessage(context.getText(stringRes));
    }

    public B setMessage(CharSequence text) {
        message = text;
        return self();
    }

    /**
     * Another name for setMessage(int).
     */
    public B setMessageRes(int stringRes) {
        return setMessage(stringRes);
    }

    public B setView(View content) {
        view = content;
        return self();
    }

    /**
     * Another name for setView; a list set with setItems is shown under this view.
     */
    public B setContentView(View content) {
        return setView(content);
    }

    public B setItems(int arrayRes, DialogInterface.OnClickListener listener) {
        return setItems(context.getResources().getTextArray(arrayRes), listener);
    }

    /**
     * This leaves singleChoice and checkedIndex as they are, so after an earlier
     * setSingleChoiceItems the new entries still show as a single-choice list.
     */
    public B setItems(CharSequence[] entries, DialogInterface.OnClickListener listener) {
        items = entries;
        itemsListener = listener;
        return self();
    }

    /** The message set so far, or null. */
    public String getText() {
        return message == null ? null : message.toString();
    }

    /** A list of choices with one checked; a tap tells the listener and keeps the dialog open. */
    public B setSingleChoiceItems(int arrayRes, int checkedItem, DialogInterface.OnClickListener listener) {
        items = context.getResources().getTextArray(arrayRes);
        itemsListener = listener;
        checkedIndex = checkedItem;
        // This flag makes create() use the single-choice row layout, set the list's choice mode
        // and leave the dialog open on a tap.
        singleChoice = true;
        return self();
    }

    public B setPositiveButton(int stringRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(context.getText(stringRes), listener);
    }

    public B setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return self();
    }

    public B setNegativeButton(int stringRes, DialogInterface.OnClickListener listener) {
        return setNegativeButton(context.getText(stringRes), listener);
    }

    public B setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return self();
    }

    public B setNeutralButton(int stringRes, DialogInterface.OnClickListener listener) {
        // Unlike the positive and negative buttons, this one has only a resource form, and the
        // text is looked up here.
        neutralText = context.getText(stringRes);
        neutralListener = listener;
        return self();
    }

    /** A dialog with a single button (shown as the positive one). */
    public B setButton(int stringRes, DialogInterface.OnClickListener listener) {
        return setPositiveButton(stringRes, listener);
    }

    public B setCancelable(boolean value) {
        cancelable = value;
        return self();
    }

    public B setOnKeyListener(DialogInterface.OnKeyListener listener) {
        keyListener = listener;
        return self();
    }

    public B setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return self();
    }

    public B setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return self();
    }

    /** Makes the dialog without showing it. */
    public D create() {
        // A fresh dialog on each call; each setting below is applied only when it was given, so
        // otherwise the dialog keeps its own default.
        final D dialog = newDialog(context);
        if (title != null) {
            dialog.setTitle(title);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        // Starts from the custom view; an item list then either becomes the whole content or is
        // stacked under that view.
        View content = view;
        if (items != null) {
            ListView list = new ListView(context);
            // These values are copied into final locals so the click listener uses the ones from
            // the time of create(), even if the builder changes afterwards.
            final boolean choice = singleChoice;
            list.setAdapter(new ArrayAdapter<CharSequence>(context, choice
                    ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1, items));
            if (choice) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Example: with 3 items, checkedIndex 1 checks the second row, while -1 or 3
                // checks nothing.
                if (checkedIndex >= 0 && checkedIndex < items.length) {
                    list.setItemChecked(checkedIndex, true);
                }
            }
            final DialogInterface.OnClickListener listener = itemsListener;
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (listener != null) {
                        // The listener gets the dialog and the tapped position, in the shape of a
                        // DialogInterface click.
                        listener.onClick(dialog, position);
                    }
                    // A plain list closes the dialog after a tap; a single-choice list stays open
                    // so the choice can be changed.
                    if (!choice) {
                        dialog.dismiss();
                    }
                }
            });
            if (content == null) {
                content = list;
            } else {
                // Stacks the two vertically: the custom view first, then the list at full width.
                LinearLayout both = new LinearLayout(context);
                both.setOrientation(LinearLayout.VERTICAL);
                both.addView(content);
                both.addView(list, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                content = both;
            }
        }
        if (content != null) {
            // A View can have only one parent, so it is taken off any earlier parent before the
            // dialog gets it; this lets a second create() reuse the same view.
            ViewGroup parent = (ViewGroup) content.getParent();
            if (parent != null) {
                parent.removeView(content);
            }
            dialog.setView(content);
        }
        // D is a LiteDialog, so this goes through LiteDialog.setButton, which gives a null
        // listener a dismiss-only one.
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        }
        if (neutralText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
        }
        dialog.setCancelable(cancelable);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        return dialog;
    }

    /** Makes the dialog and shows it. */
    public D show() {
        D dialog = create();
        dialog.show();
        return dialog;
    }
}
