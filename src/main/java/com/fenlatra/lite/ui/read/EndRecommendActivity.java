/*
 * Shows the end-of-book screen with six recommendation slots plus share, switch, discover and back
 * actions. onCreate reads the book's id, name, URL and site id from the intent and builds one
 * RecommendItem per fixed slot layout. It then starts RecommendLoader on a background thread,
 * whose result returns as RecommendDisplayTask to fill the slots and start cover loads. The
 * listener classes hold this activity and read its package-private fields directly. onDestroy
 * clears the adapter and cancels the cover loader.
 */
package com.fenlatra.lite.ui.read;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.melmemex.shucheng.bookread.chaptercache.BookCacheHelper;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.c.helper.RecordHelper;
import com.fenlatra.lite.download.DownloadRecord;
import com.fenlatra.lite.image.BookCoverLoader;
import com.fenlatra.lite.image.DrawableLoader;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.ui.TemplateCallbacks;
import com.fenlatra.lite.ui.book.BookListAdapter;
import com.fenlatra.lite.widget.topbar.TopBar;
import com.fenlatra.lite.widget.multitype.ItemActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EndRecommendActivity extends BaseActivity implements TemplateCallbacks
{
    private TopBar topBar;
    private View switchButton;
    private View shareButton;
    private View gotoDiscoverButton;

	String bookId;

	String bookName;

	String bookUrl;

	/**
	 * Starts as an empty string. onCreate replaces it with the cached cover path, which
	 * ButtonClickListener passes to sharing.
	 */
	String imagePath = "";

    private String siteId;

	String imageUrl;

	private BookListAdapter adapter;

	/**
	 * Set only when a non-empty list arrives. RecommendClickListener indexes it by the clicked
	 * slot's tag.
	 */
	List<BookInfo.BookItem> recommendBooks;

    List<View> itemViews;

    List<EndRecommendActivity.RecommendItem> itemHolders;

    /**
     * Fixes the slot count at six. itemViews and itemHolders follow this order, and each item
     * view's tag is its index here.
     */
    private final int[] itemIds = new int[]{R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6};

    /**
     * Loads covers for CoverBinder. onDestroy cancels it and sets it to null.
     */
    DrawableLoader presenter;

    private View.OnClickListener itemClickListener = new RecommendClickListener(this);

	private View.OnClickListener buttonClickListener = new ButtonClickListener(this);

    private TopBar.TopBarCallback topBarListener = new TopBarListener(this);

    private ItemActionListener coverBinder = new CoverBinder(this);

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		View v = View.inflate(this, R.layout.lite_layout_end_recommend, null);
		v = wrapContent(v);
		setContentView(v);

		bookId = getIntent().getStringExtra("BookId");
		bookName = getIntent().getStringExtra("BookName");
		bookUrl = getIntent().getStringExtra("BookUrl");
        siteId = getIntent().getStringExtra("SiteId");

        if (presenter == null) {
            presenter = new BookCoverLoader(this);
        }

		findViewById(R.id.root).setOnClickListener(buttonClickListener);

        View topBarView = findViewById(R.id.top_bar);
        topBar = new TopBar(topBarView);
        topBar.setCallback(topBarListener);

		findViewById(R.id.right).setVisibility(View.GONE);

        shareButton = findViewById(R.id.share);
        gotoDiscoverButton = findViewById(R.id.goto_discover);
        switchButton = findViewById(R.id.recommend_switch);

        shareButton.setOnClickListener(buttonClickListener);
        gotoDiscoverButton.setOnClickListener(buttonClickListener);
        switchButton.setOnClickListener(buttonClickListener);

        View panel = findViewById(R.id.recommend_panel);
        itemViews = new ArrayList<View>();

        for (int id : itemIds) {
            itemViews.add(panel.findViewById(id));
        }

        // The list is created only when null, so holders are appended to any list already present.
        if (itemHolders == null) {
            itemHolders = new ArrayList<EndRecommendActivity.RecommendItem>();
        }

        // Each item view is tagged with its slot index, which RecommendClickListener maps back
        // into recommendBooks.
        for (int index=0; index<itemViews.size(); ++index) {
            EndRecommendActivity.RecommendItem holder = new EndRecommendActivity.RecommendItem();
            holder.itemView = itemViews.get(index);
            holder.coverView = (ImageView) holder.itemView.findViewById(R.id.cover);
            holder.nameView = (TextView) holder.itemView.findViewById(R.id.name);
            itemHolders.add(holder);
            holder.itemView.setTag(index);
            holder.itemView.setOnClickListener(itemClickListener);
        }

		// The request starts before imageUrl and imagePath are set below, so those fields may
		// still be unset while it runs. RecommendLoader reads only bookId.
		loadRecommendations();

		imageUrl = RecordHelper.getRecord(bookId).getImageUrl();
		imagePath = BookCacheHelper.getCoverPath(bookId);

		File coverFile = new File(imagePath);

		// The cover download starts only when nothing exists at the cached path. It reads the
		// imageUrl assigned just above.
		if (!coverFile.exists()) {
			Thread t = new Thread(new CoverDownloadTask(this));
			t.start();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	/**
	 * Shows the waiting dialog, which RecommendDisplayTask dismisses. Each call, for example from
	 * the switch button, starts another independent request thread.
	 */
	final void loadRecommendations()
	{
		showWaiting(0);

		RecommendLoader task = new RecommendLoader(this);
		Thread t = new Thread(task);
		t.start();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (adapter != null) {
			adapter.setItems(null);
			adapter = null;
		}

        if (presenter != null) {
            presenter.cancel();
            presenter = null;
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The container view gets the key first. The activity's own handling runs only when the
		// container does not consume it.
		return findContainer(R.id.container).onKeyDown(keyCode, event)
                || super.onKeyDown(keyCode, event);
	}

	@Override
	public final void goBack()
	{
		// Goes through onKeyDown so the container can handle back before the activity does.
		onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Override
	public final void onRefresh()
	{
		// Sets result code 1 with no data, then passes back straight to the base class, skipping
		// the container that onKeyDown consults first.
		setResult(1, null);
		super.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * This callback and those below do nothing here.
	 */
	@Deprecated
	@Override
	public final void onMessage(java.lang.String message)
	{
	}

	@Deprecated
	@Override
	public final void onAlert(java.lang.String message)
	{
	}

	@Deprecated
	@Override
	public final void restorePreferences(boolean infoUpdated)
	{
	}

	@Deprecated
	@Override
	public final void onProgress(int progress)
	{
	}

	@Deprecated
	@Override
	public final void onPageRange(int start, int end)
	{
	}

	@Deprecated
	@Override
	public final void onRetry()
	{
	}

	@Deprecated
	@Override
	public final void onDownload(DownloadRecord record)
	{
	}

	@Deprecated
	@Override
	public final void onItemChanged(int id, int position)
	{
	}

	@Deprecated
	@Override
	public final void onItemInserted(int id, int position)
	{
	}

    /**
     * Holds the views of one recommendation slot. It is also the key of CoverLoadTask.latestBooks.
     */
    final class RecommendItem {
        public View itemView;
        public ImageView coverView;
        public TextView nameView;
    }
}
