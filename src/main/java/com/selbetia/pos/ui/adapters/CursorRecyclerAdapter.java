package com.selbetia.pos.ui.adapters;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * RecyclerView adapter over a Cursor. Subclasses fill rows in onBindViewHolder(VH, Cursor), and rows are keyed by the
 * "_id" column.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>  extends RecyclerView.Adapter<VH> 
{
    private Cursor cursor;
    private int idColumn;

    /**
     * The cursor must be non-null here, and a missing "_id" column leaves idColumn at -1.
     */
    CursorRecyclerAdapter(Cursor cursor) 
    {
        this.cursor = cursor;
        this.idColumn = this.cursor.getColumnIndex("_id");
    }

    public Cursor getCursor() 
    {
        return cursor;
    }

    /**
     * Bind an existing view to the data pointed to by cursor
     * @param holder the holder to bind the data to
     * @param cursor the cursor
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) 
    {
        return null;
    }

    public void onBindViewHolder(VH holder, int position)
    {
    	// Moves the shared cursor before binding. onBindViewHolder(VH, Cursor) reads whichever row the cursor
    	// currently points at.
    	if (!cursor.moveToPosition(position))
        {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        onBindViewHolder(holder, cursor);
    }

    public int getItemCount() 
    {
        return cursor != null ? cursor.getCount() : 0;
    }

    public long getItemId(int position) 
    {
        // Returns 0 for a null cursor or a position out of range.
        if (cursor != null && cursor.moveToPosition(position)) 
        {
            return cursor.getLong(idColumn);
        } 
        else 
        {
            return 0;
        }
    }

    /**
     * This method is not in the original implementation of {@link android.widget.CursorAdapter}
     * @param position the position
     * @return the cursor at the specified position with the cursor's position updated
     */
    public Cursor getCursorAt(int position) 
    {
        if (cursor != null && cursor.moveToPosition(position))
        {
            //update cursor position in case the cursor is used
            cursor.moveToPosition(position);
            return cursor;
        } 
        else
        {
            return null;
        }
    }

    /**
     * Change the underlying cursor to a new cursor
     * If there is an existing cursor it will be closed
     * @param cursor the new cursor to be used
     */
    public void changeCursor(Cursor cursor)
    {
        Cursor old = swapCursor(cursor);
        if (old != null) 
        {
            old.close();
        }
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.
     * Unlike {@link #changeCursor(Cursor)}, the returned old Cursor is
     * <em>not</em> closed.
     * @param newCursor the new cursor to use
     * @return the previously set cursor
     */
    public Cursor swapCursor(Cursor newCursor) 
    {
        // Swapping in the same cursor returns null, so changeCursor will not close a cursor that
        // is still in use.
        if (newCursor == cursor) 
        {
            return null;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (cursor != null) 
        {
            // Unlike the constructor, a new cursor without an "_id" column throws here.
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            notifyDataSetChanged();
        } 
        else 
        {
            idColumn = -1;
            notifyDataSetChanged();
        }
        return oldCursor;
    }
}
