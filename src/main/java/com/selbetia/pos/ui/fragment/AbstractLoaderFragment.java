/*
 * Runs four support-library loaders on the host activity's LoaderManager under fixed ids 109 to
 * 112 and forwards their results to abstract hooks that a subclass implements for data, empty and
 * loading states. Each start method restarts its loader with a fresh callbacks object holding the
 * request parameters, then calls the loading hook if the loader is already started. Results reach
 * the hooks through a Handler on the main looper that onCreate creates, so onCreate must run
 * before any load finishes. Every callback reads the inherited isBeingDestroyed flag and drops
 * results once it is set.
 */
package com.selbetia.pos.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.selbetia.pos.async.task.OrderEntryTagLoader;
import com.selbetia.pos.async.task.ProductCursorLoader;
import com.selbetia.pos.async.task.ProductLoader;
import com.selbetia.pos.async.task.RepositoryCursorLoader;
import com.selbetia.pos.library.webservices.transferobjects.OrderEntryTagResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;

public abstract class AbstractLoaderFragment extends ViewStubFragment {
	
	/**
	 * Every onLoadFinished posts its hook call here, so the hook runs in a later main-looper
	 * message after the LoaderManager callback has returned.
	 */
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(getContext().getMainLooper());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loader ids: 109 flag cursor, 110 order entry tag, 111 item cursor, 112 product
		getActivity().getSupportLoaderManager().destroyLoader(109);
		getActivity().getSupportLoaderManager().destroyLoader(110);
		getActivity().getSupportLoaderManager().destroyLoader(111);
		getActivity().getSupportLoaderManager().destroyLoader(112);
	}
	
	protected abstract void showProduct(ProductResponseDto product);
	
	protected abstract void showOrderEntryTag(OrderEntryTagResponseDto orderEntryTag);
	
	protected abstract void showCursorResults(final Cursor cursor, final boolean isIndexView);
	
	protected abstract void showItemCursor(final Cursor cursor, final boolean isTransitionView);
	
	protected abstract void onFlagCursorEmpty();
	
	protected abstract void onOrderEntryTagEmpty();
	
	protected abstract void onOrderEntryTagLoading();
	
	protected abstract void onProductEmpty();
	
	protected abstract void onProductLoading();
	
	protected abstract void onFlagCursorLoading(final boolean isIndexView);
	
	protected abstract void onItemCursorEmpty();
	
	protected abstract void onItemCursorLoading(final boolean isTransitionView);
	
	protected void startFlagCursorLoad(final boolean isTransitionView, final boolean isIndexView) {
		FlagCursorCallbacks callbacks = new FlagCursorCallbacks(isTransitionView, isIndexView);
		// restartLoader replaces any earlier loader under this id with one from these callbacks,
		// and their onCreateLoader also calls the loading hook, so a subclass may see
		// onFlagCursorLoading more than once for a single start.
		getActivity().getSupportLoaderManager().restartLoader(109, null, callbacks);
		
		if(getActivity().getSupportLoaderManager().getLoader(109).isStarted()) {
			onFlagCursorLoading(isIndexView);
		}
	}
	protected void startOrderEntryTagLoad(final int orderEntryTagId) {
		OrderEntryTagLoaderCallbacks callbacks = new OrderEntryTagLoaderCallbacks(orderEntryTagId);
		getActivity().getSupportLoaderManager().restartLoader(110, null, callbacks);
		
		if(getActivity().getSupportLoaderManager().getLoader(110).isStarted()) {
			onOrderEntryTagLoading();
		}
	}
	
	/**
	 * categoryId is stored as the callbacks' flagId and becomes the first filter argument of
	 * ProductCursorLoader, next to flagWord.
	 */
	protected void startItemCursorLoad(final int categoryId, final String flagWord, final boolean isTransitionView) {
		ItemCursorCallbacks callbacks = new ItemCursorCallbacks(categoryId, flagWord, isTransitionView);
		getActivity().getSupportLoaderManager().restartLoader(111, null, callbacks);

		if(getActivity().getSupportLoaderManager().getLoader(111).isStarted()) {
			onItemCursorLoading(isTransitionView);
		}
	}
	
	protected void startProductLoad(final int productId) {
		ProductLoaderCallbacks callbacks = new ProductLoaderCallbacks(productId);
		getActivity().getSupportLoaderManager().restartLoader(112, null, callbacks);
		
		if(getActivity().getSupportLoaderManager().getLoader(112).isStarted()) {
			onProductLoading();
		}
	}
	private class FlagCursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		private boolean isIndexView;
		private boolean showEmptyFlag;
		
		/**
		 * With startFlagCursorLoad's argument order, the isIndexView field ends up holding the
		 * caller's isTransitionView for RepositoryCursorLoader, and showEmptyFlag holds the
		 * caller's isIndexView, which is what the hooks receive.
		 */
		FlagCursorCallbacks(final boolean isTransitionView, final boolean showEmptyCursorMessage) {
			this.isIndexView = isTransitionView;
			this.showEmptyFlag = showEmptyCursorMessage;
		}
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			onFlagCursorLoading(showEmptyFlag);
			return new RepositoryCursorLoader(getActivity(), isIndexView);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
			// The flag is checked when the result arrives, not when the posted Runnable runs, so a
			// hook can still run if destruction begins in between.
			if(!isBeingDestroyed) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Null, closed and zero-row cursors all count as empty; a cursor whose
						// getCount() is 0 goes to onFlagCursorEmpty, not showCursorResults.
						if(data != null && !data.isClosed() && data.getCount() > 0) {
							showCursorResults(data, showEmptyFlag);
						} else {
							onFlagCursorEmpty();
						}
					}
				});	
			}
		}
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// After a reset the previous cursor can no longer be used, so the subclass is put back
			// into its loading state rather than keeping rows from it.
			if(!isBeingDestroyed) {
				onFlagCursorLoading(showEmptyFlag);
			}
		}
	};
	
	private class OrderEntryTagLoaderCallbacks implements LoaderManager.LoaderCallbacks<OrderEntryTagResponseDto> {
		private int orderEntryTagId;
		
		OrderEntryTagLoaderCallbacks(final int orderEntryTagId) {
			this.orderEntryTagId = orderEntryTagId;
		}
		
		@Override
		public Loader<OrderEntryTagResponseDto> onCreateLoader(int id, Bundle args) {
			onOrderEntryTagLoading();
			return new OrderEntryTagLoader(getActivity(), orderEntryTagId);
		}

		@Override
		public void onLoadFinished(Loader<OrderEntryTagResponseDto> loader, final OrderEntryTagResponseDto data) {
			if(!isBeingDestroyed) {
				// The loader is destroyed as soon as its one result arrives, so that result is not
				// delivered again and the next start builds a new loader; the Runnable still holds
				// the data through the final parameter.
				getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(data != null) {
							showOrderEntryTag(data);
						} else {
							onOrderEntryTagEmpty();
						}
					}
				});
			}
		}
		@Override
		public void onLoaderReset(Loader<OrderEntryTagResponseDto> loader) {
			if(!isBeingDestroyed) {
				onOrderEntryTagLoading();
			}
		}
	};
	
	private class ItemCursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
		private int flagId;
		private String flagWord;
		private boolean isTransitionView;
		
		ItemCursorCallbacks(final int flagId, final String flagWord, final boolean isTransitionView) {
			this.flagId = flagId;
			this.flagWord = flagWord;
			this.isTransitionView = isTransitionView;
		}
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			onItemCursorLoading(isTransitionView);
			return new ProductCursorLoader(getActivity(), flagId, flagWord);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
			if(!isBeingDestroyed) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Same rule as the flag cursor: only a non-null, open cursor with at least
						// one row is shown.
						if(data != null && !data.isClosed() && data.getCount() > 0) {
							showItemCursor(data, isTransitionView);
						} else {
							onItemCursorEmpty();
						}
					}
				});
			}
		}
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			if(!isBeingDestroyed) {
				onItemCursorLoading(isTransitionView);
			}
		}
	};
	
	private class ProductLoaderCallbacks implements LoaderManager.LoaderCallbacks<ProductResponseDto> {
		private int productId;
		
		ProductLoaderCallbacks(final int productId) {
			this.productId = productId;
		}
		
		@Override
		public Loader<ProductResponseDto> onCreateLoader(int id, Bundle args) {
			onProductLoading();
			return new ProductLoader(getActivity(), productId);
		}

		@Override
		public void onLoadFinished(Loader<ProductResponseDto> loader, final ProductResponseDto data) {
			if(!isBeingDestroyed) {
				// Same single-use handling as the order entry tag, so each product id gets a newly
				// created ProductLoader.
				getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(data != null) {
							showProduct(data);
						} else {
							onProductEmpty();
						}
					}
				});
			}
		}
		@Override
		public void onLoaderReset(Loader<ProductResponseDto> loader) {
			if(!isBeingDestroyed) {
				onProductLoading();
			}
		}
	};
}
