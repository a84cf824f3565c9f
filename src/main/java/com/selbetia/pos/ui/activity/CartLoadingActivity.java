/*
 * Runs five kinds of background work for a cart screen (product lookup, a cart save check, two tax
 * lookups and a product add), each through the support LoaderManager under its own fixed id from
 * 114 to 118. Each starter method restarts its loader with a fresh callback object holding that
 * request's arguments, then calls the matching progress hook if the loader has started. When a
 * load finishes, the callback destroys its loader and posts the outcome to the main looper. There
 * a null result goes to the matching failure hook, except for the cart save check, which has no
 * failure hook. Subclasses supply every result, failure and progress hook, and the destroyed flag
 * set in onDestroy stops delivery after that.
 */
package com.selbetia.pos.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.selbetia.pos.async.task.MessageLoader;
import com.selbetia.pos.async.task.ProductExistsLoader;
import com.selbetia.pos.async.task.ProductLoader;
import com.selbetia.pos.async.task.ProductLoader.ProductSearchType;
import com.selbetia.pos.async.task.ProductTaxLoader;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.webservices.transferobjects.MessageDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.ProductTaxResponseDto;

import java.math.BigDecimal;
import java.util.List;

public abstract class CartLoadingActivity extends LoyaltyFlowActivity {

	/**
	 * Bound to the application's main looper in onCreate and used by every onLoadFinished below to
	 * post result hooks; it is null until onCreate runs.
	 */
	private Handler mainHandler;
	// Set once the activity is destroyed; loader results arriving later are ignored.
	protected boolean destroyed;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mainHandler = new Handler(app.getMainLooper());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Set only after super.onDestroy returns; from then on every onLoadFinished and
		// onLoaderReset in this class does nothing, and subclasses can read the flag because it is
		// protected.
		destroyed = true;
	}

	/**
	 * Id 114; the progress hook runs again only when getSupportLoaderManager().getLoader(114).isStarted() is true for the loader just
	 * registered.
	 */
	protected void loadProduct(String scanbarcode, ProductSearchType searchType)
	{
		// Restarting under the fixed id 114 abandons any lookup still pending there, so if a
		// second scan arrives before the first finishes, only the second is reported.
		getSupportLoaderManager().restartLoader(114, null, new ProductLookupCallback(scanbarcode, searchType));
		if (getSupportLoaderManager().getLoader(114).isStarted())
		{
			showLookupProgress();
		}
	}

	/**
	 * Id 115; the loader is a ProductExistsLoader given only scanId, and the cart object waits in
	 * the callback until a true result hands it to startActivateTerminal.
	 */
	protected void submitCartObject(int scanId, CartObject shoppingCartObject)
	{
		getSupportLoaderManager().restartLoader(115, null, new CartSaveCallback(scanId, shoppingCartObject));
		if (getSupportLoaderManager().getLoader(115).isStarted())
		{
			showLookupProgress();
		}
	}

	/**
	 * Id 116; scanId both feeds ProductTaxLoader and is handed back, with the same item, to
	 * onItemTaxesLoaded or onItemTaxesFailed.
	 */
	protected void loadItemTaxes(int scanId, CartItem cartItem)
	{
		getSupportLoaderManager().restartLoader(116, null, new ItemTaxCallback(scanId, cartItem));
		if (getSupportLoaderManager().getLoader(116).isStarted())
		{
			showItemTaxProgress();
		}
	}

	/**
	 * Id 117; unlike loadItemTaxes, the ProductTaxLoader is built without a position, and only the
	 * cart item comes back in onTaxesLoaded or onTaxesFailed.
	 */
	protected void loadCartItemTaxes(CartItem cartItem)
	{
		getSupportLoaderManager().restartLoader(117, null, new CartItemTaxCallback(cartItem));
		if (getSupportLoaderManager().getLoader(117).isStarted())
		{
			showTaxProgress();
		}
	}

	/**
	 * Id 118; scanId goes to MessageLoader, while product and price stay in the callback and are
	 * returned unchanged to onProductAdded or onProductAddFailed.
	 */
	protected void addProductToCart(int scanId, ProductResponseDto productResponseDto, BigDecimal price)
	{
		getSupportLoaderManager().restartLoader(118, null, new ProductAddCallback(scanId, productResponseDto, price));
		if (getSupportLoaderManager().getLoader(118).isStarted())
		{
			showAddProductProgress();
		}
	}

	/**
	 * Result and failure hooks run from a Runnable posted to mainHandler; the progress hooks run
	 * directly inside the starters and the callbacks' onCreateLoader and onLoaderReset.
	 */
	protected abstract void onProductFound(ProductResponseDto productResponseDto);
	protected abstract void onProductLookupFailed(ProductSearchType productSearchType, String scanbarcode);
	protected abstract void showLookupProgress();

	protected abstract void startActivateTerminal(CartObject shoppingCartObject);
	protected abstract void showCartSaveProgress();

	protected abstract void onItemTaxesLoaded(int scanId, CartItem cartItem, List<ProductTaxResponseDto> taxResponseDtoList);
	protected abstract void onItemTaxesFailed(int scanId, CartItem cartItem);
	protected abstract void showItemTaxProgress();

	protected abstract void onTaxesLoaded(CartItem cartItem, List<ProductTaxResponseDto> taxResponseDtoList);
	protected abstract void onTaxesFailed(CartItem cartItem);
	protected abstract void showTaxProgress();

	protected abstract void onProductAdded(ProductResponseDto productResponseDto, BigDecimal price, MessageDto messageDto);
	protected abstract void onProductAddFailed(ProductResponseDto productResponseDto, BigDecimal price);
	protected abstract void showAddProductProgress();


	/**
	 * Carries one lookup's barcode and search type, so the failure hook can report which scan and
	 * mode missed; each loadProduct call makes a new instance.
	 */
	private class ProductLookupCallback implements LoaderManager.LoaderCallbacks<ProductResponseDto> {

		private String barcode;
		/**
		 * The ProductSearchType for this lookup, passed to ProductLoader and back to
		 * onProductLookupFailed.
		 */
		private ProductSearchType callback;


		ProductLookupCallback(String barcode, ProductSearchType callback)
		{
			super();
			this.barcode = barcode;
			this.callback = callback;
		}

		@Override
		public Loader<ProductResponseDto> onCreateLoader(int id, Bundle data)
		{
			showLookupProgress();
			return new ProductLoader(CartLoadingActivity.this, callback, barcode);
		}

		@Override
		public void onLoadFinished(Loader<ProductResponseDto> loader, final ProductResponseDto product)
		{
			if (!destroyed)
			{
				// Destroying the finished loader frees id 114 and stops the LoaderManager from
				// handing this same result to a later callback, such as after the activity
				// restarts.
				getSupportLoaderManager().destroyLoader(loader.getId());
				// Posting moves the hook into a later main-looper message, so it runs after this
				// callback and the loader teardown have returned.
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// Null is the only failure signal; any non-null product, whatever its
						// contents, counts as found.
						if (product != null)
						{
							onProductFound(product);
						}
						else
						{
							onProductLookupFailed(callback, barcode);
						}
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<ProductResponseDto> loader)
		{
			if (!destroyed)
			{
				showLookupProgress();
			}
		}
	}

	/**
	 * position is the scanId from submitCartObject and is what ProductExistsLoader receives;
	 * cartObject is used only on success.
	 */
	private class CartSaveCallback implements LoaderManager.LoaderCallbacks<Boolean> {

		private int position;
		private CartObject cartObject;

		CartSaveCallback(int position, CartObject cartObject)
		{
			this.position = position;
			this.cartObject = cartObject;
		}

		@Override
		public Loader<Boolean> onCreateLoader(int id, Bundle data)
		{
			showCartSaveProgress();
			return new ProductExistsLoader(CartLoadingActivity.this, position);
		}

		@Override
		public void onLoadFinished(Loader<Boolean> loader, final Boolean saved)
		{
			if (!destroyed)
			{
				getSupportLoaderManager().destroyLoader(loader.getId());
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// Only Boolean.TRUE continues to startActivateTerminal; false and null
						// both end here with no hook called, and the null check avoids unboxing a
						// null.
						if (saved != null && saved)
						{
							startActivateTerminal(cartObject);
						}
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<Boolean> loader)
		{
			if (!destroyed)
			{
				showCartSaveProgress();
			}
		}
	}

	/**
	 * position is the scanId from loadItemTaxes, used both as the loader argument and as the first
	 * argument of the result hooks.
	 */
	private class ItemTaxCallback implements LoaderManager.LoaderCallbacks<List<ProductTaxResponseDto>> {

		private int position;
		private CartItem cartItem;

		ItemTaxCallback(int position, CartItem cartItem)
		{
			this.position = position;
			this.cartItem = cartItem;
		}

		@Override
		public Loader<List<ProductTaxResponseDto>> onCreateLoader(int id, Bundle data)
		{
			showItemTaxProgress();
			return new ProductTaxLoader(CartLoadingActivity.this, position);
		}

		@Override
		public void onLoadFinished(Loader<List<ProductTaxResponseDto>> loader, final List<ProductTaxResponseDto> taxes)
		{
			if (!destroyed)
			{
				getSupportLoaderManager().destroyLoader(loader.getId());
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// An empty list is non-null and counts as loaded; only null reaches
						// onItemTaxesFailed.
						if (taxes != null)
						{
							onItemTaxesLoaded(position, cartItem, taxes);
						}
						else
						{
							onItemTaxesFailed(position, cartItem);
						}
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<List<ProductTaxResponseDto>> loader)
		{
			if (!destroyed)
			{
				showItemTaxProgress();
			}
		}
	}

	private class CartItemTaxCallback implements LoaderManager.LoaderCallbacks<List<ProductTaxResponseDto>> {

		private CartItem cartItem;

		CartItemTaxCallback(CartItem cartItem)
		{
			this.cartItem = cartItem;
		}

		@Override
		public Loader<List<ProductTaxResponseDto>> onCreateLoader(int id, Bundle data)
		{
			showTaxProgress();
			return new ProductTaxLoader(CartLoadingActivity.this);
		}

		@Override
		public void onLoadFinished(Loader<List<ProductTaxResponseDto>> loader, final List<ProductTaxResponseDto> taxes)
		{
			if (!destroyed)
			{
				getSupportLoaderManager().destroyLoader(loader.getId());
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// Same rule as for item taxes: an empty list goes to onTaxesLoaded, null
						// to onTaxesFailed.
						if (taxes != null)
						{
							onTaxesLoaded(cartItem, taxes);
						}
						else
						{
							onTaxesFailed(cartItem);
						}
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<List<ProductTaxResponseDto>> loader)
		{
			if (!destroyed)
			{
				showTaxProgress();
			}
		}
	}

	private class ProductAddCallback implements LoaderManager.LoaderCallbacks<MessageDto>{

		private int position;
		private ProductResponseDto product;
		private BigDecimal price;

		ProductAddCallback(int position, ProductResponseDto product, BigDecimal price)
		{
			this.position = position;
			this.product = product;
			this.price = price;
		}

		@Override
		public Loader<MessageDto> onCreateLoader(int id, Bundle data)
		{
			showAddProductProgress();
			return new MessageLoader(CartLoadingActivity.this, position);
		}

		@Override
		public void onLoadFinished(Loader<MessageDto> loader, final MessageDto message)
		{
			if (!destroyed)
			{
				getSupportLoaderManager().destroyLoader(loader.getId());
				mainHandler.post(new Runnable() {
					@Override
					public void run()
					{
						// Only the message is checked; product and price are passed back as
						// captured, even if either is null.
						if (message != null)
						{
							onProductAdded(product, price, message);
						}
						else
						{
							onProductAddFailed(product, price);
						}
					}
				});
			}
		}

		@Override
		public void onLoaderReset(Loader<MessageDto> loader)
		{
			if (!destroyed)
			{
				showAddProductProgress();
			}
		}
	}
}
